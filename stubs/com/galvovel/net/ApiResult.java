package com.galvovel.net;

import org.json.JSONObject;

/**
 * Stand-in (see Connect): one answer of the framework's server.
 */
public class ApiResult {
    private final boolean result;
    private final JSONObject data;
    private final String error;

    public ApiResult(boolean result, JSONObject data, String error) {
        this.result = result;
        this.data = data;
        this.error = error;
    }

    public boolean getResult() {
        return result;
    }

    public JSONObject getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
