package com.taltator.ibpct.model;

/**
 * The reply of every vendor-cloud call: {"code": 0, "data": ..., "msg": "..."}. Code 0 is success;
 * 15 means the session has expired.
 */
public class MyResult<T> {
    private int code = -1;
    private T data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
