// Stand-in for OkGo 3.x (com.lzy.okgo.request.PostRequest): a POST of form fields, sent as
// multipart/form-data when files are added.
package com.lzy.okgo.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostRequest<T> extends Request<T> {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Map.Entry<String, File>> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    /**
     * The tag is dropped here, whereas OkGo stores it so that requests can be cancelled by tag.
     */
    @Override
    public PostRequest<T> tag(Object tag) {
        return this;
    }

    /** Fields with a null value are left out. */
    public PostRequest<T> params(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                this.params.put(param.getKey(), param.getValue());
            }
        }
        return this;
    }

    /** Each file is sent as its own part under the same key. */
    public PostRequest<T> addFileParams(String key, List<File> files) {
        for (File file : files) {
            this.files.add(new AbstractMap.SimpleEntry<>(key, file));
        }
        return this;
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        if (files.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            return;
        }
        String boundary = "----" + System.nanoTime();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> part : files) {
                File file = part.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
    }
}
