/*
 * Holds the server endpoints the app calls, as one lazily created shared instance plus a long list
 * of string constants. The instance carries a mutable base URL. The constants are full URLs built
 * from DEFAULT_URL, plus a few host-less relative paths. The constants are grouped by comment
 * headers into general, account, device, package, cloud storage, message and feedback endpoints.
 * Nothing here sends a request; other code reads these strings.
 */
package com.taltator.ibpct.model.remote.own.api.btv;

public class BtvWebApi {
    /**
     * The single shared instance; it stays null until the first getInstance call and is never
     * reset afterwards.
     */
    private static BtvWebApi btvWebApi = null;
    /**
     * Per-instance base address; it starts with the same text as DEFAULT_URL, and because only one
     * instance is ever created, every caller of getBaseUrl sees the same value.
     */
    private String baseUrl = "https://www.api-host.example/";
    /**
     * The private constructor leaves getInstance as the only way to obtain an object, which keeps
     * baseUrl a single shared setting.
     */
    private BtvWebApi() {
    }
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BtvWebApi getInstance() {
        // The null check and the creation run under one lock on the class object, so two threads
        // calling at once cannot both see null and build two instances. Every call takes this
        // lock, even after creation.
        synchronized (BtvWebApi.class) {
            if(btvWebApi == null) {
                btvWebApi = new BtvWebApi();
            }
            return btvWebApi;
        }
    }
    /**
     * Returns DEFAULT_URL's text until setBaseUrl is called, and the last value set after that.
     */
    public String getBaseUrl() {
        return baseUrl;
    }
    /**
     * Replaces the stored base without any check, so null or a string without a trailing slash is
     * kept as given. The constants below are fixed when the class loads and do not follow this
     * value.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    /**
     * Base for almost every constant below; it ends with a slash and the paths have none in front,
     * so DEFAULT_URL + "origin/account/login" yields exactly one slash between host and path.
     */
    public static final String DEFAULT_URL = "https://www.api-host.example/";
    ///////////////////////通用//////////////////////////
    public static final String PRIVACY_POLICY = DEFAULT_URL + "common/agreement/privacy-policy";//隐私政策
    /**
     * The general group lives under the common/ prefix, unlike the account and device groups,
     * which use origin/.
     */
    public static final String GET_APP_VERSION_INFO = DEFAULT_URL + "common/version/get-xml-content";//获取最新版本信息
    public static final String UPLOAD_FEEDBACK_IMAGE = DEFAULT_URL + "common/img/set-pic";//上传反馈意见相关图片
    public static final String USER_SERVICE_AGREEMENT = DEFAULT_URL+"common/agreement/service-agreement";//用户服务协议
    public static final String CLOUD_STORAGE_AGREEMENT = DEFAULT_URL+"common/agreement/cloud-storage-agreement";//云存储服务协议
    /**
     * Built on a different host and not derived from DEFAULT_URL, so changing DEFAULT_URL leaves
     * it unchanged.
     */
    public static final String UPLOAD_AUDIO_FILE = "https://statics.files.example/common/image/upload-file";
    ///////////////////////账号相关///////////////////////
    public static final String LOGIN = DEFAULT_URL + "origin/account/login";//登录
    /**
     * The third-party sign-in endpoints sit next to LOGIN under origin/account, each with its own
     * path.
     */
    public static final String WECHAT_LOGIN = DEFAULT_URL + "origin/account/wx-login";//微信登录
    public static final String GOOGLE_LOGIN = DEFAULT_URL + "origin/account/google";//google 登录
    public static final String LINE_LOGIN = DEFAULT_URL + "origin/account/line-login";//line 登录
    public static final String LOGOUT = DEFAULT_URL+"origin/account/logout";//登出
    public static final String COOKIES = DEFAULT_URL+"origin/account/get-cookie";//获取cookie
    public static final String REGISTER_EMAIL_CODE = DEFAULT_URL + "origin/account/get-register-code";//获取注册时邮箱验证码
    /**
     * The _2 registration constants point at different paths (sign-up-check-account and
     * sign-up-confirm) from their unsuffixed twins; both pairs are kept side by side.
     */
    public static final String REGISTER_EMAIL_CODE_2 = DEFAULT_URL + "origin/account/sign-up-check-account";//获取注册时邮箱验证码
    public static final String REGISTER = DEFAULT_URL + "origin/account/register";//注册
    public static final String REGISTER_2 = DEFAULT_URL + "origin/account/sign-up-confirm";//注册
    /**
     * Host-less paths: DEFAULT_URL + REGISTER_EMAIL_CODE_PATH gives exactly REGISTER_EMAIL_CODE,
     * and the _2 path likewise matches REGISTER_EMAIL_CODE_2. The URLs are not built from these
     * paths, so editing one string does not update its partner.
     */
    public static final String REGISTER_EMAIL_CODE_PATH = "origin/account/get-register-code";
    public static final String REGISTER_EMAIL_CODE_PATH_2 = "origin/account/sign-up-check-account";
    public static final String RESET_PASSWORD_CHECK_ACCOUNT_URL=DEFAULT_URL+"origin/account/reset-password-check-account";
    public static final String RESET_PASSWORD_URL=DEFAULT_URL+"origin/account/reset-password-confirm";;//重置密码
    /**
     * Equals the part of RESET_PASSWORD_CHECK_ACCOUNT_URL after DEFAULT_URL; the two strings are
     * kept equal by hand.
     */
    public static final String RESET_PASSWORD_CHECK_ACCOUNT_PATH = "origin/account/reset-password-check-account";
    public static final String CHECK_REGISTER_EMAIL = DEFAULT_URL + "origin/account/check-username";//验证注册用户名
    public static final String RESET_DEVICE_PASSWORD = DEFAULT_URL + "origin/account/check-ciphertext";//重置设备密码
    public static final String GET_DEVICE_INFO = DEFAULT_URL + "origin/account/get-device-info-by-device-id";//获取设备信息
    public static final String SET_USER_NICK_NAME = DEFAULT_URL + "origin/user/set-nick-name";//设置用户昵称
    public static final String SET_USER_ICON = DEFAULT_URL + "origin/user/set-user-img";//设置用户头像
    /**
     * The suffix of SET_USER_ICON; it must be edited together with that constant.
     */
    public static final String SET_USER_ICON_PATH = "origin/user/set-user-img";
    public static final String REFRESH_USER_INFO = DEFAULT_URL + "origin/user/get-user-info";//刷新用户信息
    public static final String GET_USER_ICON = DEFAULT_URL + "origin/account/get-user-form-by-user-names";//通过用户名获取用户头像
    public static final String RESEND_EMAIL_CODE = DEFAULT_URL+"origin/account/send-code-again";//再次发送邮箱验证码
    public static final String CHANGE_DEVICE_PASSWORD = DEFAULT_URL + "origin/device/check-device-local-user-pwd";//重置设备本地用户密码
    public static final String CHANGE_USER_PASSWORD = DEFAULT_URL + "origin/user/set-password";//设置用户登录密码
    public static final String CHECK_DEVICE_BIND_CODE = DEFAULT_URL + "origin/account/check-device";//验证是否能绑定设备
    public static final String FORGET_PASSWORD_EMAIL_CODE = DEFAULT_URL+"origin/account/send-forget-pwd-mail";//发送忘记密码邮件
    public static final String FORGET_PASSWORD_EMAIL_CODE_2 = DEFAULT_URL+"origin/account/send-forget-pwd-mail";

    public static final String RESET_PASSWORD = DEFAULT_URL + "origin/account/reset-pwd";//修改用户密码
    public static final String CHECK_FORGET_PASSWORD_EMAIL_CODE = DEFAULT_URL+"origin/account/reset-password-check-code";//验证忘记密码邮件验证码
    /**
     * The suffix of CHECK_FORGET_PASSWORD_EMAIL_CODE; it is kept in step by hand.
     */
    public static final String CHECK_FORGET_PASSWORD_EMAIL_CODE_PATH = "origin/account/reset-password-check-code";
    public static final String DELETE_ACCOUNT = DEFAULT_URL + "origin/user/cancle-account";//注销用户账号
    public static final String SET_FCM_TOKEN= DEFAULT_URL+"origin/user/set-fcm-token";//设置用户FCM token
    ///////////////////////设备相关///////////////////////
    public static final String GET_DEVICE_GROUP = DEFAULT_URL + "origin/device-cate/get-device-cates-list";//获取设备分组列表
    /**
     * Device binding, sharing and grouping endpoints mostly split across origin/device,
     * origin/device-share and origin/device-cate.
     */
    public static final String GET_DEVICE_LIST = DEFAULT_URL + "origin/device/get-all-devices";//获取设备列表
    public static final String BIND_DEVICE = DEFAULT_URL + "origin/device/bind-device";
    public static final String BIND_SHARE_DEVICE_BY_TOKEN = DEFAULT_URL + "origin/device-share/bind-share-device-with-token";//通过token绑定分享设备
    public static final String SHARE_DEVICE_TOKEN = DEFAULT_URL + "origin/device-share/get-share-device-qr-code-token";//获取设备分享token
    public static final String GET_SHARE_DEVICE_USER_LIST = DEFAULT_URL + "origin/device-share/get-device-shared-user-list";//获取设备分享用户列表
    public static final String GET_SHARE_DEVICE_USER_SIZE = DEFAULT_URL + "origin/device-share/get-shared-user-count";//获取设备分享用户列表size
    public static final String SHARE_DEVICE_BY_ACCOUNT = DEFAULT_URL + "origin/device-share/share-device-to-friend";//设备通过账号分享
    public static final String CREATE_GROUP = DEFAULT_URL + "origin/device-cate/save-device-cate";//创建分组
    public static final String SET_DEVICE_CHANNEL_NAME = DEFAULT_URL + "origin/device/set-device-channel-name";//设置设备通道名称
    public static final String SET_DEVICE_NAME_AND_GROUP = DEFAULT_URL + "origin/device/set-device-name-and-type";//设置设备名称和分组名称
    public static final String SET_DEVICE_NAME = DEFAULT_URL + "origin/device/set-device-name";//设置设备名称
    public static final String DELETE_GROUP = DEFAULT_URL + "origin/device-cate/delete-device-cate";//删除分组
    /**
     * Although this sits in the device group, it is under common/account, and its image upload at
     * 82 shares the common/img prefix with UPLOAD_FEEDBACK_IMAGE.
     */
    public static final String APPLY_UNBIND_DEVICE = DEFAULT_URL + "common/account/apply-for-uniting-device";//申请解除绑定设备
    public static final String APPLY_UNBIND_DEVICE_IMAGE = DEFAULT_URL + "common/img/single-pic";//申请解除绑定设备的图片
    public static final String MOVE_DEVICE_GROUP = DEFAULT_URL + "origin/device/chang-device-cate";//移动设备分组
    public static final String CHANGE_GROUP_NAME = DEFAULT_URL + "origin/device-cate/update-device-cate";//修改分组名称
    public static final String DELETE_BIND_DEVICE = DEFAULT_URL + "origin/device/break-device";//解绑设备
    public static final String DELETE_SHARE_USER = DEFAULT_URL + "origin/device-share/delete-friend-shared-device";//取消分享用户
    public static final String GET_USER_INFO_WHERE_SHARE = DEFAULT_URL + "origin/device-share/get-device-shared-user-list";//获取设备被分享的用户信息

    ///////////////////////套餐相关///////////////////////
    public static final String  GET_FREE_CLOUD_PACKAGE = DEFAULT_URL+"origin/self-dev-order/use-free-cloud-storage";//获取免费云
    /**
     * Package and order endpoints share the origin/self-dev-order prefix.
     */
    public static final String CLOUD_PACKAGE_INFO = DEFAULT_URL+"origin/self-dev-order/get-package-list";//获取云存储套餐信息
    public static final String CLOUD_ORDER_LIST = DEFAULT_URL+"origin/self-dev-order/get-order-list";//获取订单列表
    public static final String CLOUD_CURRENT_PACKAGE_INFO = DEFAULT_URL+"origin/self-dev-order/get-current-order";//获取当前云存储套餐
    public static final String CREATE_WECHAT_ORDER = DEFAULT_URL+"origin/self-dev-order/pay-cloud-storage-order-by-we-chat";//创建微信云存储订单
    ///////////////////////云存储相关///////////////////////
    public static final String GET_CLOUD_RECORD_LIST = DEFAULT_URL+"origin/order/order-list";//获取云存储订单列表
    public static final String GET_FREE_CLOUD = DEFAULT_URL+"origin/order/using-the-gift-for-device-from-us";//领取免费云存储
    ///////////////////////消息相关///////////////////////
    public static final String QUERY_MESSAGE_LIST = DEFAULT_URL+"origin/device/get-alarm-message-device-list-by-user-id-or-type";//获取消息列表
    public static final String SET_MESSAGE_READ_STATUS = DEFAULT_URL+"origin/device-alarm/set-alarm-is-read";//设置消息的已读状态
    public static final String GET_EVENT_MESSAGE_CONTENT = DEFAULT_URL+"origin/device/check-device-alarm-message-by-id";//获取消息内容
    ///////////////////////意见反馈相关///////////////////////
    public static final String SET_FEEDBACK_CONTENT = DEFAULT_URL+"origin/user/feedback-message";//提交用户意见反馈
    public static final String GET_FEEDBACK_LIST = DEFAULT_URL+"origin/user/get-feedback-message";//获取用户反馈列表
    ///////////////////////云存储相关///////////////////////
    public static final String GET_CLOUD_DEVICE_PAGE_INFO=DEFAULT_URL+"as/order/getBitDogOrderType";//云存储购买界面
    public static final String GET_CLOUD_DEVICE_LIST=DEFAULT_URL+"as/device/getAllDevicesHadTurnOnCloudStorageForAllType";//查询已开启云存储设备列表
    public static final String GET_CLOUD_VIDEO_LIST=DEFAULT_URL+"as/device/getDeviceCloudStorageVideoList";//获取设备云存储视频列表
    public static final String DELETE_CLOUD_VIDEO_URL = DEFAULT_URL+"origin/self-dev-storage/del-alarm";//删除云存储录像
    public static final String DELETE_MESSAGE = DEFAULT_URL+"as/device/deleteAlarmMessage";//删除消息列表
    /**
     * Replay URL, replay list and per-month date lookup all share origin/self-dev-storage with the
     * delete call at 109.
     */
    public static final String CLOUD_VIDEO_URL = DEFAULT_URL+"origin/self-dev-storage/get-cloud-replay-url";//获取云存储录像的url
    public static final String QUERY_CLOUD_VIDEO_LIST = DEFAULT_URL+"origin/self-dev-storage/get-cloud-replay-list";//查询云存储录像列表
    public static final String QUERY_CLOUD_VIDEO_DATE_IN_MONTH = DEFAULT_URL+"origin/self-dev-storage/get-exist-date";//查询某个月有云存储录像的日期
    /**
     * Alarm details, media URLs, list and read status under origin/self-dev-alarm.
     */
    public static final String  GET_MSG_INFO_URL= DEFAULT_URL+"origin/self-dev-alarm/get-alarm-info"; //获取消息详情
    public static final String  GET_MSG_URL_LIST= DEFAULT_URL+"origin/self-dev-alarm/get-alarm-url"; //获取消息url
    public static final String  QUERY_MSG_LIST= DEFAULT_URL+"origin/self-dev-alarm/get-alarm-list";  //获取消息列表
    public static final String  SET_MSG_STATUS_URL= DEFAULT_URL+"origin/self-dev-alarm/set-alarm-is-read"; //设置消息已读
}
