/*
 * Retrofit call-adapter factory that serves service methods returning LiveData and declines all
 * others. It reads the LiveData type argument and picks the Response-wrapping adapter when that
 * argument is Response<...>, otherwise the body adapter, handing either one the argument type.
 */
package com.pelrotia.baselibrary.livedatacalladapter;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 自定义LiveData Call适配工厂
 */
public final class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    private LiveDataCallAdapterFactory() {
    }

    /**
     * Returns a call adapter factory.
     */
    public static LiveDataCallAdapterFactory create() {
        return new LiveDataCallAdapterFactory();
    }


    @Override
    public
    @Nullable
    CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        // Returning null lets Retrofit try the next registered factory or its built-in adapters,
        // which is how methods returning Call still work.
        if (rawType != LiveData.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "Response must be parametrized"
                            + " as LiveData<Resource> or LiveData<? extends Resource>");
        }
        // Upper bound of the first argument: for LiveData<? extends Resource<User>> this is
        // Resource<User>.
        Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);

        Class<?> responseRawType = getRawType(responseType);
        if (responseRawType == Response.class) {
            // A bare Response gives no body type for the converter to read, so it is rejected with
            // IllegalStateException.
            if (!(responseType instanceof ParameterizedType)) {
                // Raw response isn't parametrised.
                throw new IllegalStateException("Response must be parametrized"
                        + " as LiveData<Response<Resource>> or LiveData<Response<? extends Resource>>");
            }

            return new LiveDataResponseCallAdapter<>(responseType);
        }
        return new LiveDataBodyCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) returnType));
    }
}
