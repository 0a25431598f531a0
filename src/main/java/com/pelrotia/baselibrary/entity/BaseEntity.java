/*
 * Read-only wrapper with a status code, a message and a payload whose type T each caller chooses.
 */
package com.pelrotia.baselibrary.entity;

/**
 * 接口返回的统一外层结构，code为1000表示成功
 */
public class BaseEntity<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
