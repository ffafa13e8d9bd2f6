/* Stand-in (OkGo replacement): the result handed to a callback. */
package com.lzy.okgo.model;

public class Response<T> {

    public T body;
    public int code;
    public Throwable exception;

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", body=" + body + ", exception=" + exception + "}";
    }
}
