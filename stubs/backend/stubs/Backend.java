/*
 * Stand-in for the OBD telematics backend, which can't be had here: the auth server (timeseed,
 * login), the car server (cgi-bin/v2/obd-mb/...) and the update server (checkupdate and the
 * download). One HTTP server on 127.0.0.1 answers all three; the app reaches it as its HTTP proxy
 * (useAsProxy), so each request names the original host and is told apart by its path. Accounts
 * and cars come from backend.json beside this folder; changes stay in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend implements HttpHandler {
    public static final String DATA_FILE = "stubs/backend/backend.json";
    private static final String[] COM_NAMES = {"水温", "发动机", "刹车", "电压", "油耗"};
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer server;
    public final JSONObject data;
    private final Set<Long> seeds = new HashSet<Long>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private long lastSeed;

    public Backend(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points every HTTP request of this JVM at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.endsWith("/download/obdcardoctor.apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            JSONObject reply = answer(path.substring(path.lastIndexOf('/') + 1), q);
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized JSONObject answer(String call, Map<String, String> q) throws Exception {
        if (call.equals("timeseed")) {
            long seed = Math.max(new Date().getTime(), lastSeed + 1);
            lastSeed = seed;
            seeds.add(seed);
            return new JSONObject().put("success", true).put("timestamp", seed);
        }
        if (call.equals("login")) {
            return login(q.get("username"), q.get("sign"));
        }
        if (call.equals("checkupdate")) {
            JSONObject u = data.getJSONObject("update");
            return new JSONObject().put("data", new JSONObject()
                    .put("latest_version", u.getString("latest_version"))
                    .put("latest_time", day(u.getString("latest_time")))
                    .put("description", u.getString("description"))
                    .put("download_url", "http://dev.vendor.example/v1/common/download/obdcardoctor.apk"));
        }
        JSONObject account = account(q.get("uid"));
        if (account == null) {
            return failure("用户不存在");
        }
        JSONObject car = account.getJSONObject("car");
        // These three calls carry no session token.
        if (call.equals("setremindparm")) {
            car.put("rule", new JSONObject().put("mile", Integer.parseInt(q.get("maxmile")))
                    .put("day", Integer.parseInt(q.get("maxday"))));
            return ok();
        }
        if (call.equals("addmaintainRecord")) {
            car.put("maintain", new JSONObject().put("mile", Integer.parseInt(q.get("mile")))
                    .put("date", date(Long.parseLong(q.get("date")))));
            return ok();
        }
        if (call.equals("addrevise")) {
            car.put("total_mile", Integer.parseInt(q.get("mile")));
            return ok();
        }
        if (!q.get("uid").equals(sessions.get(q.get("usrtoken")))) {
            return failure("登录已失效，请重新登录");
        }
        if (call.equals("getcarstatus")) {
            return carStatus(car);
        }
        if (call.equals("getcomdetail")) {
            return comDetail(car, q.get("comid"));
        }
        if (call.equals("getcarhealth")) {
            return carHealth(car);
        }
        if (call.equals("getfaultreason")) {
            return faultReason(car, q.get("type"));
        }
        if (call.equals("getmainremind")) {
            return remind(car);
        }
        if (call.equals("clearcarmileage")) {
            car.put("maintain", new JSONObject().put("mile", car.getInt("total_mile"))
                    .put("date", date(new Date().getTime())));
            return remind(car);
        }
        return null;
    }

    /** Success only for a sign of a timestamp this server handed out, then md5(md5(pwd) + it). */
    private JSONObject login(String username, String sign) throws Exception {
        JSONObject account = account(username);
        if (account == null || sign == null || sign.length() <= 32) {
            return new JSONObject().put("success", false);
        }
        String timestamp = sign.substring(0, sign.length() - 32);
        long seed;
        try {
            seed = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return new JSONObject().put("success", false);
        }
        String expected = timestamp + md5(md5(account.getString("password")) + timestamp);
        if (!seeds.remove(seed) || !expected.equals(sign)) {
            return new JSONObject().put("success", false);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.getString("userid"));
        return new JSONObject().put("success", true).put("userid", account.getString("userid"))
                .put("username", account.getString("username")).put("usertype", account.getString("usertype"))
                .put("sign", token);
    }

    private JSONObject carStatus(JSONObject car) throws JSONException {
        JSONObject states = car.getJSONObject("coms");
        JSONArray coms = new JSONArray();
        int status = 0;
        StringBuilder abnormal = new StringBuilder();
        for (int id = 1; id <= 5; id++) {
            int state = states.getInt(String.valueOf(id));
            coms.put(new JSONObject().put("comid", String.valueOf(id)).put("status", state));
            status = Math.max(status, state);
            if (state != 0) {
                abnormal.append(abnormal.length() > 0 ? "、" : "").append(COM_NAMES[id - 1]);
            }
        }
        String prompt = status == 0 ? "各部件状态正常，请放心驾驶" : abnormal + "状态异常，请尽快检修";
        return ok().put("status", status).put("prompt", prompt).put("coms", coms);
    }

    private JSONObject comDetail(JSONObject car, String comid) throws JSONException {
        JSONArray errors = new JSONArray();
        for (JSONObject f : faults(car)) {
            if (f.getString("com").equals(comid)) {
                errors.put(new JSONObject().put("error_type", String.valueOf(f.getInt("severity")))
                        .put("error_desc", f.getString("desc")));
            }
        }
        return ok().put("coms", new JSONArray().put(new JSONObject().put(comid, errors)));
    }

    /** total counts every record, fault those of severity 0 and 1 (tow or repair). */
    private JSONObject carHealth(JSONObject car) throws JSONException {
        int[] perType = new int[8];
        int total = 0;
        int fault = 0;
        for (JSONObject f : faults(car)) {
            perType[Integer.parseInt(f.getString("type"))]++;
            total++;
            if (f.getInt("severity") < 2) {
                fault++;
            }
        }
        JSONObject counts = new JSONObject();
        for (int t = 0; t < perType.length; t++) {
            counts.put(String.valueOf(t), perType[t]);
        }
        int status = total == 0 ? 0 : fault == 0 ? 1 : 2;
        return ok().put("statistics", new JSONObject().put("total", total).put("fault", fault).put("status", status))
                .put("data", counts);
    }

    /** The faults of one type grouped by day, newest day first. */
    private JSONObject faultReason(JSONObject car, String type) throws Exception {
        Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
        List<JSONObject> faults = faults(car);
        Collections.sort(faults, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("time").compareTo(a.optString("time"));
            }
        });
        int total = 0;
        for (JSONObject f : faults) {
            if (!f.getString("type").equals(type)) {
                continue;
            }
            String day = f.getString("time").substring(0, 10);
            if (!days.containsKey(day)) {
                days.put(day, new JSONArray());
            }
            days.get(day).put(new JSONObject().put("reason", f.getString("desc")).put("datetime", f.getString("time")));
            total++;
        }
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, JSONArray> e : days.entrySet()) {
            groups.put(new JSONObject().put("date", e.getKey()).put("fault", e.getValue()));
        }
        JSONObject record = new JSONObject().put("date", String.valueOf(day(car.getJSONObject("maintain").getString("date"))))
                .put("type", Integer.parseInt(type)).put("total", total);
        return ok().put("record", record).put("data", groups);
    }

    /** Maintenance is due once the rule's days or mileage since the last maintenance have passed. */
    private JSONObject remind(JSONObject car) throws Exception {
        JSONObject rule = car.getJSONObject("rule");
        JSONObject maintain = car.getJSONObject("maintain");
        int miles = car.getInt("total_mile") - maintain.getInt("mile");
        long days = (new Date().getTime() - day(maintain.getString("date"))) / DAY;
        boolean due = miles >= rule.getInt("mile") || days >= rule.getInt("day");
        String prompt = due ? "已到保养周期，请尽快保养" : "距下次保养还有" + (rule.getInt("mile") - miles) + "公里或"
                + (rule.getInt("day") - days) + "天";
        return ok().put("status", due ? 1 : 0).put("prompt", prompt)
                .put("total_mile", car.getInt("total_mile"))
                .put("last_maint_date", maintain.getString("date"))
                .put("last_main_mile", maintain.getInt("mile"))
                .put("main_inter_day", rule.getInt("day"))
                .put("main_inter_mile", rule.getInt("mile"));
    }

    /** The update file: apk_size bytes naming the version, served with its Content-Length. */
    private byte[] apk() throws Exception {
        JSONObject u = data.getJSONObject("update");
        byte[] name = ("obdcardoctor " + u.getString("latest_version") + "\n").getBytes("UTF-8");
        // Unlike a real update, these repeated text bytes form no APK archive, so the package
        // installer can't open the downloaded file; only its size stands in for a real one.
        byte[] apk = new byte[u.getInt("apk_size")];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = name[i % name.length];
        }
        return apk;
    }

    private JSONObject account(String userid) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("userid").equals(userid)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> faults(JSONObject car) throws JSONException {
        JSONArray array = car.getJSONArray("faults");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("retcode", 0).put("retmsg", "");
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("retcode", 1).put("retmsg", message);
    }

    private static long day(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
