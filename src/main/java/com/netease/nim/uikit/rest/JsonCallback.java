/*
 * Callback base that reads the whole response body as text and parses it with Gson into the
 * subclass's type argument. It passes the result to the one-argument onResponse. Errors are only
 * logged, together with the request URL.
 */
package com.netease.nim.uikit.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 把接口返回的 JSON 解析成子类声明的类型 T，再交给 onResponse(T)
 */
public abstract class JsonCallback<T> extends Callback<T> {

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // Works only when the direct superclass is JsonCallback<X> with a concrete X, as in new
        // JsonCallback<BaseBean>() {}. Otherwise the cast throws, or T stays unresolved.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().string(), type);
    }

    @Override
    public void onResponse(T response, int id) {
        onResponse(response);
    }

    public abstract void onResponse(T response);

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.w("JsonCallback", call.request().url() + ": " + e);
    }
}
