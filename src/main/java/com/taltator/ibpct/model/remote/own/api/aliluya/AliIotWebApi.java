package com.taltator.ibpct.model.remote.own.api.aliluya;

/**
 * The IoT host. OwnOkHttpClientIml moves calls for the default IoT host to this value, which a
 * login reply may replace with the account's own IoT host.
 */
public class AliIotWebApi {
    public static String BASE_URL = "https://www.iotcloud.example";
}
