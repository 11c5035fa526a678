/*
 * Every request is built the same way: request() sets the URL and, given a token, a Bearer
 * Authorization header; the verb method adds a JSON body for POST, PUT and DELETE; and enqueue()
 * hands it to one shared client. Calls are asynchronous, so callers return at once and OkHttp runs
 * the callback later on its own worker thread, not on the Android main thread.
 */
package cn.cynefen.qlmb.utils.http;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the app's requests to the panel, each enqueued; the reply goes to the given callback.
 */
public class OkHttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpUtils INSTANCE = new OkHttpUtils();
    /**
     * One client for all calls, so connections and worker threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public void doGetRequest(String url, String token, Callback callback) {
        enqueue(request(url, token).get(), callback);
    }

    public void doJsonRequest(String url, String token, String json, Callback callback) {
        enqueue(request(url, token).post(RequestBody.create(JSON, json)), callback);
    }

    public void doPutRequest(String url, String token, String json, Callback callback) {
        enqueue(request(url, token).put(RequestBody.create(JSON, json)), callback);
    }

    public void doDelRequest(String url, String token, String json, Callback callback) {
        enqueue(request(url, token).delete(RequestBody.create(JSON, json)), callback);
    }

    private Request.Builder request(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        // A null token sends the request without an Authorization header.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    private void enqueue(Request.Builder builder, Callback callback) {
        client.newCall(builder.build()).enqueue(callback);
    }
}
