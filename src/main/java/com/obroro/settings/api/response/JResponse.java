/*
 * Generic reply that nests any payload under data, which clients read as $.data.
 */
package com.obroro.settings.api.response;

public class JResponse<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
