/*
 * Pairs a success flag with the returned data. Instances come only from the two factories, so
 * error() always holds null data, while success() can also hold null when the body was empty.
 */
package com.pelrotia.baselibrary.livedatacalladapter;

/**
 * 请求结果：成功时resource为接口返回的数据，失败时为null
 */
public class Resource<T> {

    private final boolean success;
    private final T resource;

    private Resource(boolean success, T resource) {
        this.success = success;
        this.resource = resource;
    }

    public static <T> Resource<T> success(T body) {
        return new Resource<>(true, body);
    }

    public static <T> Resource<T> error() {
        return new Resource<>(false, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResource() {
        return resource;
    }
}
