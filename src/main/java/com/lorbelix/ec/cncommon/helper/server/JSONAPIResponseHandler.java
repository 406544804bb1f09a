package com.lorbelix.ec.cncommon.helper.server;

import org.json.JSONObject;

/**
 * Receives a JSONAPIClient answer. done() runs on the main thread, after a failure too.
 */
public abstract class JSONAPIResponseHandler {
    private boolean success;
    private JSONObject result;

    void setResult(JSONObject result) {
        this.success = result != null;
        this.result = result;
    }

    public abstract void done();

    public boolean isSuccess() {
        return success;
    }

    /** The answer, or null after a failure. */
    public JSONObject getJSONResult() {
        return result;
    }
}
