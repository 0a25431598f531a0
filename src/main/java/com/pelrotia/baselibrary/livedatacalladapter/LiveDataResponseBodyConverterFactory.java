/*
 * Converter factory that looks through Resource wrappers so the body is parsed as the inner type.
 * For Resource<X> or Response<Resource<X>> it asks the next converter in Retrofit's list for X;
 * any other type is passed on unchanged.
 */
package com.pelrotia.baselibrary.livedatacalladapter;

import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class LiveDataResponseBodyConverterFactory extends Converter.Factory {

    private LiveDataResponseBodyConverterFactory() {
    }

    public static LiveDataResponseBodyConverterFactory create() {
        return new LiveDataResponseBodyConverterFactory();
    }

    public static LiveDataResponseBodyConverterFactory wrap(Converter.Factory factory) {
        return create();
    }

    @Override
    public
    @Nullable
    Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                     Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            if (parameterizedType.getRawType() == Response.class) {
                // Only unwraps Response when its argument is itself parameterized;
                // Response<String> stays as is, fails the Resource check and falls through to the
                // last line.
                if (parameterizedType.getActualTypeArguments()[0] instanceof ParameterizedType) {
                    parameterizedType = (ParameterizedType) parameterizedType.getActualTypeArguments()[0];
                }
            }
            if (parameterizedType.getRawType() == Resource.class) {
                Type resourceDataType = parameterizedType.getActualTypeArguments()[0];
                // Passing this as the skip-past factory makes the lookup start after this
                // converter, so it never asks itself and cannot loop. Example:
                // Resource<BaseEntity<UserEntity>> delegates BaseEntity<UserEntity>, which
                // GsonConverterFactory parses.
                return retrofit.nextResponseBodyConverter(this, resourceDataType, annotations);
            }
        }
        return retrofit.nextResponseBodyConverter(this, type, annotations);
    }


}
