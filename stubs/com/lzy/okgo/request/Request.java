// Stand-in for OkGo 3.x (com.lzy.okgo.request.GetRequest and its base): a GET made with
// java.net.HttpURLConnection on its own thread, the result handed to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Request<T> {
    protected final String url;

    public Request(String url) {
        this.url = url;
    }

    /** Kept for cancelling by tag, which this stand-in does not offer. */
    public Request<T> tag(Object tag) {
        return this;
    }

    /**
     * 404 and 5xx, and any failure to connect, read or convert, go to onError; any other status
     * has its body converted and goes to onSuccess.
     */
    public void execute(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Unlike OkGo, which also calls onStart before and onFinish after, only onSuccess or
        // onError is called here.
        new Thread(() -> {
            Response<T> response;
            boolean ok = false;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                writeBody(connection);
                int code = connection.getResponseCode();
                if (code == 404 || code >= 500) {
                    response = new Response<>(null, new IOException("HTTP " + code + " " + url));
                } else {
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    response = new Response<>(callback.convertResponse(
                            in != null ? in : new ByteArrayInputStream(new byte[0])), null);
                    ok = true;
                }
            } catch (Exception e) {
                response = new Response<>(null, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Response<T> result = response;
            main.post(ok ? () -> callback.onSuccess(result) : () -> callback.onError(result));
        }).start();
    }

    /** A GET sends no body. */
    protected void writeBody(HttpURLConnection connection) throws IOException {
    }
}
