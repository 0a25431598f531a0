/*
 * Turns a Retrofit call into LiveData that carries just a Resource. It reuses
 * LiveDataResponseCallAdapter to run the request and maps each Response it posts. A successful
 * response yields the Resource already wrapped inside it, while an HTTP error or a network failure
 * yields Resource.error().
 */
package com.pelrotia.baselibrary.livedatacalladapter;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;

/**
 * 把Call适配为LiveData<Resource<R>>：由LiveDataResponseCallAdapter发起请求，
 * 成功时Resource为响应体，HTTP错误或网络异常时为失败且内容为null
 */
public class LiveDataBodyCallAdapter<R> implements CallAdapter<R, LiveData<Resource<R>>> {

    /**
     * Holds the wrapped adapter; when the request starts and how often it runs both come from it.
     */
    private final LiveDataResponseCallAdapter<R> responseCallAdapter;

    public LiveDataBodyCallAdapter(Type responseType) {
        this.responseCallAdapter = new LiveDataResponseCallAdapter<>(responseType);
    }

    /**
     * Delegates so that Retrofit converts the body to the same type the inner adapter was built
     * with.
     */
    @Override
    public Type responseType() {
        return responseCallAdapter.responseType();
    }

    @Override
    public LiveData<Resource<R>> adapt(Call<R> call) {
        return Transformations.map(responseCallAdapter.adapt(call), new Function<Response<Resource<R>>, Resource<R>>() {
            @Override
            public Resource<R> apply(Response<Resource<R>> response) {
                // A null response is what the inner adapter posts on a network failure. A 2xx
                // response with an empty body still gives a successful Resource, but its content
                // is null.
                return response != null && response.isSuccessful() ? response.body() : Resource.<R>error();
            }
        });
    }
}
