/*
 * Stand-in for the self-hosted task panel's HTTP API, which can't be had here. It serves exactly the
 * endpoints the app calls, keeps real state (seeded from stubs/panel-seed.json) and answers from it.
 * No command of a task is executed: a run is only recorded. Listens on 127.0.0.1 only.
 * Start: see the README; tests start it in-process with start(0, seed).
 */
package panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PanelServer {
    /** How long a recorded run stays "running". */
    private static final long RUN_MILLIS = 1000;

    private final HttpServer http;
    private final JSONObject state;
    private final Set<String> tokens = new HashSet<>();
    private int requestCount;

    private PanelServer(HttpServer http, JSONObject state) {
        this.http = http;
        this.state = state;
    }

    public static PanelServer start(int port, Path seed) throws IOException {
        JSONObject state = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PanelServer server = new PanelServer(http, state);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "5700"));
        PanelServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/panel-seed.json"));
        System.out.println("panel stand-in on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The whole state: account, version, notification, frequency, tasks, envs, loginLog. */
    public synchronized JSONObject state() {
        settleRuns();
        return state;
    }

    /** How many requests have come in. */
    public synchronized int requestCount() {
        return requestCount;
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                requestCount++;
                settleRuns();
                reply = route(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException e) {
            reply = error(400, "请求有误：" + e.getMessage());
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.getIntValue("code"), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange ex, String call, String body) {
        if (call.equals("POST /api/user/login")) {
            return login(ex, JSON.parseObject(body));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            return error(401, "登录已过期，请重新登录");
        }
        String search = query(ex, "searchValue");
        JSONArray tasks = state.getJSONArray("tasks");
        JSONArray envs = state.getJSONArray("envs");
        switch (call) {
            case "GET /api/crons":
                return ok(filter(tasks, search, "command"));
            case "PUT /api/crons":
                return ok(edit(tasks, JSON.parseObject(body), "name", "schedule", "command"));
            case "PUT /api/crons/run":
                return ok(filter(runTasks(byIds(tasks, body)), null, "command"));
            case "PUT /api/crons/disable":
            case "PUT /api/crons/enable":
                return ok(setFlag(byIds(tasks, body), "isDisabled", call.endsWith("disable") ? 1 : 0));
            case "GET /api/envs":
                return ok(filter(envs, search, "value"));
            case "POST /api/envs":
                return addEnvs(envs, JSON.parseArray(body));
            case "PUT /api/envs":
                return ok(edit(envs, JSON.parseObject(body), "name", "value", "remarks"));
            case "DELETE /api/envs":
                envs.removeAll(byIds(envs, body));
                return ok(null);
            case "PUT /api/envs/disable":
            case "PUT /api/envs/enable":
                return ok(setFlag(byIds(envs, body), "status", call.endsWith("disable") ? 1 : 0));
            case "GET /api/user/notification":
                return ok(state.getJSONObject("notification"));
            case "GET /api/system/log/remove":
                return ok(new JSONObject().fluentPut("frequency", state.getInteger("frequency")));
            case "PUT /api/system/log/remove":
                state.put("frequency", JSON.parseObject(body).getInteger("frequency"));
                return ok(null);
            case "PUT /api/system/update-check":
                return ok(updateCheck(state.getJSONObject("version")));
            case "GET /api/user/login-log":
                JSONArray log = new JSONArray(state.getJSONArray("loginLog"));
                Collections.reverse(log);
                return ok(log);
            default:
                String[] part = ex.getRequestURI().getPath().split("/");
                if (call.startsWith("GET /api/crons/") && part.length == 5 && part[4].equals("log")) {
                    JSONObject task = find(tasks, part[3]);
                    return ok(task.getString("log") == null ? "" : task.getString("log"));
                }
                return error(404, "接口不存在：" + ex.getRequestURI().getPath());
        }
    }

    private JSONObject login(HttpExchange ex, JSONObject body) {
        JSONObject account = state.getJSONObject("account");
        boolean right = account.getString("username").equals(body.getString("username"))
                && account.getString("password").equals(body.getString("password"));
        JSONArray loginLog = state.getJSONArray("loginLog");
        JSONObject previous = null;
        for (Object entry : loginLog) {
            if (((JSONObject) entry).getIntValue("status") == 0) {
                previous = (JSONObject) entry;
            }
        }
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String agent = ex.getRequestHeaders().getFirst("User-Agent");
        loginLog.add(new JSONObject().fluentPut("timestamp", System.currentTimeMillis())
                .fluentPut("status", right ? 0 : 1)
                .fluentPut("platform", agent == null ? "未知" : agent)
                .fluentPut("ip", ip)
                .fluentPut("address", ex.getRemoteAddress().getAddress().isLoopbackAddress() ? "本机" : "未知"));
        if (!right) {
            return error(400, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return ok(new JSONObject().fluentPut("token", token)
                .fluentPut("lastip", previous == null ? "" : previous.getString("ip"))
                .fluentPut("lastaddr", previous == null ? "" : previous.getString("address")));
    }

    private JSONObject addEnvs(JSONArray envs, JSONArray added) {
        for (Object o : added) {
            String name = ((JSONObject) o).getString("name");
            if (name == null || name.trim().isEmpty()) {
                return error(400, "变量名不能为空");
            }
        }
        JSONArray result = new JSONArray();
        for (Object o : added) {
            JSONObject in = (JSONObject) o;
            JSONObject env = new JSONObject().fluentPut("_id", UUID.randomUUID().toString())
                    .fluentPut("name", in.getString("name")).fluentPut("value", in.getString("value"))
                    .fluentPut("remarks", in.getString("remarks")).fluentPut("status", 0)
                    .fluentPut("created", System.currentTimeMillis());
            envs.add(env);
            result.add(env);
        }
        return ok(result);
    }

    private JSONArray runTasks(JSONArray tasks) {
        long now = System.currentTimeMillis();
        for (Object o : tasks) {
            JSONObject task = (JSONObject) o;
            task.put("status", 0);
            task.put("last_execution_time", now / 1000);
            // Every run here lasts a fixed RUN_MILLIS, whatever the command, and is ended by
            // settleRuns on the next request or state() call; in the real panel a run lasts as
            // long as its command takes. Because last_execution_time is cut to whole seconds,
            // until minus it falls between 1000 and 1999 ms, so last_running_time always comes out
            // as 1.
            task.put("runUntil", now + RUN_MILLIS);
            // The log gets only this start line and the closing line from settleRuns, with no
            // output of the command, unlike the real panel, where the log holds what the command
            // printed.
            appendLog(task, "## 开始执行 " + stamp(now) + "\n$ " + task.getString("command") + "\n");
        }
        return tasks;
    }

    /** Ends every recorded run whose time is up: idle again, with its run time and a closing log line. */
    private void settleRuns() {
        long now = System.currentTimeMillis();
        for (Object o : state.getJSONArray("tasks")) {
            JSONObject task = (JSONObject) o;
            Long until = task.getLong("runUntil");
            if (until != null && until <= now) {
                long seconds = Math.max(1, (until - task.getLong("last_execution_time") * 1000) / 1000);
                task.remove("runUntil");
                task.put("status", 1);
                task.put("last_running_time", seconds);
                appendLog(task, "## 执行结束 " + stamp(until) + "，耗时 " + seconds + " 秒\n");
            }
        }
    }

    private static void appendLog(JSONObject task, String lines) {
        String log = task.getString("log");
        task.put("log", (log == null ? "" : log) + lines);
    }

    private static String stamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static JSONObject updateCheck(JSONObject version) {
        String latest = version.getString("latest");
        return new JSONObject().fluentPut("hasNewVersion", compare(latest, version.getString("current")) > 0)
                .fluentPut("lastVersion", latest)
                .fluentPut("lastLog", version.getString("lastLog"));
    }

    /** Compares dotted versions part by part as numbers: 2.10.13 is older than 2.11.0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static JSONArray filter(JSONArray items, String search, String otherField) {
        JSONArray result = new JSONArray();
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (search == null || item.getString("name").contains(search) || item.getString(otherField).contains(search)) {
                JSONObject copy = (JSONObject) item.clone();
                copy.remove("log");
                copy.remove("runUntil");
                result.add(copy);
            }
        }
        return result;
    }

    private static JSONObject edit(JSONArray items, JSONObject change, String... fields) {
        JSONObject item = find(items, change.getString("_id"));
        for (String field : fields) {
            if (change.containsKey(field)) {
                item.put(field, change.getString(field));
            }
        }
        return item;
    }

    private static JSONArray setFlag(JSONArray items, String field, int value) {
        for (Object o : items) {
            ((JSONObject) o).put(field, value);
        }
        return items;
    }

    /** The items named by a JSON array of ids; any unknown id fails the whole call. */
    private static JSONArray byIds(JSONArray items, String body) {
        JSONArray result = new JSONArray();
        for (String id : JSON.parseArray(body, String.class)) {
            result.add(find(items, id));
        }
        return result;
    }

    private static JSONObject find(JSONArray items, String id) {
        for (Object o : items) {
            if (((JSONObject) o).getString("_id").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new IllegalArgumentException("找不到 id " + id);
    }

    private static String query(HttpExchange ex, String name) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("data", data);
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }
}
