// Stand-in for OkGo 3.x (com.lzy.okgo.callback.StringCallback): the reply body as UTF-8 text.
package com.lzy.okgo.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(InputStream body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Always UTF-8 here; OkGo decodes with the reply's charset.
        return out.toString("UTF-8");
    }
}
