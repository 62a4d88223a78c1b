/*
 * Works out a country code on a background thread and publishes it through LiveData. getCountry
 * loads a bundled country list once, matches the system locale against it, and lets a SIM-derived
 * code override that result. Only when both give nothing and a network is up does it ask an EEA
 * endpoint and then a city-lookup endpoint. The cached JSONArray is shared by the matching
 * helpers, so parseCountry must run before they read it. An exception during the sequence yields
 * "US", and the finally block posts a value on every run, even an empty one.
 */
package com.taltator.ibpct.page.user;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.tools.LanguageManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaltionViewModel extends ViewModel {

    /**
     * Filled lazily by parseCountry and kept for later calls; while it is null, the locale matcher
     * returns "" and soHu returns its extracted JSON text.
     */
    private JSONArray localCountryJSONData = null;
    /**
     * Written with postValue from the worker thread, so observers receive the value on the main
     * thread.
     */
    private MutableLiveData<String> countryLiveData = new MutableLiveData<>();
    private OkHttpClient okHttpClient;

    public LocaltionViewModel() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(20, TimeUnit.SECONDS);//连接超时
        okHttpClient = builder.build();
    }

    /**
     * Returns at once and the result arrives later through getCountryLiveData. Each call starts
     * its own thread, and those threads share the cached list and the LiveData.
     */
    public void getCountry() {

        new Thread(()->{
            String location = "";
            try {
                // 解析本地的地区列表
                parseCountry();

                // The locale result is the lowest-priority source, because every later step may
                // overwrite it.
                String localeCountry= getLocationByLocal();
                if(!TextUtils.isEmpty(localeCountry))location=localeCountry;

                // 获取 sim 卡地区
                String simStrCountry = getLocationBySim();
                // A non-empty SIM code replaces the locale result, e.g. locale "CN" and SIM "HK"
                // gives "HK". An equal or empty SIM value leaves location unchanged.
                if (!location.equals(simStrCountry) && !TextUtils.isEmpty(simStrCountry)) location = simStrCountry;

                // Maps the three-letter fallback from getLocationByLocal to the two-letter form used
                // elsewhere, with or without a network.
                if (location.equals("CHN")) location = "CN";
                // 请判断是否网络可用
                if (isNetworkConnected()) {
                    // 如果手机本地没有地区，通过网络接口判断
                    if(TextUtils.isEmpty(location)) {
                        // Network lookups run only when locale and SIM both gave nothing. A true
                        // EEA flag gives "DE"; otherwise the city lookup's result is used, which
                        // may itself be empty.
                        if (isEU()) {
                            location = "DE";
                        } else {
                            location = soHu();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                // Covers failures such as getISO3Country throwing MissingResourceException for an
                // unlisted region, so observers get "US" rather than nothing.
                location="US";
            }finally {
                // Being in finally, this posts exactly one value per getCountry call, whether the
                // steps succeeded, failed or produced an empty string.
                countryLiveData.postValue(location);
            }
        }).start();

    }

    /**
     * Performs a blocking GET with optional headers. It returns the open Response, which the
     * caller must close, and null for an empty URL or an I/O failure. Non-2xx responses are
     * returned, not filtered.
     */
    private Response get(String url,Map<String,String> header) {
        if(TextUtils.isEmpty(url))return null;
        Response response = null;
        try {
            Request.Builder request = new Request.Builder().url(url);
            if(request == null)return null;
            if(header != null){
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Call call = okHttpClient.newCall(request.build());
            // execute blocks until the response headers arrive or the connect timeout fires, so
            // this must not run on the main thread.
            response = call.execute();
            if(response != null)return response;
        } catch (IOException ignored) {}
        return null;
    }

    /**
     * Fetches the city JSON endpoint, cuts the first object literal out of the script-style body,
     * and matches its "cid" and "cname" against the cached list. Any failure, including a non-2xx
     * response, yields "".
     */
    private String soHu() {
        try {
            Response response=get("http://pv.sohu.com/cityjson",null);
            // Unsuccessful responses are closed here, so the next line can return without leaking
            // the connection.
            if(response!=null&&!response.isSuccessful())response.close();
            if(response==null||!response.isSuccessful())return "";
            String soHu=response.body().string();
            KLog.d("debug GuessCountry sohu data = "+soHu);
            if(TextUtils.isEmpty(soHu))return "";
            // Keeps the text from the first '{' through the first '}', e.g. x = {"cid":"A"};
            // becomes {"cid":"A"}. A body with no '{' makes substring throw, and the catch returns
            // "".
            soHu=soHu.substring(soHu.indexOf('{'), soHu.indexOf('}') + 1);
            KLog.d("debug GuessCountry sohu data = "+soHu);
            JSONObject jsonObject = new JSONObject(soHu);
            String cid = jsonObject.optString("cid");
            String cname = jsonObject.optString("cname");
            parseCountry();
            // With no country list available, the extracted JSON text itself becomes the result.
            if (localCountryJSONData == null) {
                return soHu;
            }
            if (localCountryJSONData == null) return soHu;
            int countryCount = localCountryJSONData.length();
            // Entries are checked in list order; the first one whose area name contains cname,
            // ignoring case, or whose abbreviation equals cid wins. An empty cname matches the
            // first entry, because every string contains "".
            for (int i = 0; i < countryCount; i++) {
                JSONObject object = localCountryJSONData.optJSONObject(i);
                String de_abbr = object.optString("domain_abbreviation");
                String areaName = object.optString("area_name");
                boolean abbreviationMatches = de_abbr.equals(cid);
                if (areaName.toLowerCase(Locale.US).contains(
                        cname.toLowerCase(Locale.US))) {
                    return de_abbr;
                } else if (abbreviationMatches) {
                    return de_abbr;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Fetches a plain-text IP lookup with a command-line style user agent. It then scans for lines
     * containing "地址" and maps the first word after the colon to a list entry by exact area name.
     */
    private String cipCc() {
        try {
            Map<String,String> map=new HashMap<>();
            map.put("User-Agent","curl/7.64.1");
            map.put("Accept","*/*");
            map.put("Content-Type","text/html; charset=UTF-8");
            Response response=get("http://cip.cc",map);
            if(response==null||!response.isSuccessful())return "";
            String cipCc=response.body().string();
            if(TextUtils.isEmpty(cipCc))return "";
            Scanner scanner=new Scanner(cipCc);
            while(scanner.hasNextLine()) {
                String line=scanner.nextLine();
                if (!TextUtils.isEmpty(line)&&line.contains("地址")){
                    String[] array = line.split(":");
                    // Only lines with exactly one colon are used, e.g. "地址 : X Y" gives " X Y",
                    // which is trimmed and cut to its first word "X".
                    if (array != null && array.length == 2) {
                        String addresspos = array[1].trim();
                        String[] addressWords = addresspos.split(" ");
                        if (addressWords != null && addressWords.length > 0) {
                            addresspos = addressWords[0].trim();
                            KLog.d("debug GuessCountry cip find address = " + addresspos);
                            // For "中国" the whole line is checked for "香港" or "台湾", so the lookup
                            // key distinguishes those regions from the mainland.
                            if (TextUtils.equals(addresspos, "中国")) {
                                if (line.contains("香港")) {
                                    addresspos = "中国香港";
                                } else if (line.contains("台湾")) {
                                    addresspos = "中国台湾";
                                } else {
                                    addresspos = "中国大陆";
                                }
                            }
                            if (localCountryJSONData == null)return "";
                            if (localCountryJSONData == null) return "";
                            int countryCount = localCountryJSONData.length();
                            for (int i = 0; i < countryCount; i++) {

                                JSONObject object = localCountryJSONData.optJSONObject(i);
                                String country_abbr = object.optString("domainAbbreviation");
                                String area_name = object.optString("areaName");
                                // Exact equality here, unlike the substring matching in the locale
                                // and city-JSON matchers; the first equal entry is returned.
                                if (TextUtils.equals(area_name, addresspos)) {
                                    return country_abbr;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // Google EU 接口，用于判断是否欧盟地区
    private boolean isEU(){
        // Returns the endpoint's "is_request_in_eea_or_unknown" flag. A failed request, a body
        // that is not JSON, or a missing key all give false.
        Response response=get("http://adservice.google.com/getconfig/pubvendors",null);
        if(response!=null&&!response.isSuccessful())response.close();
        if(response==null||!response.isSuccessful())return false;

        try {
            String euResult = response.body().string();
            KLog.d("debug GuessCountry isEU data = " + euResult);
            JSONObject euJson = new JSONObject(euResult);
            return euJson.optBoolean("is_request_in_eea_or_unknown");
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetworkConnected() {
        // Uses the application context from Repository. It reports true for an active, connected
        // network, which does not prove the endpoints are reachable.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) Repository.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    /**
     * 从 assets 加载地区列表，首选 sdk_fw_countries/zh-cn.json，否则用 country_list.json
     */
    private void parseCountry() {
        // 解析json数据，获取所有的地区
        if (localCountryJSONData == null) {
            // Runs only while the cache is null, so after one successful parse later calls do
            // nothing. A failed parse leaves it null, and the next call tries again.
            String countryJSONString = loadCountryJSONFromAsset("sdk_fw_countries/zh-cn.json");
            // The second asset is read only when the first is missing, unreadable or empty.
            if(TextUtils.isEmpty(countryJSONString))countryJSONString = loadCountryJSONFromAsset("country_list.json");
            try {
                localCountryJSONData = new JSONArray(countryJSONString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the asset's content decoded as UTF-8, or null when it cannot be opened.
     */
    private String loadCountryJSONFromAsset(String file) {
        String json = null;
        InputStream is = null;
        try {
            is = Repository.getInstance().getContext().getAssets().open(file);
            // Assumes available() reports the whole asset size and a single read fills the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return json;
    }

    /**
     * 获取本地语言对应的国家
     */
    private String getLocationByLocal() {
        Locale locale = LanguageManager.getSystemLocale();
        // getISO3Country gives a three-letter code, e.g. "CHN" for a China locale. It is returned
        // only when no list entry matches, which is why getCountry maps "CHN" to "CN".
        String country = locale.getISO3Country();
        String localeCountryEn = locale.getDisplayCountry(Locale.US);
        if (localCountryJSONData == null) return "";
        if (localCountryJSONData == null) return country;
        int countryCount = localCountryJSONData.length();
        // The first entry wins when its area name contains the English display country, ignoring
        // case, or when its abbreviation equals the upper-cased two-letter locale country.
        for (int i = 0; i < countryCount; i++) {
            JSONObject object = localCountryJSONData.optJSONObject(i);
            String de_abbr = object.optString("domain_abbreviation");
            String areaName = object.optString("area_name");
            boolean abbreviationMatches = de_abbr.equals(locale.getCountry().toUpperCase(Locale.US));
            // An empty display name is skipped, because an empty string is contained in every area
            // name and would match the first entry.
            if (!localeCountryEn.isEmpty() && areaName.toLowerCase(Locale.US).contains(
                    localeCountryEn.toLowerCase(Locale.US))) {
                return de_abbr;
            } else if (abbreviationMatches) {
                return de_abbr;
            }
        }
        return country;
    }

    /**
     * 获取SIM卡对应连接的国际运营商
     */
    private String getLocationBySim() {
        // Without a usable SIM this returns "", so the SIM step in getCountry changes nothing.
        // Otherwise the code is upper-cased, e.g. "hk" becomes "HK".
        if (readSIMCard()) {
            return getDeviceCountryCode(Repository.getInstance().getContext()).toUpperCase(Locale.US);
        } else {
            return "";
        }
    }

    /**
     * 获取SIM卡状态
     */
    public boolean readSIMCard() {
        // Any state other than absent or unknown counts as a SIM, including PIN-locked and
        // not-ready states.
        TelephonyManager telephonyManager = (TelephonyManager) Repository.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean hasSim = !(simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN);
        KLog.d("GuessCountry sim=>" + hasSim);

        return hasSim;
    }

    /**
     * Tries the SIM ISO first, then the CDMA property or the network ISO, then the configuration
     * locale. Each accepts only a two-character value and is lower-cased, and "us" is the last
     * resort.
     */
    private static String getDeviceCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {

            String countryCodeValue = tm.getSimCountryIso();
            if (countryCodeValue != null && countryCodeValue.length() == 2)
                return countryCodeValue.toLowerCase();

            // On CDMA phones the home-operator property is read instead of the network ISO; the
            // null it can return falls through to the locale step.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCodeValue = getCDMACountryIso();
            } else {
                countryCodeValue = tm.getNetworkCountryIso();
            }
            if (countryCodeValue != null && countryCodeValue.length() == 2)
                return countryCodeValue.toLowerCase();
        }
        //都获取不到的情况取locale地区
        String countryCodeValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                context.getResources().getConfiguration().getLocales().get(0).getCountry() :
                context.getResources().getConfiguration().locale.getCountry();
        if (countryCodeValue != null && countryCodeValue.length() == 2)
            return countryCodeValue.toLowerCase();
        return "us";
    }

    /**
     * Calls the non-public SystemProperties "get" method through reflection and maps the first
     * three digits of the CDMA home operator value to a country, e.g. "310…" gives "US".
     */
    private static String getCDMACountryIso() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            // An empty or short property value makes substring throw, and the catch turns that
            // into null, the same result as a prefix the switch does not list.
            String homeOperator = ((String) getMethod.invoke(systemProperties, "ro.cdma.home.operator.numeric"));
            switch (Integer.parseInt(homeOperator.substring(0, 3))) {
                case 460:
                    return "CN";
                case 330:
                    return "PR";
                case 255:
                    return "UA";
                case 434:
                    return "UZ";
                case 204:
                    return "NL";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 450:
                    return "KR";
                case 247:
                    return "LV";
                case 619:
                    return "SL";
                case 262:
                    return "DE";
                case 232:
                    return "AT";
                case 634:
                    return "SD";
                case 455:
                    return "MO";
                case 414:
                    return "MM";
                case 283:
                    return "AM";
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 获取GPS地址所属国家
     */
    private String getCountryCode(final Location location) {
        // Reverse-geocodes the coordinates and asks for a single result, returning the country
        // code of the first address. A null or empty list, or a geocoder failure, is caught and
        // gives "".
        float Latitude = (float) location.getLatitude();
        float Longitude = (float) location.getLongitude();
        Geocoder geocoder = new Geocoder(Repository.getInstance().getContext());
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(Latitude, Longitude, 1);
            Address address = addressList.get(0);// 通过坐标获取当前地址的国家等信息
            return address.getCountryCode();//获取国家代码
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Exposed as read-only LiveData; its value is null until the first getCountry run posts a
     * result.
     */
    public LiveData<String> getCountryLiveData() {
        return countryLiveData;
    }
}
