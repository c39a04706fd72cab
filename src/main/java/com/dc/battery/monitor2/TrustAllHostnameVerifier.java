/*
 * Checks HTTPS hostnames by passing each call straight to the platform's default
 * HttpsURLConnection verifier and returning its result.
 */
package com.dc.battery.monitor2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 覆写host认证规则
 *
 */

class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
