/* Stand-in (OkGo replacement): what GET and POST requests share; execute sends it over OkHttp. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    private final okhttp3.Request.Builder builder;

    protected Request(String url) {
        builder = new okhttp3.Request.Builder().url(url);
    }

    /**
     * The tag only reaches OkHttp's request; this OkGo has no cancelTag to cancel requests by it.
     */
    public R tag(Object tag) {
        builder.tag(tag);
        return (R) this;
    }

    public R headers(String key, String value) {
        builder.header(key, value);
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    /**
     * Sends the request; the callback's onSuccess gets the converted body of a 2xx answer,
     * onError anything else. Both run on the main thread.
     */
    public void execute(final Callback<T> callback) {
        // Unlike OkGo, no onStart, onFinish or cache callbacks are made: each request ends in
        // exactly one onSuccess or onError.
        final Handler main = new Handler(Looper.getMainLooper());
        OkGo.getClient().newCall(method(builder).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result = new Response<>();
                result.code = response.code();
                try {
                    if (response.isSuccessful()) {
                        result.body = callback.convertResponse(response);
                    } else {
                        result.exception = new IOException("HTTP " + response.code());
                    }
                } catch (IOException | RuntimeException e) {
                    result.exception = e;
                } finally {
                    response.close();
                }
                deliver(main, callback, result);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Response<T> result = new Response<>();
                result.exception = e;
                deliver(main, callback, result);
            }
        });
    }

    private void deliver(Handler main, final Callback<T> callback, final Response<T> result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (result.exception == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
