/*
 * Stand-in of the vendor cloud, the server behind BtvApiService and OwnOkHttpClientIml. A small HTTP
 * server on 127.0.0.1 that reads the JSON envelope the app sends ({"requestNo",...,"param":{...}},
 * session in the Cookie header as PHPSESSID) and answers {"code","data","msg"} from what it holds:
 * accounts (register with an e-mailed code, log in, log out, reset a forgotten password), the
 * user's data, bound devices and groups (seeded from stubs/data/devices.json, the devices the
 * device stand-in simulates), alarm messages with their pictures, cloud packages and orders.
 * Code 15 means the session has expired. An order is never paid.
 *
 * start() runs it once per JVM and points the app at it (system property ibpct.cloud.url).
 * E-mailed codes are kept in lastCode(email) and written to target/cloud-mail/<email>.txt.
 */
package com.taltator.ibpct.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CloudServer {
    /** The setting the app reads for the one base URL of the vendor cloud. */
    public static final String URL_PROPERTY = "ibpct.cloud.url";
    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_SESSION_EXPIRED = 15;
    private static final double CNY_PER_USD = 7.0;
    private static final long SESSION_LIFE_MS = Long.getLong("ibpct.cloud.session.minutes", 120L) * 60_000L;

    private static CloudServer instance;

    private final HttpServer server;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final File mailDir;
    private long nextId = 1000;

    private static class Account {
        String userId;
        String email;
        String password;
        String country;
        String nickName = "";
        String imgUrl;
        final List<JsonObject> devices = new ArrayList<>();
        final List<JsonObject> groups = new ArrayList<>();
        final List<JsonObject> alarms = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
        /** The shares this account made: device_id, user_name (the friend), channel (the list shared). */
        final List<JsonObject> shares = new ArrayList<>();
    }

    private static class Session {
        String cookie;
        String email;
        String userId;
        long lastUse;
        // A registration or a password reset waiting for its e-mailed code.
        String pendingEmail;
        String pendingPassword;
        String pendingCountry;
        String token;
        boolean codeChecked;
    }

    /**
     * Starts the server once (port from ibpct.cloud.port, else a free one), sets ibpct.cloud.url
     * to it and returns the port.
     */
    public static synchronized int start() {
        if (instance == null) {
            try {
                instance = new CloudServer(Integer.getInteger("ibpct.cloud.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException("cloud stand-in cannot start", e);
            }
        }
        int port = instance.server.getAddress().getPort();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        return port;
    }

    /** The last code mailed to this address, or null. */
    public static synchronized String lastCode(String email) {
        return instance == null ? null : instance.mailbox.get(email);
    }

    /** Lets every session run out, as a long pause would. */
    public static synchronized void expireSessions() {
        if (instance != null) {
            for (Session session : instance.sessions.values()) {
                session.lastUse = 0;
            }
        }
    }

    private CloudServer(int port) throws IOException {
        File dataFile = new File(System.getProperty("ibpct.cloud.data", "stubs/data/devices.json"));
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        mailDir = new File(System.getProperty("ibpct.cloud.mail.dir", "target/cloud-mail"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/stub/media/")) {
                sendMedia(exchange, path.substring("/stub/media/".length()));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/firmware/") && path.endsWith("/updateinfo.txt")) {
                // The update description beside a model's online update: /firmware/<model>/updateinfo.txt.
                String model = path.substring("/firmware/".length(), path.length() - "/updateinfo.txt".length());
                for (JsonElement device : seed.getAsJsonArray("devices")) {
                    if (str(device.getAsJsonObject(), "device_model").equals(model)) {
                        String info = "MODEL:" + model + "\r\nVER:" + str(device.getAsJsonObject(), "firmware_latest") + "\r\n";
                        send(exchange, 200, "text/plain; charset=utf-8", info.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                // The agreement, FAQ and PayPal pages the app opens in a web view.
                String page = "<html><body><h3>" + path + "</h3><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/")) {
                JsonObject answer;
                synchronized (CloudServer.class) {
                    answer = upload(path.replaceFirst("^/+", ""), sessionCookie(exchange.getRequestHeaders().get("Cookie")),
                            firstPart(readAll(exchange), contentType.substring(contentType.indexOf("boundary=") + 9)));
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            JsonObject param = new JsonObject();
            if (!body.isEmpty()) {
                JsonElement envelope = JsonParser.parseString(body);
                JsonElement p = envelope.isJsonObject() ? envelope.getAsJsonObject().get("param") : null;
                if (p != null && p.isJsonObject()) {
                    param = p.getAsJsonObject();
                }
            }
            String cookie = sessionCookie(exchange.getRequestHeaders().get("Cookie"));
            JsonObject answer;
            synchronized (CloudServer.class) {
                answer = answer(path.replaceFirst("^/+", ""), param, cookie);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, JsonObject p, String cookie) {
        switch (path) {
            case "origin/account/check-username":
                return accounts.containsKey(str(p, "user_name")) ? fail("user exists") : ok("");
            case "origin/account/get-register-code":
            case "origin/account/sign-up-check-account":
                return signUpCheck(p);
            case "origin/account/send-code-again":
                return sendCodeAgain(cookie);
            case "origin/account/sign-up-confirm":
                return signUpConfirm(p, cookie);
            case "origin/account/register":
                return register(p);
            case "origin/account/login":
                return login(p);
            case "origin/account/wx-login":
            case "origin/account/google":
            case "origin/account/line-login":
                return fail("this sign-in is not offered here");
            case "origin/account/logout":
                sessions.remove(cookie);
                return ok("");
            case "origin/account/reset-password-check-account":
            case "origin/account/send-forget-pwd-mail":
                return resetCheckAccount(p);
            case "origin/account/reset-password-check-code":
                return resetCheckCode(p, cookie);
            case "origin/account/reset-password-confirm":
            case "origin/account/reset-pwd":
                return resetConfirm(p, cookie);
            case "common/agreement/privacy-policy":
            case "common/agreement/service-agreement":
            case "common/agreement/cloud-storage-agreement":
                return ok("<html><body><h3>" + path.substring(path.lastIndexOf('/') + 1) + "</h3></body></html>");
            default:
                break;
        }
        Session session = sessions.get(cookie);
        if (session == null || session.userId == null || System.currentTimeMillis() - session.lastUse > SESSION_LIFE_MS) {
            return result(CODE_SESSION_EXPIRED, null, "session expired");
        }
        session.lastUse = System.currentTimeMillis();
        Account account = accounts.get(session.email);
        if (account == null) {
            return result(CODE_SESSION_EXPIRED, null, "session expired");
        }
        return userAnswer(path, p, account, session);
    }

    private JsonObject userAnswer(String path, JsonObject p, Account account, Session session) {
        switch (path) {
            case "origin/user/get-user-info":
                return ok(userInfo(account, session.cookie));
            case "origin/user/set-nick-name":
                account.nickName = str(p, "nickname");
                return ok("");
            case "origin/user/set-password":
                if (!account.password.equals(str(p, "old_pwd"))) {
                    return fail("wrong password");
                }
                account.password = str(p, "new_pwd");
                return ok("");
            case "origin/user/cancle-account":
                accounts.remove(account.email);
                sessions.values().removeIf(s -> account.email.equals(s.email));
                return ok("");
            case "origin/device/get-all-devices": {
                long now = System.currentTimeMillis() / 1000;
                JsonArray list = new JsonArray();
                for (JsonObject device : account.devices) {
                    // 1 while a cloud package is in service on the device.
                    int cloudStatus = 0;
                    for (JsonObject order : account.orders) {
                        if (str(order, "device_id").equals(str(device, "device_id")) && order.get("status").getAsInt() == 1
                                && order.get("end_time").getAsLong() > now) {
                            cloudStatus = 1;
                        }
                    }
                    device.addProperty("self_cloud_status", cloudStatus);
                    // Each channel's own: 1 while a package is in service on it.
                    for (JsonElement channel : device.getAsJsonArray("channel_list")) {
                        JsonObject channelObject = channel.getAsJsonObject();
                        int channelStatus = 0;
                        for (JsonObject order : account.orders) {
                            if (str(order, "device_id").equals(str(device, "device_id")) && order.get("channel").getAsInt() == intOf(channelObject, "channel")
                                    && order.get("status").getAsInt() == 1 && order.get("end_time").getAsLong() > now) {
                                channelStatus = 1;
                            }
                        }
                        channelObject.addProperty("use_new_cs", channelStatus);
                    }
                    list.add(device);
                }
                return ok(list);
            }
            case "origin/device-cate/get-device-cates-list": {
                JsonArray list = new JsonArray();
                for (JsonObject group : account.groups) {
                    JsonObject item = group.deepCopy();
                    int total = 0;
                    int online = 0;
                    for (JsonObject device : account.devices) {
                        if (device.get("cate_id").getAsLong() == group.get("cate_id").getAsLong()) {
                            total++;
                            online += "1".equals(str(device, "device_status")) ? 1 : 0;
                        }
                    }
                    item.addProperty("device_total", total);
                    item.addProperty("device_online", online);
                    list.add(item);
                }
                return ok(list);
            }
            case "origin/device-cate/save-device-cate": {
                JsonObject group = new JsonObject();
                group.addProperty("cate_id", nextId++);
                group.addProperty("cate_name", str(p, "cat_name"));
                account.groups.add(group);
                return ok("");
            }
            case "origin/device-cate/update-device-cate": {
                JsonObject group = group(account, str(p, "cate_id"));
                if (group == null) {
                    return fail("no such group");
                }
                group.addProperty("cate_name", str(p, "cate_name"));
                return ok("");
            }
            case "origin/device-cate/delete-device-cate": {
                JsonObject group = group(account, str(p, "cate_id"));
                if (group == null) {
                    return fail("no such group");
                }
                account.groups.remove(group);
                for (JsonObject device : account.devices) {
                    if (str(device, "cate_id").equals(str(group, "cate_id"))) {
                        setCate(device, 0);
                    }
                }
                return ok("");
            }
            case "origin/device/chang-device-cate":
            case "origin/device/set-device-name":
            case "origin/device/set-device-name-and-type":
            case "origin/device/set-device-channel-name":
            case "origin/device/check-device-local-user-pwd":
            case "origin/device/break-device":
                return changeDevice(path, p, account);
            case "origin/account/check-device": {
                JsonObject seedDevice = seedDevice(str(p, "device_id"));
                return seedDevice == null ? fail("unknown device") : ok(device(account, str(p, "device_id")) == null);
            }
            case "origin/device/bind-device":
                return bindDevice(p, account);
            case "origin/account/get-device-info-by-device-id": {
                JsonObject seedDevice = seedDevice(str(p, "device_id"));
                if (seedDevice == null) {
                    return fail("unknown device");
                }
                JsonObject info = new JsonObject();
                info.addProperty("device_id", str(seedDevice, "device_id"));
                info.addProperty("device_name", str(seedDevice, "device_name"));
                info.addProperty("is_ipc", "IPC".equals(str(seedDevice, "type")) ? 1 : 0);
                info.addProperty("is_bind", device(account, str(p, "device_id")) != null ? 1 : 0);
                return ok(info);
            }
            case "origin/device-share/share-device-to-friend": {
                JsonObject device = device(account, str(p, "device_id"));
                Account friend = accounts.get(str(p, "user_name"));
                if (device == null) {
                    return fail("device is not bound");
                }
                if (friend == null || friend == account) {
                    return fail("account does not exist");
                }
                // The share is kept (a new one to the same friend replaces it). The friend sees the
                // device in the shared group (1) with the shared channels only, in place of its own.
                JsonArray channels = p.has("channel") ? p.getAsJsonArray("channel") : new JsonArray();
                account.shares.removeIf(share -> str(share, "device_id").equals(str(p, "device_id")) && str(share, "user_name").equals(friend.email));
                JsonObject share = new JsonObject();
                share.addProperty("device_id", str(p, "device_id"));
                share.addProperty("user_name", friend.email);
                share.add("channel", channels);
                account.shares.add(share);
                JsonObject shared = device.deepCopy();
                setCate(shared, 1);
                shared.getAsJsonArray("channel_list").asList().removeIf(channel -> !channels.contains(channel.getAsJsonObject().get("channel")));
                friend.devices.removeIf(other -> str(other, "device_id").equals(str(p, "device_id")));
                friend.devices.add(shared);
                if (group(friend, "1") == null) {
                    JsonObject group = new JsonObject();
                    group.addProperty("cate_id", 1);
                    group.addProperty("cate_name", "Shared with me");
                    friend.groups.add(group);
                }
                return ok("");
            }
            case "origin/device-share/get-shared-user-count": {
                JsonObject size = new JsonObject();
                size.addProperty("device_id", str(p, "device_id"));
                size.addProperty("count", sharedUsers(account, str(p, "device_id")).size());
                return ok(size);
            }
            case "origin/device-share/delete-friend-shared-device": {
                if (device(account, str(p, "device_id")) == null) {
                    return fail("device is not bound");
                }
                for (JsonElement userName : p.has("user_names") ? p.getAsJsonArray("user_names") : new JsonArray()) {
                    Account friend = accounts.get(userName.getAsString());
                    account.shares.removeIf(share -> str(share, "device_id").equals(str(p, "device_id")) && str(share, "user_name").equals(userName.getAsString()));
                    if (friend != null && friend != account) {
                        friend.devices.removeIf(device -> str(device, "device_id").equals(str(p, "device_id")));
                    }
                }
                return ok("");
            }
            case "origin/user/feedback-message": {
                if (str(p, "content").isEmpty()) {
                    return fail("content is empty");
                }
                JsonObject feedback = p.deepCopy();
                feedback.addProperty("create_time", System.currentTimeMillis() / 1000);
                account.feedback.add(feedback);
                return ok("");
            }
            case "origin/user/get-feedback-message": {
                JsonArray list = new JsonArray();
                for (JsonObject feedback : account.feedback) {
                    list.add(feedback);
                }
                return ok(list);
            }
            case "common/account/apply-for-uniting-device":
                if (seedDevice(str(p, "device_id")) == null) {
                    return fail("unknown device");
                }
                return str(p, "email").isEmpty() ? fail("e-mail is empty") : ok("");
            case "origin/account/check-ciphertext": {
                // The ciphertext a device shows names the device; the answer is a password valid today.
                JsonObject seedDevice = seedDevice(str(p, "ciphertext").trim().toUpperCase());
                if (seedDevice == null) {
                    return fail("invalid ciphertext");
                }
                String day = String.valueOf(System.currentTimeMillis() / 86_400_000L);
                return ok(Integer.toHexString((str(seedDevice, "device_id") + day).hashCode()));
            }
            case "origin/self-dev-alarm/get-alarm-list":
                return alarmList(p, account);
            case "origin/self-dev-alarm/get-alarm-info": {
                JsonObject alarm = alarm(account, str(p, "am_id"));
                return alarm == null ? fail("no such message") : ok(alarm);
            }
            case "origin/self-dev-alarm/get-alarm-url": {
                JsonObject alarm = alarm(account, str(p, "am_id"));
                if (alarm == null) {
                    return fail("no such message");
                }
                return ok(alarm.get("have_videotape").getAsInt() == 1 ? baseUrl() + "stub/media/" + str(alarm, "am_id") + ".m3u8" : "");
            }
            case "origin/self-dev-alarm/set-alarm-is-read":
                for (JsonObject alarm : alarms(account, p)) {
                    alarm.addProperty("is_read", 1);
                }
                return ok("");
            case "origin/self-dev-storage/del-alarm":
            case "as/device/deleteAlarmMessage":
                account.alarms.removeAll(alarms(account, p));
                return ok("");
            case "origin/self-dev-order/get-package-list":
                return ok(packageList(account, str(p, "device_id"), intOf(p, "channel")).toString());
            case "origin/self-dev-order/get-current-order":
                return currentOrder(account, str(p, "device_id"), intOf(p, "channel"));
            case "origin/self-dev-order/get-order-list": {
                JsonArray list = new JsonArray();
                for (JsonObject order : account.orders) {
                    if (str(order, "device_id").equals(str(p, "device_id")) && order.get("channel").getAsInt() == intOf(p, "channel")) {
                        list.add(order);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return ok(data);
            }
            case "origin/self-dev-order/use-free-cloud-storage":
            case "origin/order/using-the-gift-for-device-from-us":
                return useFree(account, str(p, "device_id"), intOf(p, "channel"));
            case "origin/device-share/get-device-shared-user-list":
                return ok(sharedUsers(account, str(p, "device_id")));
            case "origin/self-dev-order/pay-cloud-storage-order-by-we-chat":
                return createOrder(account, p);
            case "as/order/getBitDogOrderType":
                return ok(orderTypes(account, str(p, "device_id"), intOf(p, "channel")).toString());
            case "origin/order/order-list":
                return ok(goodsRecords(account, str(p, "device_id"), intOf(p, "channel")));
            case "origin/self-dev-storage/get-cloud-replay-list":
                return cloudReplays(account, p);
            default:
                return result(404, null, "unknown path " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject signUpCheck(JsonObject p) {
        String email = p.has("user_name") ? str(p, "user_name") : str(p, "username");
        if (email.isEmpty()) {
            return fail("account is empty");
        }
        if (accounts.containsKey(email)) {
            return fail("user exists");
        }
        Session session = newSession(null);
        session.pendingEmail = email;
        session.pendingPassword = str(p, "password");
        session.pendingCountry = str(p, "country");
        mail(email);
        JsonObject data = new JsonObject();
        data.addProperty("cookie", session.cookie);
        data.addProperty("token", session.token);
        return ok(data);
    }

    private JsonObject sendCodeAgain(String cookie) {
        Session session = sessions.get(cookie);
        if (session == null || session.pendingEmail == null) {
            return fail("nothing to resend");
        }
        mail(session.pendingEmail);
        JsonObject data = new JsonObject();
        data.addProperty("cookie", session.cookie);
        data.addProperty("token", session.token);
        return ok(data);
    }

    private JsonObject signUpConfirm(JsonObject p, String cookie) {
        Session session = sessionByToken(str(p, "token"), cookie);
        if (session == null || session.pendingEmail == null || session.pendingPassword == null) {
            return fail("please ask for a code first");
        }
        return createAccount(session.pendingEmail, session.pendingPassword, session.pendingCountry, str(p, "captcha"));
    }

    private JsonObject register(JsonObject p) {
        return createAccount(str(p, "user_name"), str(p, "password"), str(p, "country"), str(p, "captcha"));
    }

    private JsonObject createAccount(String email, String password, String country, String code) {
        if (email.isEmpty() || password.isEmpty()) {
            return fail("account or password is empty");
        }
        if (accounts.containsKey(email)) {
            return fail("user exists");
        }
        if (code.isEmpty() || !code.equals(mailbox.get(email))) {
            return fail("wrong verification code");
        }
        mailbox.remove(email);
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.email = email;
        account.password = password;
        account.country = country;
        for (JsonElement group : seed.getAsJsonArray("groups")) {
            account.groups.add(group.getAsJsonObject().deepCopy());
        }
        // Every new account gets the simulated devices bound, with their recent alarms.
        for (JsonElement device : seed.getAsJsonArray("devices")) {
            account.devices.add(wireDevice(device.getAsJsonObject()));
        }
        // minutes_ago counts back from the start of the process, as the simulated devices record them.
        long started = ManagementFactory.getRuntimeMXBean().getStartTime() / 1000;
        for (JsonElement element : seed.getAsJsonArray("alarms")) {
            JsonObject alarm = element.getAsJsonObject();
            JsonObject device = device(account, str(alarm, "device_id"));
            String amId = String.valueOf(nextId++);
            JsonObject item = new JsonObject();
            item.addProperty("am_id", Long.parseLong(amId));
            item.addProperty("device_id", str(alarm, "device_id"));
            item.addProperty("device_name", str(device, "device_name"));
            item.addProperty("device_model", str(device, "device_model"));
            item.addProperty("channel", str(alarm, "channel"));
            item.addProperty("type", alarm.get("type").getAsInt());
            item.addProperty("type_name", str(alarm, "type_name"));
            item.addProperty("event_id", "ev" + amId);
            item.addProperty("alarm_time", started - alarm.get("minutes_ago").getAsLong() * 60);
            item.addProperty("is_read", 0);
            item.addProperty("is_master", 1);
            item.addProperty("have_videotape", alarm.get("video").getAsInt());
            item.addProperty("pic", baseUrl() + "stub/media/" + amId + ".jpg");
            account.alarms.add(item);
        }
        accounts.put(email, account);
        return ok("");
    }

    private JsonObject login(JsonObject p) {
        Account account = accounts.get(str(p, "user_name"));
        if (account == null) {
            return fail("account does not exist");
        }
        if (!account.password.equals(str(p, "password"))) {
            return fail("wrong password");
        }
        Session session = newSession(account);
        return ok(userInfo(account, session.cookie));
    }

    private JsonObject resetCheckAccount(JsonObject p) {
        String email = p.has("user_name") ? str(p, "user_name") : str(p, "username");
        if (!accounts.containsKey(email)) {
            return fail("account does not exist");
        }
        Session session = newSession(null);
        session.pendingEmail = email;
        mail(email);
        JsonObject data = new JsonObject();
        data.addProperty("cookie", session.cookie);
        data.addProperty("token", session.token);
        data.addProperty("session_id", session.token);
        data.addProperty("email_addr", email);
        return ok(data);
    }

    private JsonObject resetCheckCode(JsonObject p, String cookie) {
        Session session = sessionByToken(str(p, "token"), cookie);
        if (session == null || session.pendingEmail == null) {
            return fail("please ask for a code first");
        }
        if (!str(p, "captcha").equals(mailbox.get(session.pendingEmail))) {
            return fail("wrong verification code");
        }
        session.codeChecked = true;
        JsonObject data = new JsonObject();
        data.addProperty("token", session.token);
        data.addProperty("email_addr", session.pendingEmail);
        return ok(data);
    }

    private JsonObject resetConfirm(JsonObject p, String cookie) {
        Session session = sessionByToken(p.has("session_id") ? str(p, "session_id") : str(p, "token"), cookie);
        if (session == null || session.pendingEmail == null || !session.pendingEmail.equals(str(p, "user_name"))) {
            return fail("please ask for a code first");
        }
        if (p.has("code") && str(p, "code").equals(mailbox.get(session.pendingEmail))) {
            session.codeChecked = true;
        }
        if (!session.codeChecked) {
            return fail("wrong verification code");
        }
        if (str(p, "password").isEmpty()) {
            return fail("password is empty");
        }
        accounts.get(session.pendingEmail).password = str(p, "password");
        mailbox.remove(session.pendingEmail);
        sessions.remove(session.cookie);
        return ok("");
    }

    private JsonObject userInfo(Account account, String cookie) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", account.userId);
        info.addProperty("user_name", account.email);
        info.addProperty("email_addr", account.email);
        info.addProperty("nick_name", account.nickName);
        info.addProperty("country", account.country);
        info.addProperty("user_img_url", account.imgUrl != null ? account.imgUrl : baseUrl() + "stub/media/user" + account.userId + ".jpg");
        info.addProperty("cookie", cookie);
        info.addProperty("btv_host", "");
        info.addProperty("ali_host", "");
        return info;
    }

    private Session newSession(Account account) {
        Session session = new Session();
        session.cookie = UUID.randomUUID().toString().replace("-", "");
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.lastUse = System.currentTimeMillis();
        if (account != null) {
            session.email = account.email;
            session.userId = account.userId;
        }
        sessions.put(session.cookie, session);
        return session;
    }

    private Session sessionByToken(String token, String cookie) {
        for (Session session : sessions.values()) {
            if (!token.isEmpty() && token.equals(session.token)) {
                return session;
            }
        }
        return sessions.get(cookie);
    }

    private void mail(String email) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        mailbox.put(email, code);
        try {
            mailDir.mkdirs();
            Files.write(new File(mailDir, email + ".txt").toPath(), code.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("cloud stand-in: cannot write the mail of " + email + ": " + e);
        }
    }

    // ---------------------------------------------------------------- devices

    private JsonObject wireDevice(JsonObject seedDevice) {
        JsonObject device = new JsonObject();
        boolean ipc = "IPC".equals(str(seedDevice, "type"));
        device.addProperty("device_id", str(seedDevice, "device_id"));
        device.addProperty("device_name", str(seedDevice, "device_name"));
        device.addProperty("device_model", str(seedDevice, "device_model"));
        device.addProperty("cate_id", seedDevice.get("cate_id").getAsLong());
        device.addProperty("device_status", "1");
        device.addProperty("is_ipc", ipc ? 1 : 0);
        device.addProperty("dev_type", ipc ? 1 : "WIFI_NVR".equals(str(seedDevice, "type")) ? 2 : 3);
        device.addProperty("local_user", str(seedDevice, "local_user"));
        device.addProperty("password", str(seedDevice, "local_pwd"));
        device.addProperty("support_self_cloud", seedDevice.get("support_self_cloud").getAsInt());
        device.addProperty("self_cloud_status", 0);
        JsonArray channels = new JsonArray();
        int count = seedDevice.get("channels").getAsInt();
        for (int ch = 1; ch <= count; ch++) {
            JsonObject channel = new JsonObject();
            channel.addProperty("cate_id", seedDevice.get("cate_id").getAsLong());
            channel.addProperty("channel", ch);
            channel.addProperty("channel_name", ipc ? str(seedDevice, "device_name") : "CH" + ch);
            channel.addProperty("channel_status", "1");
            channel.addProperty("order_num", 0);
            channel.addProperty("use_new_cs", 0);
            channels.add(channel);
        }
        device.add("channel_list", channels);
        // What the simulated device can do (its capability in the data): talk on the device and each
        // channel, manual alarm, image settings and PTZ on each channel. Channels count from 0.
        JsonObject can = seedDevice.getAsJsonObject("capability");
        JsonObject capability = new JsonObject();
        capability.addProperty("deviceIntercomEnable", intOf(can, "talk"));
        device.add("device_capability", capability);
        JsonArray channelCapabilities = new JsonArray();
        for (int ch = 0; ch < count; ch++) {
            JsonObject channelCapability = new JsonObject();
            channelCapability.addProperty("chitc", intOf(can, "talk"));
            channelCapability.addProperty("ma", intOf(can, "alarm"));
            channelCapability.addProperty("imgcfg", intOf(can, "image"));
            channelCapability.addProperty("ptz", intOf(can, "ptz"));
            channelCapability.addProperty("ch", ch);
            channelCapabilities.add(channelCapability);
        }
        device.add("channel_capability", channelCapabilities);
        return device;
    }

    private JsonObject changeDevice(String path, JsonObject p, Account account) {
        JsonObject device = device(account, str(p, "device_id"));
        if (device == null) {
            return fail("device is not bound");
        }
        switch (path) {
            case "origin/device/chang-device-cate":
                if (intOf(p, "cate_id") != 0 && group(account, str(p, "cate_id")) == null) {
                    return fail("no such group");
                }
                setCate(device, intOf(p, "cate_id"));
                break;
            case "origin/device/set-device-name-and-type":
                setCate(device, intOf(p, "cate_id"));
                device.addProperty("device_name", str(p, "device_name"));
                break;
            case "origin/device/set-device-name":
                device.addProperty("device_name", str(p, "device_name"));
                break;
            case "origin/device/set-device-channel-name":
                for (JsonElement channel : device.getAsJsonArray("channel_list")) {
                    if (channel.getAsJsonObject().get("channel").getAsInt() == intOf(p, "channel")) {
                        channel.getAsJsonObject().addProperty("channel_name", str(p, "channel_name"));
                    }
                }
                break;
            case "origin/device/check-device-local-user-pwd":
                device.addProperty("local_user", str(p, "local_user"));
                device.addProperty("password", str(p, "local_pwd"));
                break;
            default:
                account.devices.remove(device);
                account.alarms.removeIf(alarm -> str(alarm, "device_id").equals(str(p, "device_id")));
                break;
        }
        return ok("");
    }

    private JsonObject bindDevice(JsonObject p, Account account) {
        JsonObject seedDevice = seedDevice(str(p, "device_id"));
        if (seedDevice == null) {
            return fail("unknown device");
        }
        if (device(account, str(p, "device_id")) != null) {
            return fail("device is already bound");
        }
        if (!str(seedDevice, "local_pwd").equals(str(p, "local_pwd"))) {
            return fail("wrong device password");
        }
        JsonObject device = wireDevice(seedDevice);
        if (!str(p, "device_name").isEmpty()) {
            device.addProperty("device_name", str(p, "device_name"));
        }
        setCate(device, intOf(p, "cate_id"));
        account.devices.add(device);
        return ok("");
    }

    /** The accounts this account has shared the device with. */
    private JsonArray sharedUsers(Account account, String deviceId) {
        JsonArray list = new JsonArray();
        for (JsonObject share : account.shares) {
            Account friend = accounts.get(str(share, "user_name"));
            if (str(share, "device_id").equals(deviceId) && friend != null) {
                JsonObject user = new JsonObject();
                user.addProperty("device_id", deviceId);
                user.addProperty("user_id", friend.userId);
                user.addProperty("user_name", friend.email);
                list.add(user);
            }
        }
        return list;
    }

    private void setCate(JsonObject device, long cateId) {
        device.addProperty("cate_id", cateId);
        for (JsonElement channel : device.getAsJsonArray("channel_list")) {
            channel.getAsJsonObject().addProperty("cate_id", cateId);
        }
    }

    private JsonObject seedDevice(String deviceId) {
        for (JsonElement device : seed.getAsJsonArray("devices")) {
            if (str(device.getAsJsonObject(), "device_id").equals(deviceId)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject device(Account account, String deviceId) {
        for (JsonObject device : account.devices) {
            if (str(device, "device_id").equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    private JsonObject group(Account account, String cateId) {
        for (JsonObject group : account.groups) {
            if (str(group, "cate_id").equals(cateId)) {
                return group;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- messages

    /** SelfMessageRequestBody: type_list, is_read (-1 all), device_list, begin_time_list (days), page (from 1), page_count. */
    private JsonObject alarmList(JsonObject p, Account account) {
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject alarm : account.alarms) {
            if (p.has("type_list") && p.get("type_list").isJsonArray() && p.getAsJsonArray("type_list").size() > 0
                    && !p.getAsJsonArray("type_list").contains(alarm.get("type"))) {
                continue;
            }
            int isRead = p.has("is_read") ? p.get("is_read").getAsInt() : -1;
            if (isRead >= 0 && alarm.get("is_read").getAsInt() != isRead) {
                continue;
            }
            if (p.has("device_list") && p.get("device_list").isJsonArray() && p.getAsJsonArray("device_list").size() > 0) {
                boolean found = false;
                for (JsonElement element : p.getAsJsonArray("device_list")) {
                    JsonObject wanted = element.getAsJsonObject();
                    found |= str(wanted, "device_id").equals(str(alarm, "device_id"))
                            && (!wanted.has("channel") || wanted.getAsJsonArray("channel").contains(JsonParser.parseString(str(alarm, "channel"))));
                }
                if (!found) {
                    continue;
                }
            }
            if (p.has("begin_time_list") && p.get("begin_time_list").isJsonArray() && p.getAsJsonArray("begin_time_list").size() > 0) {
                boolean found = false;
                long time = alarm.get("alarm_time").getAsLong();
                for (JsonElement day : p.getAsJsonArray("begin_time_list")) {
                    found |= time >= day.getAsLong() && time < day.getAsLong() + 86400;
                }
                if (!found) {
                    continue;
                }
            }
            matched.add(alarm);
        }
        matched.sort((a, b) -> Long.compare(b.get("alarm_time").getAsLong(), a.get("alarm_time").getAsLong()));
        int page = Math.max(1, p.has("page") ? p.get("page").getAsInt() : 1);
        int count = p.has("page_count") && p.get("page_count").getAsInt() > 0 ? p.get("page_count").getAsInt() : 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(matched.size(), page * count); i++) {
            list.add(matched.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("total", matched.size());
        data.add("list", list);
        return ok(data);
    }

    private JsonObject alarm(Account account, String amId) {
        for (JsonObject alarm : account.alarms) {
            if (str(alarm, "am_id").equals(amId)) {
                return alarm;
            }
        }
        return null;
    }

    /** The messages a read/delete body names (am_id or am_ids, a list or one value); all of them when it names none. */
    private List<JsonObject> alarms(Account account, JsonObject p) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : p.entrySet()) {
            if (entry.getKey().startsWith("am_id")) {
                if (entry.getValue().isJsonArray()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) {
                        ids.add(id.getAsString());
                    }
                } else {
                    ids.add(entry.getValue().getAsString());
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject alarm : account.alarms) {
            if (ids.isEmpty() || ids.contains(str(alarm, "am_id"))) {
                found.add(alarm);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- packages and orders

    /** The packages as the purchase page reads them: [{version_id, version_name, data:[{title, list:[...]}]}]. */
    private JsonArray packageList(Account account, String deviceId, int channel) {
        JsonArray versions = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("packages")) {
            JsonObject version = element.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement itemElement : version.getAsJsonArray("items")) {
                JsonObject seedItem = itemElement.getAsJsonObject();
                boolean free = seedItem.get("free").getAsBoolean();
                if (free && freeUsed(account, deviceId, channel)) {
                    continue;
                }
                JsonObject price = new JsonObject();
                price.addProperty("original_price", str(seedItem, "price"));
                price.addProperty("discount_price", str(seedItem, "price"));
                price.addProperty("is_discount", false);
                price.addProperty("currency", 1);
                JsonObject item = new JsonObject();
                item.addProperty("csp_id", str(seedItem, "csp_id"));
                item.addProperty("name", str(seedItem, "name"));
                item.add("price", price);
                item.addProperty("free", free);
                item.addProperty("label", free ? "free" : "");
                item.addProperty("service_cycle", seedItem.get("service_cycle").getAsInt());
                items.add(item);
            }
            JsonObject menu = new JsonObject();
            menu.addProperty("title", str(version, "title"));
            menu.addProperty("sub_title", "");
            menu.add("list", items);
            JsonArray data = new JsonArray();
            data.add(menu);
            JsonObject out = new JsonObject();
            out.addProperty("version_id", str(version, "version_id"));
            out.addProperty("version_name", str(version, "version_name"));
            out.add("data", data);
            versions.add(out);
        }
        return versions;
    }

    /**
     * The packages as the older goods page reads them: {isActive, endTime, presentOrder,
     * orderTypeList:[{list:{USD:[...], CNY:[...]}}]}; the first version's goods are motion
     * recording (pfc_id 1), the others all-day recording.
     */
    private JsonObject orderTypes(Account account, String deviceId, int channel) {
        JsonObject page = new JsonObject();
        long endTime = 0;
        String presentOrder = "";
        for (JsonObject order : account.orders) {
            if (str(order, "device_id").equals(deviceId) && order.get("channel").getAsInt() == channel
                    && order.get("status").getAsInt() == 1 && order.get("end_time").getAsLong() > endTime) {
                endTime = order.get("end_time").getAsLong();
                presentOrder = str(order, "package_name");
            }
        }
        page.addProperty("isActive", endTime > 0 ? 1 : 0);
        page.addProperty("endTime", endTime);
        page.addProperty("presentOrder", presentOrder);
        JsonArray orderTypeList = new JsonArray();
        for (JsonElement element : packageList(account, deviceId, channel)) {
            JsonObject version = element.getAsJsonObject();
            JsonArray usd = new JsonArray();
            JsonArray cny = new JsonArray();
            // life_time is the storage cycle: the package's loop days (packageList keeps the data's order).
            long loopDays = seed.getAsJsonArray("packages").get(orderTypeList.size()).getAsJsonObject().get("loop_days").getAsLong();
            for (JsonElement itemElement : version.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("list")) {
                JsonObject item = itemElement.getAsJsonObject();
                JsonObject goods = new JsonObject();
                goods.addProperty("pfe_id", str(item, "csp_id"));
                goods.addProperty("pfc_id", orderTypeList.size() == 0 ? "1" : "2");
                goods.addProperty("life_time", String.valueOf(loopDays * 86400));
                goods.addProperty("commodity_name", str(item, "name"));
                goods.addProperty("first_free", item.get("free").getAsBoolean() ? 1 : 0);
                double price = Double.parseDouble(str(item.getAsJsonObject("price"), "original_price"));
                goods.addProperty("price", price);
                usd.add(goods);
                JsonObject cnyGoods = goods.deepCopy();
                cnyGoods.addProperty("price", Math.round(price * CNY_PER_USD * 100) / 100.0);
                cny.add(cnyGoods);
            }
            JsonObject list = new JsonObject();
            list.add("USD", usd);
            list.add("CNY", cny);
            JsonObject orderType = new JsonObject();
            orderType.add("list", list);
            orderTypeList.add(orderType);
        }
        page.add("orderTypeList", orderTypeList);
        return page;
    }

    /** The orders of a channel as goods records (BtvCloudRecord). */
    private JsonArray goodsRecords(Account account, String deviceId, int channel) {
        JsonArray list = new JsonArray();
        for (JsonObject order : account.orders) {
            if (str(order, "device_id").equals(deviceId) && order.get("channel").getAsInt() == channel) {
                JsonObject record = new JsonObject();
                record.addProperty("o_id", Long.parseLong(str(order, "order_id")));
                record.addProperty("device_id", deviceId);
                record.addProperty("channel", channel);
                record.addProperty("commodity_name", str(order, "package_name"));
                record.addProperty("pfe_id", str(order, "csp_id"));
                record.addProperty("price", str(order, "price"));
                record.addProperty("currency", "USD");
                record.addProperty("create_time", order.get("create_time").getAsLong());
                list.add(record);
            }
        }
        return list;
    }

    /**
     * A day's cloud recordings of a channel (device_id, channel, type, begin_time = the day's start,
     * page from 1, page_count): its alarms with a video, recorded by an event (type 1).
     */
    private JsonObject cloudReplays(Account account, JsonObject p) {
        long begin = intOf(p, "begin_time");
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject alarm : account.alarms) {
            long time = alarm.get("alarm_time").getAsLong();
            if (intOf(p, "type") == 1 && str(alarm, "device_id").equals(str(p, "device_id")) && intOf(alarm, "channel") == intOf(p, "channel")
                    && alarm.get("have_videotape").getAsInt() == 1 && time >= begin && time < begin + 86400) {
                JsonObject replay = alarm.deepCopy();
                replay.addProperty("type", 1);
                matched.add(replay);
            }
        }
        matched.sort((a, b) -> Long.compare(b.get("alarm_time").getAsLong(), a.get("alarm_time").getAsLong()));
        int page = Math.max(1, intOf(p, "page"));
        int count = intOf(p, "page_count") > 0 ? intOf(p, "page_count") : 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(matched.size(), page * count); i++) {
            list.add(matched.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("total", matched.size());
        data.add("list", list);
        return ok(data);
    }

    private JsonObject packageItem(String cspId) {
        for (JsonElement version : seed.getAsJsonArray("packages")) {
            for (JsonElement item : version.getAsJsonObject().getAsJsonArray("items")) {
                if (str(item.getAsJsonObject(), "csp_id").equals(cspId)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private boolean freeUsed(Account account, String deviceId, int channel) {
        for (JsonObject order : account.orders) {
            if (str(order, "device_id").equals(deviceId) && order.get("channel").getAsInt() == channel && order.get("free").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Status 1 = in service. Only a free package ever starts, as no order is ever paid. */
    private JsonObject currentOrder(Account account, String deviceId, int channel) {
        if (device(account, deviceId) == null) {
            return fail("device is not bound");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject info = new JsonObject();
        info.addProperty("iot_id", deviceId + "_" + channel);
        info.addProperty("status", 0);
        info.addProperty("package_name", "");
        for (JsonObject order : account.orders) {
            if (str(order, "device_id").equals(deviceId) && order.get("channel").getAsInt() == channel
                    && order.get("status").getAsInt() == 1 && order.get("end_time").getAsLong() > now) {
                info.addProperty("status", 1);
                info.addProperty("package_name", str(order, "package_name"));
                info.addProperty("order_start_time", order.get("start_time").getAsInt());
                info.addProperty("order_end_time", order.get("end_time").getAsInt());
                info.addProperty("service_day", (int) ((order.get("end_time").getAsLong() - now) / 86400));
                info.addProperty("video_num", 0);
            }
        }
        return ok(info);
    }

    private JsonObject useFree(Account account, String deviceId, int channel) {
        if (device(account, deviceId) == null) {
            return fail("device is not bound");
        }
        if (freeUsed(account, deviceId, channel)) {
            return fail("the free package has been used");
        }
        for (JsonElement version : seed.getAsJsonArray("packages")) {
            for (JsonElement element : version.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("free").getAsBoolean()) {
                    order(account, deviceId, channel, item, 1);
                    return ok("");
                }
            }
        }
        return fail("no free package");
    }

    /** A WeChat order: kept unpaid (status 0); the answer is the pay info the app hands to the pay client. */
    private JsonObject createOrder(Account account, JsonObject p) {
        String deviceId = str(p, "device_id");
        if (device(account, deviceId) == null) {
            return fail("device is not bound");
        }
        JsonObject item = packageItem(str(p, "csp_id"));
        if (item == null || item.get("free").getAsBoolean()) {
            return fail("no such package");
        }
        JsonObject order = order(account, deviceId, intOf(p, "channel"), item, 0);
        JsonObject payInfo = new JsonObject();
        payInfo.addProperty("appid", "stand-in");
        payInfo.addProperty("partnerid", "stand-in");
        payInfo.addProperty("prepayid", str(order, "order_id"));
        // The sign is left empty and appid and partnerid are fixed words, so a WeChat Pay client,
        // which checks these against a real merchant and signature, cannot complete a payment with
        // this info; the order it names keeps status 0.
        payInfo.addProperty("package", "Sign=WXPay");
        payInfo.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        payInfo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        payInfo.addProperty("sign", "");
        return ok(payInfo.toString());
    }

    private JsonObject order(Account account, String deviceId, int channel, JsonObject item, int status) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(nextId++));
        order.addProperty("device_id", deviceId);
        order.addProperty("channel", channel);
        order.addProperty("package_name", str(item, "name"));
        order.addProperty("csp_id", str(item, "csp_id"));
        order.addProperty("price", str(item, "price"));
        order.addProperty("create_time", now);
        order.addProperty("service_cycle", item.get("service_cycle").getAsInt());
        order.addProperty("free", item.get("free").getAsBoolean());
        order.addProperty("status", status);
        order.addProperty("start_time", status == 1 ? now : 0);
        order.addProperty("end_time", status == 1 ? now + item.get("service_cycle").getAsLong() * 86400 : 0);
        account.orders.add(order);
        return order;
    }

    // ---------------------------------------------------------------- media and plumbing

    /** Keeps an uploaded file and answers its address; the user picture also becomes the user's. */
    private JsonObject upload(String path, String cookie, byte[] file) {
        String name = "upload" + (nextId++);
        uploads.put(name, file);
        String url = baseUrl() + "stub/media/" + name;
        if (path.equals("origin/user/set-user-img")) {
            Session session = sessions.get(cookie);
            Account account = session == null || session.email == null ? null : accounts.get(session.email);
            if (account == null) {
                return result(CODE_SESSION_EXPIRED, null, "session expired");
            }
            account.imgUrl = url;
        }
        return ok(url);
    }

    /** The content of the first part of a multipart body. */
    private static byte[] firstPart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n--" + boundary, Math.max(start, 0));
        if (start < 0 || end < 0) {
            return body;
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A picture (.jpg) coloured from its name, or a one-segment playlist (.m3u8) for an alarm video. */
    private void sendMedia(HttpExchange exchange, String name) throws IOException {
        byte[] uploaded;
        synchronized (CloudServer.class) {
            uploaded = uploads.get(name);
        }
        if (uploaded != null) {
            send(exchange, 200, "application/octet-stream", uploaded);
            return;
        }
        if (name.endsWith(".m3u8")) {
            // The .ts segment this playlist names is asked of this same method and, not being
            // uploaded or a playlist, is answered with a JPEG picture rather than an MPEG-TS
            // segment, so an HLS player gets no playable video from it.
            String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + name.replace(".m3u8", ".ts") + "\n#EXT-X-ENDLIST\n";
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The first PHPSESSID the Cookie headers carry, or "". */
    private static String sessionCookie(List<String> headers) {
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("PHPSESSID")) {
                        return pair[1];
                    }
                }
            }
        }
        return "";
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intOf(JsonObject object, String key) {
        String value = str(object, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonObject ok(Object data) {
        return result(CODE_OK, data, "success");
    }

    private static JsonObject fail(String msg) {
        return result(CODE_FAIL, null, msg);
    }

    private static JsonObject result(int code, Object data, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.add("data", new Gson().toJsonTree(data));
        result.addProperty("msg", msg);
        return result;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
