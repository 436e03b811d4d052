// 替身: SDK 的平台服务器 (初始化配置, 测试账号, 实名, 下单, 统计, 心跳), 在本进程 127.0.0.1 上跑
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;

/**
 * 描述: 每个回答都由请求和测试自己设的状态算出; 记下每个请求 (路径, 方法, 参数, 原始 body,
 * /fxa1 /bna1 的 protobuf 字节) 供测试读取. 订单默认未支付, 只有测试调 markPaid 才算已付.
 */
public final class PlatformServer {

    /**
     * 描述: 收到的一个请求和给出的回答
     */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** /fxa1/*, /bna1/* 查询串 Base64 解出的 protobuf 字节, 其它路径为 null */
        public byte[] data;
        public int status;
        public String answer;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + (data != null ? "<protobuf " + data.length + " bytes>" : params.toString());
        }
    }

    private static PlatformServer shared;
    private HttpServer server;
    private volatile boolean print;
    private int seq;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object> init = new LinkedHashMap<>();
    private final Map<String, Object> verifyV3 = new LinkedHashMap<>();
    private final Map<String, String> accounts = new HashMap<>(), payLimits = new HashMap<>();
    private final Map<String, String[]> bound = new HashMap<>();
    private final Map<String, JSONObject> realInfos = new HashMap<>(), orders = new LinkedHashMap<>();
    private final Set<String> kicked = new HashSet<>(), down = new HashSet<>(), cut = new HashSet<>();
    private int initRet, isCollectInfo;
    private String initMsg, svipUrl, exchangeRate, lastOrderId;
    private boolean platformPays;

    public PlatformServer() {
        reset();
    }

    /** 本 JVM (Robolectric 沙箱) 共用的一个: 第一次调用时启动并让 SDK 指向它 */
    public static synchronized PlatformServer shared() throws IOException {
        if (shared == null) {
            shared = new PlatformServer().start().pointSdk();
        }
        return shared;
    }

    public PlatformServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** 在 COMMON_URL.URL 第一次被用到之前调用, 它的常量只拼一次 */
    public PlatformServer pointSdk() {
        COMMON_URL.SDK_OAUTH_DOMAIN_NAME = url();
        COMMON_URL.SDK_PAY_DOMAIN_NAME = url();
        COMMON_URL.SDK_TJ_DOMAIN_NAME = url();
        COMMON_URL.SDK_BN_TJ_DOMAIN_NAME = url();
        COMMON_URL.SDK_HEART_DOMAIN_NAME = url();
        return this;
    }

    /** 每个请求都打印到 System.out (示例用) */
    public PlatformServer setPrint(boolean print) {
        this.print = print;
        return this;
    }

    /** 清掉记录和所有设置, 回到普通初始化 (全空或 0) */
    public synchronized void reset() {
        requests.clear();
        accounts.clear();
        payLimits.clear();
        bound.clear();
        realInfos.clear();
        orders.clear();
        kicked.clear();
        down.clear();
        cut.clear();
        verifyV3.clear();
        init.clear();
        for (String k : new String[]{"boardMsg", "forceMsg", "updateUrl", "updateMsg", "isForce", "h5Url", "gameSpiritUrl",
                "showGameSpirit", "tobnapp", "isChecking", "gdt_report", "orientation", "isSwBn", "open_real_name"}) {
            init.put(k, k.startsWith("is") || k.equals("forceMsg") || k.equals("showGameSpirit")
                    || k.equals("gdt_report") || k.equals("open_real_name") ? (Object) 0 : "");
        }
        setInitVerifyV3(0, 0);
        init.put("replace_lp", new JSONArray());
        initRet = 0;
        initMsg = "";
        isCollectInfo = 0;
        svipUrl = "";
        exchangeRate = "1";
        platformPays = false;
        lastOrderId = null;
    }

    // ---- 测试设置 ----

    /** /app/init/v3 的 content 字段, 如 boardMsg, updateUrl, isForce, replace_lp (JSONArray) */
    public synchronized PlatformServer setInit(String key, Object value) {
        init.put(key, value);
        return this;
    }

    /** content.is_verify_v3 {open, fork_limit_pay} */
    public synchronized PlatformServer setInitVerifyV3(Object open, Object forkLimitPay) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("open", open);
        v.put("fork_limit_pay", forkLimitPay);
        init.put("is_verify_v3", new JSONObject(v));
        return this;
    }

    /** ret 非 0 时只回 ret 和 msg (2 为退出提示) */
    public synchronized PlatformServer setInitResult(int ret, String msg) {
        initRet = ret;
        initMsg = msg;
        return this;
    }

    /** /user/info/v2 的 verify_v3 字段, 如 is_visitor, not_verify_limit_hour, is_adult */
    public synchronized PlatformServer setVerifyV3(String key, Object value) {
        verifyV3.put(key, value);
        return this;
    }

    public synchronized PlatformServer setSvip(int isCollectInfo, String svipUrl) {
        this.isCollectInfo = isCollectInfo;
        this.svipUrl = svipUrl;
        return this;
    }

    /** /api/init 的 content.switch */
    public synchronized PlatformServer setPlatformPays(boolean platformPays) {
        this.platformPays = platformPays;
        return this;
    }

    /** /api/preRequest 对该用户回 ret 2 和 msg; msg 为 null 时去掉限制 */
    public synchronized PlatformServer setPayLimit(String userId, String msg) {
        if (msg == null) {
            payLimits.remove(userId);
        } else {
            payLimits.put(userId, msg);
        }
        return this;
    }

    public synchronized PlatformServer setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    /** 订单改为已支付 (status 2); 没有这个订单时返回 false */
    public synchronized boolean markPaid(String orderId) throws Exception {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.put("status", 2);
        return true;
    }

    /** 该路径回 503 (服务不可用), 直到 reset */
    public synchronized PlatformServer setDown(String path) {
        down.add(path);
        return this;
    }

    /** 该路径的回答声明完整长度却只发一半就断开 (读 body 失败), 直到 reset */
    public synchronized PlatformServer setCut(String path) {
        cut.add(path);
        return this;
    }

    /** /kick 对该 uid 回 403 */
    public synchronized PlatformServer kick(String uid) {
        kicked.add(uid);
        return this;
    }

    // ---- 读取记录 ----

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public Request last(String path) {
        List<Request> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** 等到该路径至少有 count 个请求, 返回最后一个; 超时返回 null */
    public Request await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests(path).size() < count) {
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(10);
        }
        return last(path);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** 订单: 下单时的参数加 status (1 未付, 2 已付) */
    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    // ---- 处理请求 ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Request r = new Request(ex.getRequestMethod(), path, query, buf.toString("UTF-8"));
        try {
            if (path.startsWith("/fxa1/") || path.startsWith("/bna1/")) {
                // StatsReporter: 整个查询串是 Base64 (NO_WRAP, /dur 为 DEFAULT 带换行); '+' 不是空格
                String q = URLDecoder.decode(query == null ? "" : query.replace("+", "%2B"), "UTF-8");
                r.data = Base64.getMimeDecoder().decode(q);
            } else {
                form(query, r.params);
                form(r.body, r.params);
            }
            synchronized (this) {
                route(r);
            }
        } catch (Exception e) {
            r.status = e instanceof IllegalArgumentException ? 400 : 500;
            r.answer = String.valueOf(e);
        }
        requests.add(r);
        if (print) {
            System.out.println("[PlatformServer] " + r + " -> " + r.status + " " + r.answer);
        }
        byte[] out = r.answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", (r.answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        // 截断的回答: close 发现少发了字节, 便断开连接
        os.write(out, 0, cut.contains(r.path) ? out.length / 2 : out.length);
        os.close();
    }

    private void route(Request r) throws Exception {
        Map<String, String> p = r.params;
        String uid = p.get("userId");
        JSONObject o = new JSONObject().put("ret", 0);
        JSONObject c = new JSONObject();
        r.status = 200;
        if (down.contains(r.path)) {
            r.status = 503;
            fail(o, "服务不可用");
            r.answer = o.toString();
            return;
        }
        switch (r.path) {
            case "/app/init/v3":
                o.put("ret", initRet);
                if (initRet != 0) {
                    o.put("msg", initMsg);
                } else {
                    o.put("content", new JSONObject(init));
                }
                break;
            case "/account/register":
                if (empty(p.get("username")) || empty(p.get("password"))) {
                    fail(o, "用户名和密码不能为空");
                } else if (accounts.containsKey(p.get("username"))) {
                    fail(o, "用户名已存在");
                } else {
                    accounts.put(p.get("username"), p.get("password"));
                }
                break;
            case "/account/login":
                if (!empty(p.get("username")) && p.get("password") != null && p.get("password").equals(accounts.get(p.get("username")))) {
                    o.put("content", c.put("sid", UUID.randomUUID().toString()));
                } else {
                    fail(o, "用户名或密码错误");
                }
                break;
            case "/user/info/v2": {
                if (!empty(p.get("realInfo"))) {
                    realInfos.put(uid, new JSONObject(p.get("realInfo")));
                }
                String[] nameId = bound.get(uid);
                JSONObject realInfo = realInfos.get(uid);
                o.put("content", c.put("userId", uid).put("isNeedReal", nameId == null ? 1 : 0)
                        .put("name", nameId == null ? "" : nameId[0]).put("idCard", nameId == null ? "" : nameId[1])
                        .put("isCollectInfo", isCollectInfo).put("svipUrl", svipUrl)
                        .put("verify_v3", new JSONObject(verifyV3)).put("realInfo", realInfo == null ? new JSONObject() : realInfo));
                break;
            }
            case "/user/bind":
                if (empty(p.get("name")) || empty(p.get("idCard"))) {
                    fail(o, "姓名和身份证号不能为空");
                } else {
                    bound.put(uid, new String[]{p.get("name"), p.get("idCard")});
                }
                break;
            case "/api/init":
                o.put("content", c.put("switch", platformPays ? 1 : 0));
                break;
            case "/api/preRequest":
                if (payLimits.containsKey(uid)) {
                    o.put("ret", 2).put("msg", payLimits.get(uid));
                }
                break;
            case "/api/request":
            case "/pay/request": {
                String id = (r.path.equals("/api/request") ? "YH" : "BN") + String.format("%08d", ++seq);
                orders.put(id, new JSONObject(p).put("status", 1));
                lastOrderId = id;
                if (r.path.equals("/api/request")) {
                    c.put("orderId", id).put("sign", Cryptography.md5(id + "&" + p.get("amount") + "&" + uid))
                            .put("notifyUrl", p.get("notifyUrl")).put("exchangeRate", exchangeRate);
                } else {
                    c.put("url", url() + "/pay/cashier?orderId=" + id).put("bnOrderId", id);
                }
                o.put("content", c);
                break;
            }
            case "/api/getOrderInfo": {
                JSONObject order = orders.get(p.get("orderId"));
                if (order == null) {
                    fail(o, "订单不存在");
                } else {
                    o.put("content", c.put("orderId", p.get("orderId")).put("status", order.getInt("status")));
                }
                break;
            }
            case "/pay/center":
                r.answer = "<html><body><h3>收银台</h3><p>商品: " + p.get("product") + "</p><p>金额: " + p.get("total_fee") + "</p></body></html>";
                return;
            case "/pay/cashier": {
                JSONObject order = orders.get(p.get("orderId"));
                if (order == null) {
                    r.status = 404;
                    r.answer = "<html><body>订单不存在: " + p.get("orderId") + "</body></html>";
                } else {
                    r.answer = "<html><body><h3>收银台</h3><p>订单: " + p.get("orderId") + "</p><p>商品: " + order.optString("productName")
                            + "</p><p>金额: " + order.optString("amount") + "</p><p>" + (order.getInt("status") == 2 ? "已支付" : "未支付") + "</p></body></html>";
                }
                return;
            }
            case "/fxapp":
                o.put("event", p.get("event"));
                break;
            case "/kick":
                if (kicked.contains(p.get("uid"))) {
                    r.status = 403;
                    fail(o, "账号已被踢下线");
                }
                o.put("uid", p.get("uid"));
                break;
            default:
                if (r.data != null) {
                    o.put("size", r.data.length);
                } else if (r.method.equals("GET") && r.path.startsWith("/download/")) {
                    // 下载文件: 内容为路径重复 1000 次
                    StringBuilder file = new StringBuilder();
                    for (int i = 0; i < 1000; i++) {
                        file.append(r.path);
                    }
                    r.answer = file.toString();
                    return;
                } else {
                    r.status = 404;
                    fail(o, "没有这个接口: " + r.path);
                }
        }
        r.answer = o.toString();
    }

    private static void fail(JSONObject o, String msg) throws Exception {
        o.put("ret", 1).put("msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (empty(s)) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }
}
