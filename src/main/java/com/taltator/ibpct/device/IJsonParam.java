package com.taltator.ibpct.device;

import org.json.JSONObject;

/**
 * A cached device object that can be posted back to the device whole.
 */
public interface IJsonParam {
    JSONObject toJson();
}
