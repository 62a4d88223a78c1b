/*
 * Declares the Retrofit interface through which the app reaches its backend for accounts, devices,
 * alarm messages, cloud storage, agreements and device sharing. Each method maps to one HTTP
 * request and carries an absolute URL, so the base URL of the Retrofit instance is not used for
 * these paths. Form methods send @Field values URL-encoded, @Body methods pass an object to the
 * instance's converter, and @Multipart methods send one prebuilt part. Every method returns an
 * unstarted Call: nothing is sent until the caller executes or enqueues it, and one Call runs only
 * once, so clone it to retry. Replies decode into MyResult with the payload type as its parameter,
 * except getIpcUpgradeFile, which returns raw bytes.
 */
package com.taltator.ibpct.model.remote.own.api.btv;

import com.taltator.ibpct.model.MyResult;
import com.taltator.ibpct.model.room.entity.AppVersionInfo;
import com.taltator.ibpct.model.room.entity.BtvCloudRecord;
import com.taltator.ibpct.model.room.entity.BtvCloudVideo;
import com.taltator.ibpct.model.room.entity.CheckAccountItem;
import com.taltator.ibpct.model.room.entity.CheckForgetPasswordEmailResult;
import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;
import com.taltator.ibpct.model.room.entity.CloudDeviceBean;
import com.taltator.ibpct.model.room.entity.CloudVideoDateInMonth;
import com.taltator.ibpct.model.room.entity.CloudVideoList;
import com.taltator.ibpct.model.room.entity.DeviceGroup;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.DeviceShareUserInfo;
import com.taltator.ibpct.model.room.entity.DeviceShareUserSize;
import com.taltator.ibpct.model.room.entity.EventMessageListData;
import com.taltator.ibpct.model.room.entity.FeedbackItem;
import com.taltator.ibpct.model.room.entity.NewMessageItem;
import com.taltator.ibpct.model.room.entity.SNDeviceInfo;
import com.taltator.ibpct.model.room.entity.SelfCloudRecordList;
import com.taltator.ibpct.model.room.entity.UserImageItem;
import com.taltator.ibpct.model.room.entity.UserInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Retrofit.create builds the implementation at runtime; the methods keep no state, so separate
 * calls share only what the underlying OkHttp client holds, such as its connection pool.
 */
public interface BtvApiService {
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/login")
    Call<MyResult<UserInfo>> login(@Field("user_name") String userName, @Field("password") String password, @Field("is_ali") int is_ali, @Field("login_ali_by_service") int login_ali_by_service);

    /**
     * This overload and the next share one path; this one sends only refresh_token and omits
     * is_ali and login_ali_by_service entirely.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/wx-login")
    Call<MyResult<UserInfo>> wechatLogin(@Field("refresh_token") String refreshToken);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/wx-login")
    Call<MyResult<UserInfo>> wechatLogin(@Field("refresh_token") String refreshToken, @Field("is_ali") int is_ali, @Field("login_ali_by_service") int login_ali_by_service);

    /**
     * Like wechatLogin, the one-argument form sends only id_token, while the next overload adds
     * the two int fields to the same path.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/google")
    Call<MyResult<UserInfo>> googleLogin(@Field("id_token") String token);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/google")
    Call<MyResult<UserInfo>> googleLogin(@Field("id_token") String token, @Field("is_ali") int is_ali, @Field("login_ali_by_service") int login_ali_by_service);

    /**
     * lineLogin exists only in the three-field form, so its int flags are always sent.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/line-login")
    Call<MyResult<UserInfo>> lineLogin(@Field("token") String token, @Field("is_ali") int is_ali, @Field("login_ali_by_service") int login_ali_by_service);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/logout")
    Call<MyResult<String>> logout(@Field("uuid") String uuid);

    /**
     * The boolean is_new is encoded as the text "true" or "false"; the next overload hits the same
     * path without that key.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/send-forget-pwd-mail")
    Call<MyResult<CheckForgetPasswordEmailResult>> forgetPasswordEmailCode(@Field("username") String username, @Field("is_new") boolean is_new);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/send-forget-pwd-mail")
    Call<MyResult<CheckForgetPasswordEmailResult>> forgetPasswordEmailCode(@Field("username") String username);


    /**
     * This endpoint expects the key user_name, while get-register-code below expects username;
     * Retrofit sends keys exactly as annotated, so each must match its endpoint.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/check-username")
    Call<MyResult<String>> checkRegisterEmailExit(@Field("user_name") String userName);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/get-register-code")
    Call<MyResult<String>> registerEmailCode(@Field("username") String username);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/get-register-code")
    Call<MyResult<String>> registerEmailCode(@Field("username") String username, @Field("is_new") boolean is_new);

    /**
     * Same Java name as the two methods above but a different path, sign-up-check-account. The
     * compiler picks the overload by argument types, e.g. registerEmailCode("a","b","c") reaches
     * this endpoint, while registerEmailCode("a", true) reaches get-register-code with
     * is_new=true.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/sign-up-check-account")
    Call<MyResult<String>> registerEmailCode(@Field("user_name")String username,@Field("password")String password, @Field("country") String country);

    /**
     * Sends the captcha with a token; like checkAccount below it replies with a CheckAccountItem
     * on a reset-password path.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/reset-password-check-code")
    Call<MyResult<CheckAccountItem>> checkEmailCode(@Field("captcha") String code, @Field("token") String token);

    /**
     * The two-argument register posts to sign-up-confirm, whereas the three- to five-argument
     * register overloads further down post to account/register.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/sign-up-confirm")
    Call<MyResult<String>> register(@Field("captcha") String code, @Field("token") String token);

    /**
     * Only the two ints are sent, as decimal text; no user name or token field goes with them.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/send-code-again")
    Call<MyResult<CheckAccountItem>> resendEmailCode(@Field("send_type") int send_type, @Field("code_type") int code_type);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/reset-password-check-account")
    Call<MyResult<CheckAccountItem>> checkAccount(@Field("user_name") String userName);

    /**
     * Takes a token alongside the new password, unlike resetPassword, which uses session_id and
     * code on the reset-pwd path.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/reset-password-confirm")
    Call<MyResult<String>> resetAccountPassword(@Field("user_name") String userName, @Field("password")String password, @Field("token") String token);

    @GET
    Call<ResponseBody> getIpcUpgradeFile(@Url String url);

    @FormUrlEncoded
    @POST("https://www.api-host.example/common/version/get-xml-content")
    Call<MyResult<AppVersionInfo>> getAppVersionInfo(@Field("xml_name") String xml_name, @Field("app_type") int app_type);

    /**
     * This and the next two overloads share one path, each adding a field: country, then
     * login_ali_by_service.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/register")
    Call<MyResult<String>> register(@Field("user_name")String username,@Field("password")String password, @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/register")
    Call<MyResult<String>> register(@Field("user_name")String username,@Field("password")String password, @Field("captcha") String captcha, @Field("country") String country);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/register")
    Call<MyResult<String>> register(@Field("user_name")String username,@Field("password")String password, @Field("captcha") String captcha, @Field("country") String country, @Field("login_ali_by_service") int login_ali_by_service);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/reset-pwd")
    Call<MyResult<String>> resetPassword(@Field("user_name") String userName, @Field("password") String newPassword, @Field("session_id") String session_id, @Field("code") String code);

    /**
     * The payload is a Boolean, unlike most endpoints here, which return a String.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/check-device")
    Call<MyResult<Boolean>> checkDeviceBindCode(@Field("device_id") String deviceID);

    /**
     * Sends seven fields, including the device's local user and password; cate_id is a long sent
     * as decimal text.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/bind-device")
    Call<MyResult<String>> bindDevice(@Field("device_id") String deviceID, @Field("local_user") String localUser, @Field("local_pwd") String localPwd, @Field("verify") String verify, @Field("cate_id") long cate_id, @Field("device_name") String device_name, @Field("support_six") int support_six);

    @POST("https://www.api-host.example/origin/device-cate/get-device-cates-list")
    Call<MyResult<List<DeviceGroup>>> getDeviceGroup();

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/chang-device-cate")
    Call<MyResult<String>> moveDeviceGroup(@Field("device_id") String deviceId, @Field("cate_id") long cateId);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/set-device-name")
    Call<MyResult<String>> setDeviceName(@Field("device_id") String deviceId, @Field("device_name") String deviceName);

    @POST("https://www.api-host.example/origin/device/get-all-devices")
    Call<MyResult<List<DeviceInfo>>> getDeviceList();

    /**
     * This overload and the next are told apart by body class, and they hit different paths and
     * decode different payload types, EventMessageListData and SelfEventMsgPage.
     */
    @POST("https://www.api-host.example/origin/device/get-alarm-message-device-list-by-user-id-or-type")
    Call<MyResult<EventMessageListData>> queryMessageList(@Body MyMessageRequestBody body);

    @POST("https://www.api-host.example/origin/self-dev-alarm/get-alarm-list")
    Call<MyResult<SelfEventMsgPage>> queryMessageList(@Body SelfMessageRequestBody body);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-alarm/get-alarm-info")
    Call<MyResult<NewMessageItem>> getEventMessageContent(@Field("am_id") String am_id);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-alarm/get-alarm-url")
    Call<MyResult<String>> getMsgCloudVideoUrl(@Field("device_id") String deviceId, @Field("am_id") String am_id);

    @Multipart
    @POST("https://statics.upload-host.example/common/image/upload-file")
    Call<MyResult<String>> uploadAudioFile(@Part MultipartBody.Part file);

    @Multipart
    @POST("https://www.api-host.example/common/img/set-pic")
    Call<MyResult<String>> uploadFeedbackImage(@Part MultipartBody.Part file);

    @Multipart
    @POST("https://www.api-host.example/common/img/single-pic")
    Call<MyResult<String>> uploadApplyUnbindDeviceImage(@Part MultipartBody.Part file);

    /**
     * The Java parameter serialNumber is sent under the key device_id; the same holds for the
     * cloud-storage queries below.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/order/order-list")
    Call<MyResult<List<BtvCloudRecord>>> getCloudRecord(@Field("device_id") String serialNumber, @Field("channel") int channel);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-order/get-current-order")
    Call<MyResult<CloudCurrentPackageInfo>> getCloudCurrentPackageInfo(@Field("device_id") String serialNumber, @Field("channel") int channel);

    /**
     * create_time is an int, so any value passed must fit in 32 bits; vl_id is a long.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/as/device/getDeviceCloudStorageVideoList")
    Call<MyResult<List<BtvCloudVideo>>> getCloudVideoList(@Field("device_id") String serialNumber, @Field("channel") int channel, @Field("vl_id") long vid, @Field("create_time") int createTime);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-storage/get-cloud-replay-url")
    Call<MyResult<String>> getCloudVideoUrl(@Field("am_id") String amId, @Field("type") int type);

    /**
     * The DeleteCloudVideoBody is serialized by the Retrofit instance's converter as the whole
     * request body.
     */
    @POST("https://www.api-host.example/origin/self-dev-storage/del-alarm")
    Call<MyResult<String>> deleteCloudVideo(@Body DeleteCloudVideoBody body);

    /**
     * Here channel is a String parameter named level, while most other endpoints send channel as
     * an int.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/order/using-the-gift-for-device-from-us")
    Call<MyResult<String>> getFreeCloud(@Field("pfe_id") String pfeId, @Field("device_id") String deviceId ,@Field("channel") String level);

    /**
     * The package list arrives as a String payload, which callers must parse themselves.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-order/get-package-list")
    Call<MyResult<String>> getCloudPackageInfo(@Field("device_id") String deviceId, @Field("channel") int level);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-order/get-order-list")
    Call<MyResult<SelfCloudRecordList>> getCloudOrderList(@Field("device_id") String deviceId, @Field("channel") int level);

    @POST("https://www.api-host.example/as/device/deleteAlarmMessage")
    Call<MyResult<String>> deleteMessage(@Body DeleteMessageBody body);

    /**
     * The no-argument form sends an empty body to the same path that the next overload posts a
     * DeleteMessageBody to.
     */
    @POST("https://www.api-host.example/origin/self-dev-alarm/set-alarm-is-read")
    Call<MyResult<String>> setMessageReadStatus();

    @POST("https://www.api-host.example/origin/self-dev-alarm/set-alarm-is-read")
    Call<MyResult<String>> setMessageReadStatus(@Body DeleteMessageBody body);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-order/pay-cloud-storage-order-by-we-chat")
    Call<MyResult<String>> createWechatOrder(@Field("device_id") String deviceId, @Field("channel") int channel, @Field("csp_id") String cspId, @Field("pay_config") String payConfig);

    /**
     * The agreement endpoints each come in a pair: one sends is_common_template as an int, the
     * other posts an empty body to the same path.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/common/agreement/cloud-storage-agreement")
    Call<MyResult<String>> getCloudStorage(@Field("is_common_template") int is_common_template);

    @POST("https://www.api-host.example/common/agreement/cloud-storage-agreement")
    Call<MyResult<String>> getCloudStorage();

    @POST("https://www.api-host.example/common/agreement/privacy-policy")
    Call<MyResult<String>> getPrivacyPolicy();

    @FormUrlEncoded
    @POST("https://www.api-host.example/common/agreement/privacy-policy")
    Call<MyResult<String>> getPrivacyPolicy(@Field("is_common_template") int is_common_template);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/get-device-info-by-device-id")
    Call<MyResult<SNDeviceInfo>> getDeviceInfoBySerialNumber(@Field("device_id") String deviceId);

    /**
     * channel is sent as a String here, while getCloudVideoUrl and the order queries take an int.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/set-device-channel-name")
    Call<MyResult<String>> setDeviceNameChannelName(@Field("device_id") String deviceId, @Field("channel") String channelId, @Field("channel_name") String channelName);

    /**
     * immediate is sent as "true" or "false".
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-order/use-free-cloud-storage")
    Call<MyResult<String>> getFreeCloudPackage(@Field("device_id") String deviceId, @Field("channel") int level, @Field("immediate") boolean immediate);

    /**
     * Posts the device's local user and password to the check-device-local-user-pwd path.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/check-device-local-user-pwd")
    Call<MyResult<String>> changeDevicePassword(@Field("device_id") String deviceId, @Field("local_user") String localUser, @Field("local_pwd") String localPwd);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/user/set-password")
    Call<MyResult<String>> changeUserPassword(@Field("old_pwd") String oldPwd, @Field("new_pwd") String newPwd);

    /**
     * begin_time and time_zone_offset are both ints, sent as decimal text.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-storage/get-exist-date")
    Call<MyResult<CloudVideoDateInMonth>> queryCloudVideoDateInMonth(@Field("device_id") String serialNumber, @Field("channel") int channel, @Field("begin_time") int begin_time, @Field("time_zone_offset") int time_zone_offset);

    /**
     * Paging is set by page and page_count; type and begin_time filter the list.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/self-dev-storage/get-cloud-replay-list")
    Call<MyResult<CloudVideoList>> queryCloudVideoList(@Field("device_id") String serialNumber, @Field("channel") int channel, @Field("type") int type, @Field("begin_time") int begin_time, @Field("page") int page, @Field("page_count") int page_count);

    /**
     * The ciphertext string is sent exactly as given, as a single field.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/account/check-ciphertext")
    Call<MyResult<String>> resetDevicePassword(@Field("ciphertext") String ciphertext);

    @POST("https://www.api-host.example/origin/user/feedback-message")
    Call<MyResult<String>> setFeedbackContent(@Body FeedbackBody info);

    @POST("https://www.api-host.example/origin/user/get-feedback-message")
    Call<MyResult<List<FeedbackItem>>> getFeedbackList();

    /**
     * The int type is sent under the key have_code, alongside code and uuid.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/user/cancle-account")
    Call<MyResult<String>> deleteAccount(@Field("have_code") int type, @Field("code") String code, @Field("uuid") String uuid);

    /**
     * Returns the same UserInfo payload type as the login methods.
     */
    @POST("https://www.api-host.example/origin/user/get-user-info")
    Call<MyResult<UserInfo>> refreshUserInfo();

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/break-device")
    Call<MyResult<String>> deleteBindDevice(@Field("device_id") String deviceId);

    @Multipart
    @POST("https://www.api-host.example/origin/user/set-user-img")
    Call<MyResult<String>> setUserIcon(@Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/user/set-nick-name")
    Call<MyResult<String>> setUserNickName(@Field("nickname") String nickname);

    /**
     * The UserNameArrayRequestBody is serialized as the request body; the reply is a list of
     * UserImageItem.
     */
    @POST("https://www.api-host.example/origin/account/get-user-form-by-user-names")
    Call<MyResult<List<UserImageItem>>> refreshUserIconUrl(@Body UserNameArrayRequestBody information);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device/set-device-name-and-type")
    Call<MyResult<String>> setDeviceNameAndGroup(@Field("device_id") String deviceId, @Field("device_name") String deviceName, @Field("cate_id") long cateId);

    /**
     * createGroup sends cat_name, whereas changeGroupName below sends cate_name for the same kind
     * of value.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device-cate/save-device-cate")
    Call<MyResult<String>> createGroup(@Field("cat_name") String cat_name);

    /**
     * cate_id is a String here but a long in moveDeviceGroup and setDeviceNameAndGroup; both are
     * sent as text.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device-cate/update-device-cate")
    Call<MyResult<String>> changeGroupName(@Field("cate_id") String cate_id, @Field("cate_name") String cat_name);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device-cate/delete-device-cate")
    Call<MyResult<String>> deleteGroup(@Field("cate_id") String cate_id);

    /**
     * The same ShareDeviceByAccount body type is posted to three different sharing paths.
     */
    @POST("https://www.api-host.example/origin/device-share/get-share-device-qr-code-token")
    Call<MyResult<String>> getShareDeviceToken(@Body ShareDeviceByAccount shareDeviceByAccount);

    /**
     * getUserInfoListWhereDeviceShare posts to this same path with a ShareUserBody and decodes a
     * list of DeviceShareUserInfo instead of a String.
     */
    @POST("https://www.api-host.example/origin/device-share/get-device-shared-user-list")
    Call<MyResult<String>> getShareDeviceList(@Body ShareDeviceByAccount shareDeviceByAccount);

    @POST("https://www.api-host.example/origin/device-share/share-device-to-friend")
    Call<MyResult<String>> shareDeviceToUser(@Body ShareDeviceByAccount shareDeviceByAccount);

    /**
     * Sends a single token field; getShareDeviceToken is the shown method that returns a token
     * string.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device-share/bind-share-device-with-token")
    Call<MyResult<String>> bindShareDeviceByToken(@Field("token") String token);

    @POST("https://www.api-host.example/origin/device-share/get-device-shared-user-list")
    Call<MyResult<List<DeviceShareUserInfo>>> getUserInfoListWhereDeviceShare(@Body ShareUserBody shareUserBody);

    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/device-share/get-shared-user-count")
    Call<MyResult<DeviceShareUserSize>> getShareDeviceUserSize(@Field("device_id") String deviceId);

    @POST("https://www.api-host.example/origin/device-share/delete-friend-shared-device")
    Call<MyResult<String>> deleteShareUser(@Body DeleteShareBody deleteShareBody);

    @POST("https://www.api-host.example/common/agreement/service-agreement")
    Call<MyResult<String>> getUserServiceAgreement();

    @FormUrlEncoded
    @POST("https://www.api-host.example/common/agreement/service-agreement")
    Call<MyResult<String>> getUserServiceAgreement(@Field("is_common_template") int is_common_template);

    /**
     * pic is sent as a String field, not as a file part; uploadApplyUnbindDeviceImage is the shown
     * method that uploads an image and returns a String.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/common/account/apply-for-uniting-device")
    Call<MyResult<String>> applyUnbindDevice(@Field("device_id") String deviceId, @Field("email") String email, @Field("pic") String pic);

    /**
     * all_bound is sent as "true" or "false".
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/as/device/getAllDevicesHadTurnOnCloudStorageForAllType")
    Call<MyResult<List<CloudDeviceBean>>> getCloudDeviceList(@Field("all_bound") boolean allBound);

    @FormUrlEncoded
    @POST("https://www.api-host.example/as/order/getBitDogOrderType")
    Call<MyResult<String>> getCloudDevicePageInfo(@Field("device_id") String deviceId, @Field("channel") int channel);

    /**
     * Sends uuid together with the token, as logout also sends uuid.
     */
    @FormUrlEncoded
    @POST("https://www.api-host.example/origin/user/set-fcm-token")
    Call<MyResult<String>> setFcmToken(@Field("uuid") String uuid, @Field("token") String token);
}
