/*
 * Adapts a Retrofit call into LiveData that starts the request lazily, the first time an observer
 * becomes active, and posts a single result. A 2xx response is rewrapped as Response<Resource<R>>
 * and keeps the raw response. A non-2xx response becomes an error Response with the same error
 * body, and a transport failure posts null. Each returned LiveData owns its one Call, so a new
 * LiveData is needed for each request.
 */
package com.pelrotia.baselibrary.livedatacalladapter;

import android.arch.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 把Call适配为LiveData<Response<Resource<R>>>：LiveData首次活跃时发起请求，
 * 成功时响应体包装为Resource，HTTP错误时为错误响应，网络异常时为null
 */
public class LiveDataResponseCallAdapter<R> implements CallAdapter<R, LiveData<Response<Resource<R>>>> {

    /**
     * This is the body type Retrofit converts to; it is stored only so that responseType() can
     * report it.
     */
    private final Type responseType;

    public LiveDataResponseCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<Response<Resource<R>>> adapt(final Call<R> call) {
        return new LiveData<Response<Resource<R>>>() {
            // Guards against a second enqueue when observers detach and reattach, because a
            // Retrofit Call can be executed only once. compareAndSet makes the check and the flip
            // a single step.
            private AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            if (response.isSuccessful()) {
                                // postValue can be called from any thread, so the value is posted
                                // the same way whatever thread Retrofit runs this callback on. The
                                // raw response keeps the status code and headers.
                                postValue(Response.success(Resource.success(response.body()), response.raw()));
                            } else {
                                postValue(Response.<Resource<R>>error(response.errorBody(), response.raw()));
                            }
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable t) {
                            // Null is the network-failure marker that LiveDataBodyCallAdapter maps
                            // to Resource.error().
                            postValue(null);
                        }
                    });
                }
            }
        };
    }
}
