// Stand-in for OkGo 3.x (com.lzy.okgo.callback.Callback/AbsCallback): turns a reply body into T and
// receives the result on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;

public abstract class Callback<T> {

    /** Runs on the request's thread. */
    public abstract T convertResponse(InputStream body) throws IOException;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }
}
