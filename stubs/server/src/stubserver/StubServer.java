/*
 * Replacement for the SDK's servers, for the start runner and tests: the API that
 * rentebex.handler.ApiHandler posts to (root and rootv3) and the pay API of PayApiHandler.API,
 * served in-process on 127.0.0.1 with an ephemeral port. Answers are computed from the request
 * and the data files in stubs/server/data (products.json: the product list; online.json: the online
 * parameters; exchange_codes.json: redeemable codes and their rewards); every request body is kept
 * in memory for the tests.
 * It never marks an order paid; only a test may set Order.paid.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.core.OrderState;
import rentebex.handler.ApiHandler;
import rentebex.handler.ClientGetSignatureUtils;
import rentebex.handler.PayApiHandler;

public class StubServer {

    /** Verify answer for a known order that is not paid yet (none of OrderState's values). */
    public static final int WAITING = 603;
    /** Verify answer for a sign that does not match. */
    public static final int SIGN_ERROR = 604;

    private static final Set<String> PROVINCES = Set.of("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52",
            "53", "54", "61", "62", "63", "64", "65", "71", "81", "82");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** An order of the pay API; nothing here sets paid, a test may. */
    public static class Order {
        public final String orderId;
        public final JSONObject request;
        public volatile boolean paid;

        Order(String orderId, JSONObject request) {
            this.orderId = orderId;
            this.request = request;
        }
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The sign salt shared with the client. */
    public String salt = ClientGetSignatureUtils.SALT;

    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> checks = new ConcurrentHashMap<>();
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    private final JSONArray products;
    private final JSONObject online;
    private final JSONObject exchangeCodes;
    private final HttpServer http;
    private final ExecutorService executor;

    private StubServer() throws IOException {
        try {
            products = new JSONArray(read("products.json"));
            online = new JSONObject(read("online.json"));
            exchangeCodes = new JSONObject(read("exchange_codes.json"));
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** root -> base, rootv3 -> base + "v3/", pay API -> base + "pay/". */
    public void pointSdkAtMe() {
        ApiHandler.root = baseUrl();
        ApiHandler.rootv3 = baseUrl() + "v3/";
        PayApiHandler.API = baseUrl() + "pay/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Bodies received on a path, oldest first. Paths are relative to the base, with the prefix:
     * e.g. "kengsdk/api/getServerTime", "v3/third/nl/idCard/check", "pay/api/order/client";
     * verify is kept under "pay/api/order/verify" as {"orderId","sign"}.
     */
    public List<JSONObject> received(String path) {
        List<JSONObject> list = received.getOrDefault(path, Collections.emptyList());
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static String read(String name) throws IOException {
        return Files.readString(Path.of("stubs/server/data", name), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (path.startsWith("pay/api/order/verify/")) {
                String[] parts = path.substring("pay/api/order/verify/".length()).split("/");
                in = new JSONObject().put("orderId", parts[0]).put("sign", parts.length > 1 ? parts[1] : "");
                path = "pay/api/order/verify";
            }
            received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(in);
            answer = answer(path, new JSONObject(in.toString()));
            if (answer == null) {
                status = 404;
                answer = error(404, "no such path: " + path);
            }
        } catch (JSONException e) {
            status = 400;
            answer = error(400, "bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject in) throws JSONException {
        switch (path) {
            case "kengsdk/api/getServerTime":
                return ok(System.currentTimeMillis());
            case "kengsdk/api/getAppProductList":
                return ok(products);
            case "kengsdk/api/getOnlineParams":
                return ok(online);
            case "kengsdk/api/exchangeCode":
                return redeem(in.optString("code").trim());
            case "statistics/api/reportAdAction":
            case "statistics/api/reportErrorLog":
            case "statistics/api/reportClientAction":
            case "v3/statistics/nl/report/adEvent":
            case "v3/statistics/nl/report/error":
            case "v3/third/nl/idCard/wclLoginout":
                return new JSONObject().put("code", 0);
            case "v3/third/nl/idCard/check":
                return idCheck(in.optString("idNum").trim().toUpperCase(), in.optString("name").trim());
            case "v3/third/nl/idCard/query":
                JSONObject check = checks.get(in.optString("checkId"));
                return ok(check != null ? check : new JSONObject().put("status", 1).put("message", "认证记录不存在"));
            case "pay/api/order/client":
                return orderClient(in);
            case "pay/api/order/verify":
                return orderVerify(in.getString("orderId"), in.getString("sign"));
            default:
                return null;
        }
    }

    private JSONObject redeem(String code) throws JSONException {
        JSONObject reward = exchangeCodes.optJSONObject(code);
        if (reward == null) return error(1, "兑换码无效");
        if (!redeemed.add(code)) return error(2, "兑换码已被使用");
        return ok(new JSONObject().put("code", code).put("reward", reward));
    }

    private JSONObject idCheck(String id, String name) throws JSONException {
        String why = name.isEmpty() ? "姓名不能为空" : idProblem(id);
        if (why != null) return ok(new JSONObject().put("status", 1).put("message", why));
        String checkId = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject().put("status", 0).put("checkId", checkId).put("checkPi", md5(id + "|" + name));
        checks.put(checkId, data);
        return ok(data);
    }

    /** Null when the 18-digit id is valid: region, real birth date, ISO 7064 mod 11-2 check digit. */
    private static String idProblem(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return "身份证号码应为18位";
        if (!PROVINCES.contains(id.substring(0, 2))) return "身份证号码地区码无效";
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) return "身份证号码出生日期无效";
        } catch (RuntimeException e) {
            return "身份证号码出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17) ? null : "身份证号码校验位错误";
    }

    private JSONObject orderClient(JSONObject in) throws JSONException {
        String sign = in.optString("sign", null);
        in.remove("sign");
        String orderId = in.optString("orderId");
        if (sign == null || !sign.equals(sign(in).toUpperCase())) return error(1, "签名错误");
        if (orderId.isEmpty()) return error(2, "缺少订单号");
        if (orders.putIfAbsent(orderId, new Order(orderId, in)) != null) return error(3, "订单已存在");
        return ok(new JSONObject().put("orderId", orderId));
    }

    private JSONObject orderVerify(String orderId, String sign) throws JSONException {
        if (!sign.equals(sign(new JSONObject().put("orderId", orderId)))) return error(SIGN_ERROR, "签名错误");
        Order order = orders.get(orderId);
        int code = order == null ? OrderState.NOT_EXIST : order.paid ? OrderState.DELIVER : WAITING;
        String message = order == null ? "订单不存在" : order.paid ? "已支付，可发货" : "订单未支付";
        return new JSONObject().put("code", code).put("message", message).put("data", new JSONObject().put("orderId", orderId));
    }

    /** The client's sign rule (ClientGetSignatureUtils), server side. */
    private String sign(JSONObject params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String k = it.next();
            String v = params.isNull(k) ? "" : String.valueOf(params.opt(k));
            if (!v.isEmpty() && !k.contains("signature") && !k.contains("signMethod")) sorted.put(k, v);
        }
        StringJoiner pre = new StringJoiner("&");
        sorted.forEach((k, v) -> pre.add(k + "=" + v));
        return md5(pre + "&" + md5(salt));
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
