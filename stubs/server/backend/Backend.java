/*
 * Stand-in for the app's backend server: the app's HTTP API ({"status","info","data"}, status 0
 * success, 2 missing or stale x-auth-token), its WebSocket (Socket), an object store for the COS stand-in
 * (PUT/GET /cos/<bucket>/<key>), WeChat's OAuth endpoints (/sns/oauth2/access_token, /sns/userinfo), simple H5
 * pages (/h5/...) and the APK download. State and rules are in Store.
 * Run: java -cp <test classes and test class path> backend.Backend   (ports: -Dbackend.port, -Dbackend.wsPort)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Backend {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /** An empty zip archive: the bytes served as the release's APK. */
    private static final byte[] APK = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static Backend instance;

    public final int port, wsPort;
    private final Store store;
    private final Socket socket;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    interface Api {
        Object call(Store.User me, Map<String, String> p, String id);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM (daemon threads) and returns it. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        final Backend[] made = new Backend[1];
        final RuntimeException[] failed = new RuntimeException[1];
        // threads inherit the daemon flag of the thread that creates them
        Thread t = new Thread(() -> {
            try {
                made[0] = new Backend();
            } catch (Exception e) {
                failed[0] = new IllegalStateException("backend did not start", e);
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failed[0] != null) throw failed[0];
        return instance = made[0];
    }

    public Store store() {
        return store;
    }

    /** What happens when an envelope goes live (see Store.publish); a user envelope must be paid. */
    public void publish(String envelopeId) {
        store.publish(envelopeId);
    }

    /** The server closes the user's WebSocket connections (the client sees a remote close). */
    public void closeSockets(String userId) {
        socket.close(userId);
    }

    /** The lines logged for the SMS codes issued ("[backend] sms code for <phone>: <code>"). */
    public List<String> smsLog() {
        return store.smsLog();
    }

    private Backend() throws Exception {
        port = Integer.getInteger("backend.port", 18080);
        wsPort = Integer.getInteger("backend.wsPort", 18081);
        store = new Store("http://localhost:" + port);
        objects.put("seed/logo.png", PNG);
        objects.put("seed/advert.png", PNG);
        routes();
        socket = new Socket(wsPort, store);
        store.socket = socket;
        socket.start();
        socket.started.await(10, TimeUnit.SECONDS);
        if (socket.failure != null) throw socket.failure;
        ThreadFactory daemon = r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        };
        Executors.newSingleThreadScheduledExecutor(daemon).scheduleWithFixedDelay(store::sweep, 1, 1, TimeUnit.SECONDS);
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.setExecutor(Executors.newCachedThreadPool(daemon));
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[backend] http on " + port + ", websocket on " + wsPort);
    }

    private void routes() {
        open("/api/user/1.0/loginByPhone", (u, p, id) -> store.loginByPhone(p));
        open("/api/user/1.0/loginByWeixin", (u, p, id) -> store.loginByWeixin(p));
        open("/api/version/1.0/lastVersion", (u, p, id) -> store.lastVersion(p));
        open("/api/region/1.0/getRegionId", (u, p, id) -> store.regionId(p));
        open("/api/region/1.0/all", (u, p, id) -> store.regionAll());
        open("/api/yy/1.0/currentYyPrice", (u, p, id) -> store.currentYyPrice());
        routes.put("/api/user/1.0/info", (u, p, id) -> store.info(u));
        routes.put("/api/user/1.0/wallet", (u, p, id) -> store.wallet(u));
        routes.put("/api/user/1.0/update", (u, p, id) -> store.update(u, p));
        routes.put("/api/user/1.0/out", (u, p, id) -> store.logout(id));
        routes.put("/api/sms/1.0/sendSmsWithBindPhone", (u, p, id) -> store.sendSms(u, p));
        routes.put("/api/user/1.0/bindPhone", (u, p, id) -> store.bindPhone(u, p));
        routes.put("/api/user/1.0/fenrun", (u, p, id) -> store.fenrun(u));
        routes.put("/api/user/1.0/findStarRelationList", (u, p, id) -> store.fansList(u, p));
        routes.put("/api/focus/1.0/findFocusList", (u, p, id) -> store.focusList(u, p));
        routes.put("/api/focus/1.0/focusOrCancel", (u, p, id) -> store.focusOrCancel(u, p));
        routes.put("/api/comment/1.0/myCommentList", (u, p, id) -> store.myCommentList(u, p));
        routes.put("/api/comment/1.0/publish", (u, p, id) -> store.publishComment(u, p));
        routes.put("/api/comment/1.0/commentList1", (u, p, id) -> store.commentList(u, p));
        routes.put("/api/praise/1.0/addOrCancelPraise", (u, p, id) -> store.praise(u, p));
        routes.put("/api/redpacket/1.0/add", (u, p, id) -> store.addRedpacket(u, p));
        routes.put("/api/pay/1.0/wxpay", (u, p, id) -> store.wxpay(u, p));
        routes.put("/api/redpacket/1.0/findRedpacketList", (u, p, id) -> store.findRedpacketList(u, p));
        routes.put("/api/redpacket/1.0/findSystemIncreRedpacketList", (u, p, id) -> store.findSystemIncre(u));
        routes.put("/api/redpacket/1.0/preview/", (u, p, id) -> store.preview(u, id));
        routes.put("/api/redpacket/1.0/openAndReturnInfo", (u, p, id) -> store.open(u, p));
        routes.put("/api/redpacket/1.0/info/", (u, p, id) -> store.grabInfo(u, id));
        routes.put("/api/redpacket/1.0/myPushRedpacketInfo/", (u, p, id) -> store.myPushInfo(u, id));
        routes.put("/api/redpacket/1.0/findMyGetRedpacketList", (u, p, id) -> store.myGetList(u, p));
        routes.put("/api/redpacket/1.0/findMyPushRedpacketList", (u, p, id) -> store.myPushList(u, p));
        routes.put("/api/extract/1.0/add", (u, p, id) -> store.withdraw(u, p));
        routes.put("/api/yy/1.0/findYyReportList", (u, p, id) -> store.yyReport());
        routes.put("/api/yy/1.0/findMyYyFlowList", (u, p, id) -> store.yyFlowList(u, p));
        routes.put("/api/yy/1.0/findYyUpList", (u, p, id) -> store.yyUpList(u, p));
        routes.put("/api/circle/1.0/findCircleList", (u, p, id) -> store.circleList(u, p));
        routes.put("/api/circle/1.0/add", (u, p, id) -> store.circleAdd(u, p));
    }

    private void open(String path, Api api) {
        routes.put(path, api);
        open.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex);
            } else if (path.startsWith("/cos/")) {
                cos(ex, path.substring("/cos/".length()));
            } else if (path.startsWith("/sns/")) {
                wechat(ex, path, query(ex));
            } else if (path.startsWith("/h5/")) {
                page(ex, path.substring("/h5/".length()), query(ex).get("param"));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The app's API: always HTTP 200 and {"status","info","data"}. */
    private void api(HttpExchange ex) throws IOException {
        // six paths end with a space in the client code: tolerate it (or %20) here
        String path = ex.getRequestURI().getRawPath().replaceAll("(%20|\\s)+$", ""), id = null;
        Api api = routes.get(path);
        if (api == null) {
            int slash = path.lastIndexOf('/');
            api = routes.get(path.substring(0, slash + 1));
            id = path.substring(slash + 1);
        }
        Map<String, String> p = query(ex);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        p.putAll(form(body));
        int status = 0;
        String info = "";
        Object data;
        if (api == null) {
            status = 1;
            info = "接口不存在";
            data = "";
        } else {
            String token = ex.getRequestHeaders().getFirst("x-auth-token");
            Store.User me = store.userByToken(token);
            if (me == null && !open.contains(path)) {
                status = 2;
                info = "请重新登录";
                data = "";
            } else {
                try {
                    // the third argument is the path id (preview/info/myPushRedpacketInfo), else the token (logout)
                    data = api.call(me, p, id != null ? id : token);
                    info = "请求成功";
                } catch (Store.Reply r) {
                    status = r.status;
                    info = r.getMessage();
                    data = "";
                }
            }
        }
        String text = Store.o("status", status, "info", info, "data", data).toString();
        System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " " + p + " -> " + status + " " + info);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Object store of the COS stand-in: PUT stores the bytes, GET serves them back. */
    private void cos(HttpExchange ex, String key) throws IOException {
        if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, ex.getRequestBody().readAllBytes());
            // The ETag here is the hex hash code of the key, not the MD5 of the uploaded bytes
            // that COS gives for a simple upload, so a client that compares the ETag with the
            // content's MD5 will see a mismatch.
            ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
            System.out.println("[backend] cos put " + key);
            send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        byte[] bytes = objects.get(key);
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(key);
        send(ex, 200, type != null ? type : "application/octet-stream", bytes);
    }

    /** WeChat's OAuth, as WeChat answers it: the openid and unionid follow from the code. */
    private void wechat(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        JSONObject j;
        String code = Store.arg(q, "code");
        // Only code is read: WeChat's endpoint also requires appid, secret and
        // grant_type=authorization_code and rejects a code that was already used, whereas here any
        // non-empty code succeeds as often as it is sent, each time with a fresh token, and the
        // openid and unionid are the code with the prefixes o and u.
        if (path.equals("/sns/oauth2/access_token") && !code.isEmpty()) {
            String token = "AT" + Integer.toHexString(code.hashCode()) + Long.toHexString(System.nanoTime());
            wxTokens.put(token, code);
            // The expires_in of 7200 seconds is not enforced: entries in wxTokens are never
            // removed, so a token stays valid here for the life of the JVM, while WeChat's lapses.
            j = Store.o("access_token", token, "expires_in", 7200, "refresh_token", "RT" + token, "openid", "o" + code,
                    "scope", "snsapi_userinfo", "unionid", "u" + code);
        } else if (path.equals("/sns/oauth2/access_token")) {
            j = Store.o("errcode", 40029, "errmsg", "invalid code");
        } else if (path.equals("/sns/userinfo") && wxTokens.containsKey(Store.arg(q, "access_token"))
                && ("o" + wxTokens.get(Store.arg(q, "access_token"))).equals(Store.arg(q, "openid"))) {
            // The profile is built from the code as well, and headimgurl points at this server's
            // seed logo rather than at an image served by WeChat.
            code = wxTokens.get(Store.arg(q, "access_token"));
            j = Store.o("openid", "o" + code, "nickname", "微信用户" + code, "sex", 0, "province", "广东", "city", "深圳",
                    "country", "中国", "headimgurl", "http://localhost:" + port + "/cos/seed/logo.png", "unionid", "u" + code);
        } else {
            // Any other /sns/ path gets errcode 40001 here, including WeChat's refresh_token and
            // auth checks, which this server does not implement, so the refresh_token issued above
            // cannot be redeemed.
            j = Store.o("errcode", 40001, "errmsg", "invalid credential");
        }
        System.out.println("[backend] " + path + " " + q + " -> " + j);
        // -Dbackend.wechatStatus=n: WeChat's gateway answers with HTTP status n (read at each call)
        send(ex, Integer.getInteger("backend.wechatStatus", 200), "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The H5 pages: a title and the decoded param; the task page calls the app through the JS bridge `mutual`. */
    private void page(HttpExchange ex, String kind, String param) throws IOException {
        String title = kind.equals("share") ? "邀请好友" : kind.equals("home") ? "个人主页" : kind.equals("task") ? "红包任务"
                : kind.equals("protocol") ? "用户协议" : "红包";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1>");
        if (param != null) html.append("<p id=\"param\">").append(escape(param)).append("</p>");
        if (kind.equals("protocol")) html.append("<p>使用本应用即表示您同意本协议。</p>");
        if (kind.equals("task")) {
            html.append("<p><a id=\"share\" href=\"javascript:mutual.linkOpen()\">邀请好友</a></p>");
            for (Store.Envelope e : store.envelopes()) {
                if (e.system && e.live) {
                    html.append("<p><a class=\"task\" href=\"javascript:mutual.linkTask('").append(e.id).append("')\">")
                            .append(escape(e.comment)).append("</a></p>");
                }
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** application/x-www-form-urlencoded (and query strings), UTF-8. */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a malformed pair is left out
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
