package com.talbeto.common.apis;

import com.talbeto.common.CommonConsts;

public class ResponseResult {
    private final int code;
    private final Object data;

    private ResponseResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public static ResponseResult createBySuccess(Object data) {
        return new ResponseResult(CommonConsts.CODE_OK, data);
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
