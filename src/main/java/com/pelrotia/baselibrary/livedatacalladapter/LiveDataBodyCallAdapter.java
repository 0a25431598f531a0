package com.pelrotia.baselibrary.livedatacalladapter;

import android.arch.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 把Call适配为LiveData<Resource<R>>：LiveData首次活跃时发起请求，
 * 成功时Resource为响应体，HTTP错误或网络异常时为失败且内容为null
 */
public class LiveDataBodyCallAdapter<R> implements CallAdapter<R, LiveData<Resource<R>>> {

    private final Type responseType;

    public LiveDataBodyCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<Resource<R>> adapt(final Call<R> call) {
        return new LiveData<Resource<R>>() {
            private AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            postValue(response.isSuccessful()
                                    ? Resource.success(response.body()) : Resource.<R>error());
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable t) {
                            postValue(Resource.<R>error());
                        }
                    });
                }
            }
        };
    }
}
