// Stand-in for the SDK backend (the server behind YSDK_URL), for tests and the start only.
// A JDK HTTP server on 127.0.0.1 with an ephemeral port. Every answer is worked out from the
// request's parameters; the report events it receives are kept for tests and the start to read.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static BackendServer instance;

    private final HttpServer server;
    private final List<String> paths = new ArrayList<String>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final Map<String, String[]> onceAnswers = new HashMap<String, String[]>();
    /** Files the app uploaded or that the server drew, served under /files/. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The accounts that have logged in before (platform:openid). */
    private final java.util.Set<String> accounts = new java.util.HashSet<String>();

    /** Starts the server once; later calls give the same one. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's config (YSDK_URL) at this server; the app's context must be set. */
    public void configure() {
        configure(baseUrl());
    }

    /**
     * Points the app's YSDK_URL at this server under a host name (the SDK's pages get their
     * cookies only on .qq.com hosts): this JVM's HTTP proxy setting sends that name's requests here.
     */
    public void configureAs(String host) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        configure("http://" + host);
    }

    private static void configure(String url) {
        try {
            ConfigWriter.getInstance().saveConfig(new JSONObject().put("YSDK_URL", url).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The paths asked so far, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<String>(paths);
    }

    /** The report events received so far (their parameters), in order. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    /** The next request to path gets this status and body instead of its answer (a test's own call). */
    public synchronized void answerOnce(String path, int status, String body) {
        onceAnswers.put(path, new String[] {String.valueOf(status), body});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), "&");
        int status = 200;
        String body;
        String[] once;
        synchronized (this) {
            paths.add(path);
            once = onceAnswers.remove(path);
        }
        if (path.startsWith("/files/")) {
            serveFile(exchange, path);
            return;
        }
        if (path.equals("/gift/page")) {
            Map<String, String> cookies = parse(exchange.getRequestHeaders().getFirst("Cookie"), "; ");
            reply(exchange, 200, "text/html; charset=utf-8", giftPage(cookies));
            return;
        }
        if (path.equals("/share/upload_image")) {
            byte[] upload = exchange.getRequestBody().readAllBytes();
            String name = "share_" + id(params.get("openid") + ":" + params.get("file_name")) + ".png";
            synchronized (this) {
                files.put("/files/" + name, upload);
            }
            params.put("stored", upload.length == 0 ? "" : baseUrl() + "/files/" + name);
        }
        if (once != null) {
            status = Integer.parseInt(once[0]);
            body = once[1];
        } else {
            try {
                JSONObject answer = answer(path, params);
                if (answer == null) {
                    status = 404;
                    body = "{\"ret\":404,\"msg\":\"no such path\"}";
                } else {
                    body = answer.toString();
                }
            } catch (JSONException e) {
                status = 500;
                body = "{\"ret\":500,\"msg\":\"" + e.getMessage() + "\"}";
            }
        }
        reply(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/stat/report":
                synchronized (this) {
                    reports.add(p);
                }
                return ok();
            case "/auth/wx_verify_code": {
                // WeChat tells whom it issued the one-time code for: the account is that user's.
                String openId = WXAPIFactory.redeemCode(p.get("code"));
                if (openId == null) {
                    return fail(100000, "code unknown or used");
                }
                return wxLogin(openId, p);
            }
            case "/auth/wx_verify_login": {
                String openId = tokenOwner(p.get("atk"), "atk_");
                if (openId == null) {
                    openId = tokenOwner(p.get("rtk"), "rtk_");
                }
                if (openId == null) {
                    return fail(100102, "token expired");
                }
                return wxLogin(openId, p);
            }
            case "/relation/wx_userinfo": {
                String openId = tokenOwner(p.get("atk"), "atk_");
                if (openId == null) {
                    return fail(100102, "token expired");
                }
                return ok().put("openid", openId).put("nickname", "WX " + openId)
                        .put("sex", openId.hashCode() % 2 == 0 ? "1" : "2")
                        .put("picture", avatar("wx_" + id(openId), "0", "46", "96", "132"))
                        .put("province", "Guangdong").put("city", "Shenzhen").put("country", "CN");
            }
            case "/icon/myapp_game_assist_menu":
                return iconMenu(p);
            case "/msg/clean_badges":
                return ok().put("target", p.get("target"));
            case "/msgbox/get_msg":
                return messages(p);
            case "/share/upload_image":
                return p.get("stored").isEmpty() ? fail(2001, "empty image") : ok().put("url", p.get("stored"));
            case "/conf/get_switch":
                // The switches name the scene and the app they were pulled for.
                return ok().put("status", 0).put("sdkConf", new JSONObject().put("YSDK_SWITCH_SCENE", p.get("scene"))
                        .put("YSDK_SWITCH_APPID", p.get("appid")).toString());
            case "/ad/get_ad_info": {
                // A picture drawn for the app, showing from a minute ago for a day.
                long now = System.currentTimeMillis();
                return ok().put("ad_info", new JSONObject().put("image_url", drawn("/files/ad_" + id(p.get("appid")) + ".png", p.get("appid")))
                        .put("action_url", "http://127.0.0.1/ad/" + p.get("appid"))
                        .put("start_time", now - 60000L).put("end_time", now + 86400000L));
            }
            case "/auth/qq_check_token": {
                // The QQ stand-in's tokens are accepted while present; the first check of an account marks it new.
                if (p.get("openid").isEmpty() || p.get("access_token").isEmpty() || p.get("pay_token").isEmpty()) {
                    return fail(100101, "qq token invalid");
                }
                boolean first;
                synchronized (this) {
                    first = accounts.add("qq:" + p.get("openid"));
                }
                return ok().put("first", first ? 1 : 0).put("reg_channel", p.get("channel"));
            }
            case "/relation/qq_userinfo":
                if (p.get("access_token").isEmpty()) {
                    return fail(100000, "qq token empty");
                }
                return ok().put("openid", p.get("openid")).put("nickname", "QQ " + p.get("openid").substring(0, Math.min(6, p.get("openid").length())))
                        .put("gender", "").put("province", "").put("city", "").put("country", "")
                        .put("figureurl", avatar("qq_" + id(p.get("openid")), "100", "30", "50"));
            case "/auth/wx_qr_params":
                // Signs the QR auth's parameters for this app.
                return ok().put("appid", p.get("appid")).put("scope", p.get("scope")).put("noncestr", p.get("noncestr"))
                        .put("timestamp", p.get("timestamp"))
                        .put("signature", id(p.get("appid") + ":" + p.get("noncestr") + ":" + p.get("timestamp") + ":" + p.get("scope")));
            case "/auth/guest_login": {
                // No open id asks for a new guest, named after the package, channel and time.
                boolean first = p.get("openid").isEmpty();
                String openId = first ? "guest_" + id(p.get("pkg") + ":" + p.get("reg_channel") + ":" + System.nanoTime())
                        : p.get("openid");
                return ok().put("openid", openId).put("guest_uid", "guid_" + id(openId)).put("first", first ? 1 : 0)
                        .put("reg_channel", first ? p.get("channel") : p.get("reg_channel"))
                        .put("pf", "desktop_m_guest-" + p.get("channel")).put("pf_key", "pfkey_" + id(openId));
            }
            case "/auth/cloud_token":
                // The cloud host hands out "cgtk_<cloud openid>" as the player's cloud token.
                if (!p.get("cloud_openid").equals(tokenOwner(p.get("cloud_token"), "cgtk_"))) {
                    return fail(100102, "cloud token invalid");
                }
                return ok().put("extra", "yybcloudgame_" + p.get("host_appid"))
                        .put("payload", "pfkey_" + id(p.get("cloud_openid")));
            case "/auth/cloud_inner_login": {
                // The host's proxy code names the QQ account that the game logs in with.
                if (p.get("proxy_code").isEmpty()) {
                    return fail(100103, "empty proxy code");
                }
                String openId = "cg_" + id(p.get("proxy_code"));
                return ok().put("openid", openId).put("access_token", "atk_" + openId)
                        .put("pay_token", "ptk_" + openId).put("expires_in", 7776000)
                        .put("pf", "yybcloudgame_" + p.get("host_appid")).put("pf_key", "pfkey_" + id(openId));
            }
            default:
                return null;
        }
    }

    /**
     * One message per scene for the asking account, left out once its id is among msg_ids (the
     * ones the app has shown as often as they may be); the after-pay ones name the pay result.
     */
    private JSONObject messages(Map<String, String> p) throws JSONException {
        if (p.get("token").isEmpty()) {
            return fail(1001, "no token");
        }
        String scene = p.get("scene");
        // No "_" in an id: the app joins the ids it sends with it.
        String messageId = scene + "-" + id(p.get("openid"));
        List<String> usedUp = java.util.Arrays.asList(p.get("msg_ids").split("_"));
        JSONArray list = new JSONArray();
        if (!usedUp.contains(messageId)) {
            String text = "login".equals(scene) ? "Welcome back, " + p.get("openid")
                    : "afterpay".equals(scene) ? "Thanks for your purchase" : "Pay failed (" + p.get("pay_errorcode") + ")";
            list.put(new JSONObject().put("message_id", messageId).put("message_type", 1).put("show_type", 0)
                    .put("title", scene).put("text", text).put("show_frequency", 3).put("show_delay_sec", 0)
                    .put("push_button_text", "Open").put("push_button_url", "http://127.0.0.1/msg/" + messageId)
                    .put("bussiness_id", "biz_" + scene)
                    .put("end_time", System.currentTimeMillis() / 1000L + 86400L));
        }
        // A login also brings a message for the floating icon's bubble (show_type 1).
        String bubbleId = "bubble-" + id(p.get("openid"));
        if ("login".equals(scene) && !usedUp.contains(bubbleId)) {
            list.put(new JSONObject().put("message_id", bubbleId).put("message_type", 2).put("show_type", 1)
                    .put("show_frequency", 3).put("push_button_text", "Gift for " + p.get("openid"))
                    .put("push_button_url", "http://127.0.0.1/gift/" + bubbleId)
                    .put("end_time", System.currentTimeMillis() / 1000L + 86400L));
        }
        return ok().put("valid", true).put("messages", list);
    }

    /** Draws a picture of key's colour, serves it at path and gives its URL. */
    private String drawn(String path, String key) {
        synchronized (this) {
            files.put(path, picture(id(key)));
        }
        return baseUrl() + path;
    }

    /** An avatar served in each size (the URL's last segment) that the app asks for; its URL in the first size. */
    private String avatar(String name, String... sizes) {
        for (String size : sizes) {
            drawn("/files/avatar_" + name + "/" + size, name);
        }
        return baseUrl() + "/files/avatar_" + name + "/" + sizes[0];
    }

    /** A small PNG of one colour worked out from the key. */
    private static byte[] picture(String key) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = Integer.parseInt(key, 16) & 0xffffff;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, colour);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(path);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        reply(exchange, 200, "image/png", bytes);
    }

    private JSONObject wxLogin(String openId, Map<String, String> p) throws JSONException {
        return ok().put("openid", openId)
                .put("atk", "atk_" + openId).put("atk_expire", 7200)
                .put("rtk", "rtk_" + openId)
                .put("first", p.containsKey("code") ? 1 : 0)
                .put("regChannel", p.get("channel"))
                .put("pf", "wechat_wx-" + p.get("channel"))
                .put("pfKey", "pfkey_" + id(openId))
                .put("nick_name", "WX " + openId)
                .put("checkTokenFlag", 1);
    }

    /** The menu for the asking package: a few items named after it, the first with a red point. */
    private JSONObject iconMenu(Map<String, String> p) throws JSONException {
        if (p.get("access_token").isEmpty()) {
            return fail(1001, "no token");
        }
        String pkg = p.get("pkg_name");
        JSONArray items = new JSONArray();
        String[] titles = {"Gift", "Forum", "Service"};
        for (int i = 0; i < titles.length; i++) {
            String uniqId = "menu_" + (i + 1);
            items.put(new JSONObject().put("uniq_id", uniqId).put("title", titles[i])
                    .put("desc", titles[i] + " of " + pkg)
                    .put("jmp_url", "http://127.0.0.1/page/" + uniqId + "?pkg=" + pkg)
                    .put("pic_url", drawn("/files/" + uniqId + "_" + id(pkg) + ".png", uniqId))
                    .put("click_pic_url", drawn("/files/" + uniqId + "_" + id(pkg) + "_click.png", uniqId + ":click"))
                    .put("red_point", new JSONObject().put("show_me", 1).put("has_red", i == 0 ? 1 : 0)
                            .put("id", uniqId).put("last_ts", p.get("ts"))));
        }
        JSONObject menu = new JSONObject().put("icon_can_be_showed", 1)
                .put("menu_tag", p.get("menu_tag"))
                .put("menu_list", items)
                .put("menu_msg_url", "http://127.0.0.1/msg?openid=" + p.get("openid"))
                .put("yyb_pic_url", drawn("/files/icon_" + id(pkg) + ".png", pkg))
                .put("icon_size_width", 48).put("icon_size_height", 48);
        // The game (immersive) menu lists its items right under data.
        return ok().put("data", "get_game_menu".equals(p.get("cmd")) ? new JSONObject().put("menu_list", items)
                : new JSONObject().put("static", menu));
    }

    private static String tokenOwner(String token, String prefix) {
        return token != null && token.startsWith(prefix) && token.length() > prefix.length()
                ? token.substring(prefix.length()) : null;
    }

    /**
     * The launch gift's claim page for the launch parameter (cookie yyb_guid) and the game's uid
     * (cookie game_uid): its claim link hands the gift to the app through the page's bridge.
     */
    private static byte[] giftPage(Map<String, String> cookies) throws IOException {
        String param = cookies.get("yyb_guid");
        String body = "<p>No gift for this launch.</p>";
        if (!param.isEmpty()) {
            try {
                String data = new JSONObject().put("param", param).put("game_uid", cookies.get("game_uid")).toString();
                body = "<p>A gift for your launch</p><a id=\"claim\" href=\"jsb://setGiftData?gift_id=gift_" + id(param)
                        + "&timestamp=" + System.currentTimeMillis() + "&gift_data=" + URLEncoder.encode(data, StandardCharsets.UTF_8)
                        + "\">Claim</a>";
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String id(String s) {
        return Integer.toHexString(s.hashCode() & 0x7fffffff);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok");
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("ret", 1).put("errcode", code).put("msg", msg);
    }

    /** The name=value pairs of a query ("&") or of a Cookie header ("; "); a missing one reads "". */
    private static Map<String, String> parse(String query, String separator) {
        Map<String, String> params = new LinkedHashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        if (query == null) {
            return params;
        }
        for (String pair : query.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
