/*
 * Builds the single OkHttp client used for the app's own cloud calls and passes each call through
 * a chain of interceptors that keep a session cookie. Non-GET calls can have their host swapped
 * for a host learned at login. Their form or JSON body is wrapped in a JSON envelope with a
 * request number, app version and fixed header fields, and a Cookie header carries the language
 * and session id. A successful reply with code 15 starts a silent re-login from the account saved
 * in the Room database, followed by one retry. Login and some account replies update the shared
 * cookie and the two base hosts, and later requests read them.
 */
package com.taltator.ibpct.model.remote.own;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.remote.own.api.aliluya.AliIotWebApi;
import com.taltator.ibpct.model.remote.own.api.btv.BtvWebApi;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.LoginAccount;
import com.taltator.ibpct.model.room.entity.LoginInfo;
import com.taltator.ibpct.model.room.entity.UserInfo;
import com.taltator.ibpct.tools.KLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton. The cookie, header map and client belong to the process and are shared by every
 * caller of getOkHttpClient.
 */
public class OwnOkHttpClientIml {
    private static final String TAG = "OwnOkHttpClientIml";
    /**
     * Media type given to every envelope body built here, whatever type the caller's body had.
     */
    private static final String JSON = "text/json; charset=utf-8";
    /**
     * Seconds. It is applied only to connecting.
     */
    private static final int TIME_OUT = 20;
    private OkHttpClient okHttpClient;
    /**
     * Filled once by parseHeader. Each entry with a non-empty value is copied as a top-level field
     * into every envelope.
     */
    private final Map<String, String> headerMap = new HashMap<>();
    /**
     * True only when the decoded configuration has an "iot" key. autoParams then sends is_ali "2"
     * instead of "0" on password login.
     */
    private boolean isSupportIot = false;

    private static final String HEADER_COOKIE_KEY = "Cookie";
    /**
     * Session id sent as both PHPSESSID and AliluyaID. When it is empty, buildCookie sends only
     * the language. It is volatile because interceptors on OkHttp worker threads write it while
     * other calls read it.
     */
    private volatile String currentCookie = "";

    /**
     * Created when the class loads, so Repository must already hold its context and cookie by the
     * first getInstance call.
     */
    private static final OwnOkHttpClientIml ourInstance = new OwnOkHttpClientIml();

    private OwnOkHttpClientIml() {
        // Restores the cookie that Repository persisted, so a restarted process keeps its session.
        currentCookie = Repository.getInstance().getCurrentCookie();
        // Must run before the first request, because createRequestBody and login copy headerMap
        // into every envelope.
        parseHeader();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read and write timeouts stay at OkHttp's defaults.
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor((message) -> {
            KLog.d(TAG, message);
        });
        // At Level.NONE the logger writes nothing; raise the level to see the traffic in KLog.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order added: the host is rewritten first, then the
        // body is wrapped in the JSON envelope, and autoLoginInterceptor sits inside them, so it
        // sees the final request and the raw response before the outer two do. serverInterceptor,
        // innermost, also sends its re-login to the configured server.
        builder.addInterceptor(hostInterceptor);
        builder.addInterceptor(buildRequestParams);
        builder.addInterceptor(autoLoginInterceptor);
        builder.addInterceptor(serverInterceptor);
        // As a network interceptor it sees each request actually sent, including the re-login
        // request and the retry.
        builder.addNetworkInterceptor(httpLoggingInterceptor);
        okHttpClient = builder.build();
    }

    /**
     * Sends every call for the vendor's hosts (*.example) to the one server that the setting
     * ibpct.cloud.url names, by default http://127.0.0.1:8080/ on this machine.
     */
    private final Interceptor serverInterceptor = chain -> {
        Request request = chain.request();
        // The property is read on every call, so a change takes effect from the next request. An
        // unparsable value gives null, and the request then goes out untouched.
        HttpUrl server = HttpUrl.parse(System.getProperty("ibpct.cloud.url", "http://127.0.0.1:8080/"));
        if (server != null && request.url().host().endsWith(".example")) {
            // Only the scheme, host and port change; the path and query stay. port() gives the
            // scheme's default when the configured URL has none, for example 80 for plain http.
            request = request.newBuilder().url(request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
        }
        return chain.proceed(request);
    };

    private Interceptor cookieInterceptor = chain -> {
        Request request = chain.request();
        if (TextUtils.equals(request.url().url().toString(), "https://www.api-host.example/origin/account/get-cookie")) {
            return chain.proceed(request);
        }
        if (TextUtils.isEmpty(currentCookie)) {
            RequestBody requestBody = createRequestBody(null);
            Request.Builder builder = new Request.Builder().url("https://www.api-host.example/origin/account/get-cookie").post(requestBody).addHeader(HEADER_COOKIE_KEY, buildCookie(""));
            Response response = okHttpClient.newCall(builder.build()).execute();
            if (response.isSuccessful()) {
                String content = response.body().string();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            currentCookie = jsonObject.optString("data");
                        }
                    } catch (Exception ignore) {
                    }
                }
            }

        }
        return chain.proceed(request);
    };
    /**
     * Wraps every non-GET body in the envelope and adds the Cookie header. hostInterceptor never
     * rewrites login URLs, so the login checks below still match after it has run.
     */
    private Interceptor buildRequestParams = chain -> {
        Request request = chain.request();
        String url = request.url().toString();
        if (TextUtils.equals(request.method().toLowerCase(Locale.US), "get")) {
            return chain.proceed(request);
        }

        // The cookie-fetch URL passes through with its body and headers unchanged.
        if (TextUtils.equals(url, "https://www.api-host.example/origin/account/get-cookie")) {
            return chain.proceed(request);
        }
        // Uses contains rather than equals, so these login URLs still count when a query string is
        // appended.
        boolean isLoginApi = url.contains("https://www.api-host.example/origin/account/login") ||
                url.contains("https://www.api-host.example/origin/account/wx-login") ||
                url.contains("https://www.api-host.example/origin/account/google") ||
                url.contains("https://www.api-host.example/origin/account/line-login");
        RequestBody requestBody = createRequestBody(request);
        // Login calls get only the language cookie, so the server starts a new session. addHeader
        // appends, so a Cookie header set by the caller stays alongside this one.
        return chain.proceed(request.newBuilder().post(requestBody).addHeader(HEADER_COOKIE_KEY, buildCookie(isLoginApi ? "" : currentCookie)).build());
    };
    /**
     * Rewrites the host of non-GET calls to the hosts learned at login. It then reads login and
     * pre-login account replies to take a new cookie and new hosts. GET calls skip it entirely.
     */
    private Interceptor hostInterceptor = chain -> {
        Request request = chain.request();
        String url = request.url().toString();
        if (TextUtils.equals(request.method().toLowerCase(Locale.US), "get")) {
            return chain.proceed(request);
        }
        HttpUrl warnBaseUrl = HttpUrl.parse("https://www.iotcloud.example");
        // Only the hosts of these two fixed URLs are compared; a request on any other host is sent
        // unchanged.
        HttpUrl baseUrl = HttpUrl.parse("https://www.api-host.example/");
        boolean isNeedUpdate = false;
        if (TextUtils.equals(request.url().host(), warnBaseUrl.host())) {
            // A rewrite is needed only after a login has replaced the default IoT base URL.
            if (!TextUtils.equals(AliIotWebApi.BASE_URL, "https://www.iotcloud.example")) {
                HttpUrl.Builder builder = request.url().newBuilder();
                builder.host(HttpUrl.parse(AliIotWebApi.BASE_URL).host());
                HttpUrl newHttpUrl = builder.build();
                request = request.newBuilder().url(newHttpUrl).build();
            }
        } else if (TextUtils.equals(request.url().host(), baseUrl.host())) {//只对自己云平台接口部分做host替换
            String urlStr = request.url().toString();
            boolean isLoginApi = urlStr.contains("https://www.api-host.example/origin/account/login") ||
                    urlStr.contains("https://www.api-host.example/origin/account/wx-login") ||
                    urlStr.contains("https://www.api-host.example/origin/account/google") ||
                    urlStr.contains("https://www.api-host.example/origin/account/line-login");
            // Marks the call so that its reply is parsed for the cookie and hosts once it returns.
            if (isLoginApi) isNeedUpdate = true;
            // Nothing is rewritten until a login sets a different BTV base URL.
            if (!TextUtils.equals(BtvWebApi.getInstance().getBaseUrl(), "https://www.api-host.example/")) {
                String[] excludedUrls = {"www.api-host.example/common", "https://www.api-host.example/origin/account/login",
                        "https://www.api-host.example/origin/account/wx-login",
                        "https://www.api-host.example/origin/account/google",
                        "https://www.api-host.example/origin/account/line-login"};
                boolean isExclude = false;
                for (String excludedUrl : excludedUrls) {
                    if (TextUtils.equals(urlStr, "https://www.api-host.example/common/img/single-pic")) break;
                    if (urlStr.contains(excludedUrl)) {
                        isExclude = true;
                        break;
                    }
                }
                if (!isExclude) {
                    HttpUrl.Builder builder = request.url().newBuilder();
                    builder.host(HttpUrl.parse(BtvWebApi.getInstance().getBaseUrl()).host());
                    HttpUrl newHttpUrl = builder.build();
                    request = request.newBuilder().url(newHttpUrl).build();
                }
            }
        }

        // The rest of the chain runs here, including autoLoginInterceptor's retry, so the reply
        // parsed below is the final one.
        Response response = chain.proceed(request);
        if (isNeedUpdate) {
            if (response.isSuccessful()) {
                MediaType contentType = response.body().contentType();
                // string() reads and closes the body, which is why a new body is built from
                // bodyStr before returning.
                String bodyStr = response.body().string();
                try {

                    MyResult<UserInfo> result = new GsonBuilder().serializeNulls().setLenient().registerTypeHierarchyAdapter(MyResult.class, new OwnResultJsonDeserializer()).create().fromJson(bodyStr, new TypeToken<MyResult<UserInfo>>() {
                    }.getType());
                    // State changes only on code 0 with data present. The new cookie then replaces
                    // the old one even when it is empty.
                    if ((result.getCode() == 0) && (result.getData() != null)) {
                        currentCookie = result.getData().getCookie();
                        String btvHost = result.getData().getBtvHost();
                        if (!TextUtils.isEmpty(btvHost)) {
                            // Later non-GET calls to the default API host are rewritten to this
                            // host by the block above.
                            BtvWebApi.getInstance().setBaseUrl(btvHost);
                        }
                        String aliHost = result.getData().getAliHost();
                        if (!TextUtils.isEmpty(aliHost)) {
                            AliIotWebApi.BASE_URL = aliHost;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rewraps the text already read so callers still get the same body. A failed parse
                // leaves the session and hosts as they were.
                ResponseBody newResBody = ResponseBody.create(contentType, bodyStr);
                return response.newBuilder().body(newResBody).build();
            }
        } else {
            try {
                // url was taken before any host rewrite, so these checks use the address as the
                // caller built it.
                String resultUrl = url;
                if (resultUrl != null && (resultUrl.contains("origin/account/get-register-code")
                        || resultUrl.contains("origin/account/sign-up-check-account") || resultUrl.contains("https://www.api-host.example/origin/account/reset-password-check-account"))) {
                    MediaType contentType = response.body().contentType();
                    String bodyStr = response.body().string();
                    // The body is read before this check, so the rebuilt response below is also
                    // returned for failed replies.
                    if (response.isSuccessful()) {

                        JSONObject jsonObject = new JSONObject(bodyStr);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // These account steps hand out a session before login. optString
                                // gives "" when data has no cookie, which clears the session.
                                currentCookie = data.optString("cookie");
                            }
                        }
                    }
                    ResponseBody newResBody = ResponseBody.create(contentType, bodyStr);
                    return response.newBuilder().body(newResBody).build();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unsuccessful login replies, and every call other than the login and three account URLs,
        // return the response as received.
        return response;
    };

    /**
     * Sits inside buildRequestParams, so it sees the wrapped envelope and Cookie header. It treats
     * code 15 in a successful JSON reply as an expired session, logs in again and sends the
     * request once more.
     */
    private Interceptor autoLoginInterceptor = chain -> {
        Request request = chain.request();
        String url = request.url().toString();
        if (TextUtils.equals(request.method().toLowerCase(Locale.US), "get")) {
            return chain.proceed(request);
        }

        if (TextUtils.equals(url, "https://www.api-host.example/origin/account/get-cookie")) {
            return chain.proceed(request);
        }
        boolean isLoginApi = url.contains("https://www.api-host.example/origin/account/login") ||
                url.contains("https://www.api-host.example/origin/account/wx-login") ||
                url.contains("https://www.api-host.example/origin/account/google") ||
                url.contains("https://www.api-host.example/origin/account/line-login");
        // Login calls are never retried, so a rejected login cannot start another login.
        if (isLoginApi) {
            return chain.proceed(request);
        }

        Response response = chain.proceed(request);
        MediaType contentType = response.body().contentType();
        // Reading the body consumes it. Every path below either returns the retry's response or
        // rebuilds one from bodyStr.
        String bodyStr = response.body().string();
        try {
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(bodyStr);
                int code = jsonObject.optInt("code");
                // Example: a 200 reply {"code":15} leads to login, while {"code":0} or an HTTP 500
                // is passed on. A body that is not a JSON object is also passed on, because the
                // JSONException is caught.
                if (code == 15) {
                    //重新登录
                    boolean isLoginSuccess = login(chain);

                    if (isLoginSuccess) {
                        String cookie = isLoginApi ? "" : currentCookie;
                        // header() replaces the old Cookie instead of adding a second one. The
                        // envelope body built earlier is sent again as it is.
                        request = request.newBuilder().header(HEADER_COOKIE_KEY, buildCookie(cookie)).build();
                        // The retry's reply is returned without checking its code again, so a
                        // second 15 reaches the caller.
                        response = chain.proceed(request);
                        return response;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no retry was made, including when login failed; the caller then gets the
        // first reply.
        ResponseBody newResBody = ResponseBody.create(contentType, bodyStr);
        return response.newBuilder().body(newResBody).build();
    };

    /**
     * Turns a caller's request into the envelope {requestNo, liveTime, type, appVersion, header
     * fields, param}. A null request gives an envelope with an empty param. Avatar, image and file
     * uploads keep their original body, and any exception also returns the original body.
     */
    private RequestBody createRequestBody(Request oldRequest) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The current time in milliseconds as a string, so two bodies built within the same
            // millisecond share a number.
            jsonObject.put("requestNo", "" + System.currentTimeMillis());
            jsonObject.put("liveTime", "30");
            jsonObject.put("type", "android");
            jsonObject.put("appVersion", getAppVersion());
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                if (TextUtils.isEmpty(header.getValue())) {
                    continue;
                }
                jsonObject.put(header.getKey(), header.getValue());
            }
            if (oldRequest == null) {
                jsonObject.put("param", "");
                MediaType mediaType = MediaType.parse(JSON);
                return RequestBody.create(mediaType, jsonObject.toString());
            }

            String resultUrl = oldRequest.url().toString();
            // The avatar upload keeps its original body whatever its method.
            if (resultUrl.contains("origin/user/set-user-img")) {
                return oldRequest.body();
            }
            if (TextUtils.equals(oldRequest.method().toLowerCase(Locale.US), "get")) {//get请求参数
                HttpUrl url = oldRequest.url();
                JSONObject params = new JSONObject();
                // Query parameters become string fields of param; when a name repeats, the last
                // value wins.
                for (int i = 0; i < url.querySize(); i++) {
                    params.put(url.queryParameterName(i), url.queryParameterValue(i));
                }

                // autoParams only fills keys the caller did not send.
                autoParams(oldRequest).forEach((key, value) -> {
                    try {
                        if (!params.has(key)) {
                            params.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                jsonObject.put("param", params);
                MediaType mediaType = MediaType.parse(JSON);
                return RequestBody.create(mediaType, jsonObject.toString());

            } else if (TextUtils.equals(oldRequest.method().toLowerCase(Locale.US), "post")) {
                RequestBody requestBody = oldRequest.body();

                if (requestBody instanceof FormBody) {
                    JSONObject params = new JSONObject();
                    for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                        String name = ((FormBody) requestBody).name(i);
                        // Paging fields are sent as numbers, so page_num "2" becomes 2. A
                        // non-numeric value throws NumberFormatException, which is caught below,
                        // and the request then keeps its original body.
                        if (TextUtils.equals("page_num", name) || TextUtils.equals("page_size", name)) {
                            params.put(name, Integer.valueOf(((FormBody) requestBody).value(i)));
                        } else {
                            params.put(name, ((FormBody) requestBody).value(i));
                        }

                    }
                    autoParams(oldRequest).forEach((key, value) -> {
                        try {
                            if (!params.has(key)) {
                                params.put(key, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    jsonObject.put("param", params);
                } else {
                    // Image and file uploads keep their original body and content type.
                    if (resultUrl.contains("common/img/single-pic") || resultUrl.contains("common/img/set-pic") || resultUrl.contains("common/image/upload-file")) {
                        return requestBody;
                    }

                    // Copies the body into a buffer so it can be parsed. A JSON object body
                    // becomes param, so {"id":"7"} gives "param":{"id":"7"}.
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                    String jsonStr = buffer.readString(StandardCharsets.UTF_8);
                    try {
                        if (!TextUtils.isEmpty(jsonStr)) {
                            // A body that is not a JSON object is logged and dropped, and param
                            // then falls back to "".
                            jsonObject.put("param", new JSONObject(jsonStr));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Makes sure param is always present, as an empty string when nothing was added.
                if (!jsonObject.has("param")) {
                    jsonObject.put("param", "");
                }

                MediaType mediaType = MediaType.parse(JSON);
                return RequestBody.create(mediaType, jsonObject.toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Methods other than GET and POST, such as PUT, also get their original body back.
        return oldRequest == null ? null : oldRequest.body();
    }

    /**
     * Adds is_ali only for the exact password-login URL: "2" when the configuration has iot, "0"
     * otherwise. A query string on that URL makes the match fail, and then the map is empty.
     */
    private Map<String, Object> autoParams(Request request) {
        Map<String, Object> params = new HashMap<>();
        if (TextUtils.equals("https://www.api-host.example/origin/account/login", request.url().toString())) {
            String isAli = isSupportIot ? "2" : "0";
            params.put("is_ali", isAli);
        }
        return params;
    }

    /**
     * Logs in again with the account saved in Room and refreshes the cookie and hosts from the
     * reply. It returns true only for a successful reply with code 0 and data. It builds the
     * envelope itself because its request skips buildRequestParams.
     */
    private boolean login(Interceptor.Chain chain) {
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        LoginInfo loginInfo = appDatabase.appConfigDao().queryLoginInfo();
        // Without a saved login, or without the matching account, no silent login happens, and the
        // caller passes the code 15 reply on.
        if (loginInfo == null) {
            return false;
        }

        LoginAccount loginAccount = appDatabase.loginAccountDao().query(loginInfo.getUserId());
        if (loginAccount == null) {
            return false;
        }


        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestNo", "" + System.currentTimeMillis());
            jsonObject.put("liveTime", "30");
            jsonObject.put("type", "android");
            jsonObject.put("appVersion", getAppVersion());
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                if (TextUtils.isEmpty(header.getValue())) {
                    continue;
                }
                jsonObject.put(header.getKey(), header.getValue());
            }
            JSONObject params = new JSONObject();
            String url = "";
            // loginType 1 sends the stored user name and password, 3 sends the stored token to
            // wx-login, and 2 sends it as id_token. Any other type leaves url empty;
            // Request.Builder rejects that with an exception, which is caught and gives false.
            if (loginAccount.loginType == 1) {
                url = "https://www.api-host.example/origin/account/login";
                params.put("user_name", loginAccount.account);
                params.put("password", loginAccount.password);
                // Sent as numbers here, whereas autoParams sends is_ali as a string.
                params.put("is_ali", 0);
                params.put("login_ali_by_service", 0);
            } else if (loginAccount.loginType == 3) {
                url = "https://www.api-host.example/origin/account/wx-login";
                params.put("refresh_token", loginAccount.token);
            } else if (loginAccount.loginType == 2) {
                url = "https://www.api-host.example/origin/account/google";
                params.put("id_token", loginAccount.token);
            }
            jsonObject.put("param", params);
            MediaType mediaType = MediaType.parse(JSON);
            RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
            // No Cookie header is set, so this call carries neither a language nor a session.
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = chain.proceed(request);
            if (response.isSuccessful()) {
                try {

                    MediaType contentType = response.body().contentType();
                    String bodyStr = response.body().string();
                    MyResult<UserInfo> result = new GsonBuilder().serializeNulls().setLenient().registerTypeHierarchyAdapter(MyResult.class, new OwnResultJsonDeserializer()).create().fromJson(bodyStr, new TypeToken<MyResult<UserInfo>>() {
                    }.getType());
                    // The same cookie and host update as in hostInterceptor's login branch.
                    if ((result.getCode() == 0) && (result.getData() != null)) {
                        currentCookie = result.getData().getCookie();
                        String btvHost = result.getData().getBtvHost();
                        if (!TextUtils.isEmpty(btvHost)) {
                            BtvWebApi.getInstance().setBaseUrl(btvHost);
                        }
                        String aliHost = result.getData().getAliHost();
                        if (!TextUtils.isEmpty(aliHost)) {
                            AliIotWebApi.BASE_URL = aliHost;
                        }
                        return true;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Closing releases the connection of a failed reply whose body is never read.
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The package's version name, sent as appVersion; any lookup failure gives "".
     */
    private String getAppVersion() {
        try {
            PackageManager pm = Repository.getInstance().getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(Repository.getInstance().getContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the Cookie value from the UI language and an optional session id. getAppLanguage
     * returns "cn" for Chinese, which is kept only when the default country is CN, TW or HK,
     * otherwise "en". Example: a Russian UI with cookie "abc" gives
     * "language=py;PHPSESSID=abc;AliluyaID=abc".
     */
    private String buildCookie(String cookie) {
        String langCode = getAppLanguage();
        if ((langCode.equals("zh") || langCode.equals("cn")) && "CN".equals(Locale.getDefault().getCountry())) {
            langCode = "cn";
        } else if ((langCode.equals("zh") || langCode.equals("cn")) && "TW".equals(Locale.getDefault().getCountry())) {
            langCode = "cn";
        } else if ((langCode.equals("zh") || langCode.equals("cn")) && "HK".equals(Locale.getDefault().getCountry())) {
            langCode = "cn";
        } else if (langCode.equals("hu")) {
            langCode = "hu";
        } else if (langCode.equals("vi")) {
            langCode = "vi";
        } else if (langCode.equals("it")) {
            // Some codes sent differ from what getAppLanguage returns: "it" becomes "ita" and "ru"
            // becomes "py".
            langCode = "ita";
        } else if (langCode.equals("ru")) {
            langCode = "py";
        } else if (langCode.equals("fr")) {
            langCode = "fr";
        } else if (langCode.equals("por")) {
            langCode = "por";
        } else if (langCode.equals("de")) {
            langCode = "de";
        } else if (langCode.equals("lt")) {
            langCode = "lt";
        } else if (langCode.equals("pl")) {
            langCode = "pl";
        } else if (langCode.equals("es")) {
            langCode = "es";
        } else if (langCode.equals("ko")) {
            langCode = "ko";
        } else if (langCode.equals("iw")) {
            langCode = "iw";
        } else {
            // Every code not listed, including "ar", "cs" and "nl" from getAppLanguage, is sent as
            // "en".
            langCode = "en";
        }

        String cookieStr;
        if (!TextUtils.isEmpty(cookie)) {
            cookieStr = "language=" + langCode
                    + ";PHPSESSID=" + cookie
                    + ";AliluyaID=" + cookie;
        } else {
            // With no session only the language is sent, as on login calls.
            cookieStr = "language=" + langCode;
        }
        return cookieStr;
    }

    /**
     * Takes the first locale of the app's resources, or the legacy locale field before Android N
     * or when that fails, and maps its language to a short code. Unlisted languages give "en".
     */
    private String getAppLanguage() {
        Configuration configuration = Repository.getInstance().getContext().getResources().getConfiguration();

        Locale locale = configuration.locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                locale = configuration.getLocales().get(0);
            } catch (Exception e) {
                locale = configuration.locale;
            }
            if (locale == null) {
                locale = configuration.locale;
            }
        }
        // Both Chinese constants have the language "zh", so any Chinese locale gives "cn" whatever
        // its region.
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage()) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(locale.getLanguage())) {//中文
            return "cn";
        } else if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {//英文
            return "en";
        } else if (new Locale("hu", "HU").getLanguage().equals(locale.getLanguage())) {//匈牙利语
            return "hu";
        } else if (new Locale("vi", "VN").getLanguage().equals(locale.getLanguage())) {//越南语
            return "vi";
        } else if (new Locale("it", "IT").getLanguage().equals(locale.getLanguage())) {//意大利语
            return "it";
        } else if (new Locale("ru", "RU").getLanguage().equals(locale.getLanguage())) {//俄语
            return "ru";
        } else if (new Locale("fr", "FR").getLanguage().equals(locale.getLanguage())) {//法语
            return "fr";
        } else if (new Locale("pt", "PT").getLanguage().equals(locale.getLanguage())) {//葡萄牙语
            // Portuguese is returned as "por", which buildCookie's "por" branch matches.
            return "por";
        } else if (new Locale("de", "DE").getLanguage().equals(locale.getLanguage())) {//德语
            return "de";
        } else if (new Locale("lt", "LT").getLanguage().equals(locale.getLanguage())) {//立陶宛
            return "lt";
        } else if (new Locale("pl", "PL").getLanguage().equals(locale.getLanguage())) {//波兰语
            return "pl";
        } else if (new Locale("es", "ES").getLanguage().equals(locale.getLanguage())) {//西班牙语
            return "es";
        } else if (new Locale("ko", "KR").getLanguage().equals(locale.getLanguage())) {//韩语
            return "ko";
        } else if (new Locale("iw", "IL").getLanguage().equals(locale.getLanguage())) {//iw 希伯来语
            return "iw";
        } else if (new Locale("ar").getLanguage().equals(locale.getLanguage())) {//ar 阿拉伯文
            return "ar";
        } else if (new Locale("cs", "CZ").getLanguage().equals(locale.getLanguage())) {//cs 捷克语
            return "cs";
        } else if (new Locale("nl").getLanguage().equals(locale.getLanguage())) {//nl 荷兰语
            return "nl";
        }
        return "en";
    }

    /**
     * Parses a fixed Base64 JSON configuration: an "iot" key sets isSupportIot, and every key and
     * value in the objects of btv.head goes into headerMap. Malformed JSON is logged and leaves
     * both at their defaults.
     */
    private void parseHeader() {
        byte[] headerByte = Base64.decode("eyJidHYiOnsiaGVhZCI6W3siY2xpZW50SWQiOiIxMDAyIn1dfX19", Base64.DEFAULT);
        // Decoded with the platform's default charset.
        String headerStr = new String(headerByte);
        try {
            JSONObject jsonObject = new JSONObject(headerStr);
            isSupportIot = jsonObject.has("iot");
            if (jsonObject.has("btv")) {
                jsonObject = jsonObject.optJSONObject("btv");
                if (jsonObject != null && jsonObject.has("head")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("head");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.optJSONObject(i);
                            Iterator<String> it = jsonObject.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                // A later key replaces an earlier one with the same name.
                                headerMap.put(key, jsonObject.optString(key));
                                KLog.d(TAG, "parseHeader http head key = %s , value = %s", key, headerMap.get(key));

                            }
                        }
                        KLog.d(TAG, "parseHeader http head OK ");
                    }
                }

            }


        } catch (JSONException e) {
            KLog.e(TAG, "own init parseAppKey error , e = " + e);
        }
    }

    public static OwnOkHttpClientIml getInstance() {
        return ourInstance;
    }

    /**
     * Empties only the in-memory session. The next non-login call sends just the language until a
     * login or account reply sets a new cookie.
     */
    public void clearCookie() {
        currentCookie = "";
    }

    /**
     * The one client shared by all callers. Clients derived from it with newBuilder keep these
     * interceptors.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
