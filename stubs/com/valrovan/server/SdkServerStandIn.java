package com.valrovan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the SDK's server (the game's sign-in, billing and operations server), which is not
 * part of this project. A small HTTP server on this machine's loopback that answers every request
 * the SDK sends, each answer computed from the request's parameters and from the settings below,
 * which an operator of the real server would make. Orders stay unpaid until markPaid is called.
 */
public class SdkServerStandIn {

    // Settings of the server's operator
    public volatile String loginNotice = "";
    public volatile String payNotice = "";
    public volatile boolean antiAddiction;
    public volatile long aliveSeconds = 60;
    public volatile String latestGameVersion = "1.0.0";
    public volatile boolean rebateOpen;
    public volatile String rebateStyle = "default";
    public volatile String rebateAutoPopup = "0";
    public volatile boolean picPopupOn;
    public volatile long picPopupDelaySeconds;
    public volatile long onlineLimitSeconds = 3600;
    public volatile int antiAddictionType = 2;
    public volatile String rebateNextTarget = "";
    /** Rewards waiting to be claimed: token to description, in the order they were earned. */
    public final Map<String, String> rebateRewards = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** Every request received: its path under "path" and its form parameters. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String appId;
    private final HttpServer server;
    private final Map<String, int[]> orders = new HashMap<>();
    private final Map<String, Long> onlineSeconds = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private int counter;

    /**
     * @param port   the loopback port, 0 for any free one
     * @param appId  the fusion app id this server knows
     */
    public SdkServerStandIn(int port, String appId) throws IOException {
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public SdkServerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The payment of an order arrived and the goods were delivered. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId)[1] = 1;
        orders.get(orderId)[2] = 1;
    }

    /** The last request received on the path, or null. */
    public Map<String, String> last(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (path.equals(received.get(i).get("path"))) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.endsWith(".png")) {
            body = picture();
            type = "image/png";
        } else if (path.endsWith(".html")) {
            body = ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            Map<String, String> params = parse(readAll(exchange.getRequestBody()));
            params.put("path", path);
            params.put("remote_addr", exchange.getRemoteAddress().getAddress().getHostAddress());
            received.add(params);
            body = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> p) {
        JsonObject data = new JsonObject();
        if (!appId.equals(p.get("fusion_app_id"))) {
            return result(1001, "unknown app " + p.get("fusion_app_id"), null);
        }
        boolean thirdParty = !"valrovan".equals(p.get("channel"));
        switch (path) {
            case "/init": {
                String token = "at_" + hash(appId + "|" + p.get("app_id") + "|" + (++counter)).substring(0, 16);
                tokens.add(token);
                data.addProperty("access_token", token);
                data.addProperty("check_login", thirdParty ? "1" : "0");
                data.addProperty("check_pay", thirdParty ? "1" : "0");
                data.addProperty("login_notice", loginNotice);
                data.addProperty("pay_notice", payNotice);
                data.addProperty("alive", aliveSeconds);
                data.addProperty("is_anti_addiction", antiAddiction ? "1" : "0");
                data.addProperty("vertify_key", hash(appId).substring(0, 16));
                data.addProperty("h5_url", baseUrl() + "/h5.html?appid=" + appId);
                data.addProperty("is_vertify", "0");
                data.addProperty("protocal_version", latestGameVersion);
                data.addProperty("protocal_url", baseUrl() + "/protocol.html?appid=" + appId);
                data.addProperty("ip_info", p.get("remote_addr"));
                return result(0, "ok", data);
            }
            case "/update/check": {
                String version = p.get("game_ver");
                data.addProperty("need_update", compareVersions(version, latestGameVersion) < 0 ? 1 : 0);
                data.addProperty("download_url", baseUrl() + "/download/game-" + latestGameVersion + ".apk");
                data.addProperty("title", "发现新版本 " + latestGameVersion);
                data.addProperty("content", "当前版本 " + version + "，请升级到 " + latestGameVersion);
                return result(0, "ok", data);
            }
            case "/order/create": {
                if (!tokens.contains(p.get("access_token"))) {
                    return result(1002, "invalid access token", null);
                }
                String orderId = "VO" + (100000 + (++counter));
                orders.put(orderId, new int[]{Integer.parseInt(p.get("amount")), 0, 0});
                data.addProperty("order_id", orderId);
                data.addProperty("check_pay", thirdParty ? "1" : "0");
                data.addProperty("amount", p.get("amount"));
                data.addProperty("goods_name", p.get("goods_name"));
                return result(0, "ok", data);
            }
            case "/order/status": {
                int[] order = orders.get(p.get("order_no"));
                if (order == null) {
                    return result(2001, "order not found: " + p.get("order_no"), null);
                }
                data.addProperty("pay_status", order[1]);
                data.addProperty("send_status", order[2]);
                return result(0, "ok", data);
            }
            case "/popup/pic":
                data.addProperty("is_popup", picPopupOn ? 1 : 0);
                data.addProperty("pic_url", baseUrl() + "/popup.png");
                data.addProperty("push_node", picPopupDelaySeconds);
                data.addProperty("rule_id", "rule_" + hash(p.get("union_uid")).substring(0, 6));
                data.addProperty("push_close_type", "1");
                data.addProperty("is_jump", 1);
                data.addProperty("url", baseUrl() + "/activity.html");
                return result(0, "ok", data);
            case "/rebate/activity":
                data.addProperty("open", rebateOpen ? "1" : "0");
                data.addProperty("url", baseUrl() + "/rebate.html?role_id=" + p.getOrDefault("role_id", ""));
                data.addProperty("style", rebateStyle);
                data.addProperty("is_red", rebateRewards.isEmpty() ? "0" : "1");
                data.addProperty("auto_popup", rebateAutoPopup);
                data.addProperty("is_vertical_open", "0");
                data.addProperty("reg_content", "充值返利");
                data.addProperty("tk", "tk_" + p.getOrDefault("role_id", ""));
                return result(0, "ok", data);
            case "/rebate/check": {
                JsonArray content = new JsonArray();
                synchronized (rebateRewards) {
                    for (Map.Entry<String, String> reward : rebateRewards.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", content.size() + 1);
                        item.addProperty("desc", reward.getValue());
                        item.addProperty("tk", reward.getKey());
                        content.add(item);
                    }
                }
                data.addProperty("code", "0");
                data.addProperty("is_finish", content.size() > 0 ? "1" : "0");
                data.addProperty("type", p.get("type"));
                data.add("content", content);
                return result(0, "ok", data);
            }
            case "/rebate/get": {
                String desc = rebateRewards.remove(p.get("tk"));
                data.addProperty("code", desc == null ? "1" : "0");
                data.addProperty("msg", desc == null ? "奖励已领取或不存在" : "领取成功：" + desc);
                data.addProperty("next_target", desc == null ? "" : rebateNextTarget);
                return result(0, "ok", data);
            }
            case "/online/upload": {
                String role = p.get("role_id");
                long total = onlineSeconds.getOrDefault(role, 0L) + Long.parseLong(p.get("active_time"));
                onlineSeconds.put(role, total);
                long now = System.currentTimeMillis() / 1000L;
                boolean allowed = total < onlineLimitSeconds;
                data.addProperty("current_time", now);
                data.addProperty("online_time", total);
                data.addProperty("limit_time", onlineLimitSeconds);
                data.addProperty("is_allow_online", allowed ? 1 : 0);
                data.addProperty("cert_msg", allowed ? "您今日已游戏 " + total / 60 + " 分钟" : "您今日的游戏时间已用完");
                data.addProperty("expire_time", now + Math.max(0L, onlineLimitSeconds - total));
                data.addProperty("type", antiAddictionType);
                return result(0, "ok", data);
            }
            case "/redirect":
                data.addProperty("url", baseUrl() + "/page.html?target=" + URLEncoder.encode(p.get("url"), StandardCharsets.UTF_8));
                return result(0, "ok", data);
            case "/pc/code": {
                String params = p.getOrDefault("params", "");
                if (params.split("\\|\\|", -1).length != 8) {
                    return result(3001, "invalid login params", null);
                }
                data.addProperty("pc_login_code", String.format("%06d", Math.abs(hash(params + (++counter)).hashCode()) % 1000000));
                return result(0, "ok", data);
            }
            case "/qrcode/verify":
                if (p.getOrDefault("params", "").isEmpty()) {
                    return result(3002, "missing login params", null);
                }
                return result(0, "已确认登录：" + p.get("code"), null);
            case "/role/report":
            case "/popup/behavior":
                return result(0, "ok", null);
            default:
                return result(404, "no such request " + path, null);
        }
    }

    private static JsonObject result(int code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        if (data != null) {
            json.add("data", data);
        }
        return json;
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
