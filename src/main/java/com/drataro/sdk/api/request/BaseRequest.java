/*
 * Base for the request classes. The constructor keeps the context, takes the shared APIManager and
 * PMSDB instances for it, and takes the Prefs from the manager, so each subclass can reach all of
 * them through public fields.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest implements IPMSConsts {
	public Context mContext;
    public APIManager apiManager;
    public Prefs mPrefs;
    public PMSDB mDB;
    protected boolean isComplete;

    public BaseRequest(Context context) {
        mContext = context;
        apiManager = APIManager.getInstance(mContext);
        mPrefs = apiManager.getPrefs();
        mDB = PMSDB.getInstance(mContext);
    }

    /**
     * Returns "" when the response has no "msg" key, after printing the stack trace.
     */
    protected String parseResponseMsg(JSONObject response) {
        try {
            return response.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
