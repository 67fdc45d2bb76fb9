/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient. Every public method builds a
 * Request and hands it to enqueue, so the Callback runs later on an OkHttp worker thread rather
 * than the caller's. sendPost picks its body from its inputs: a URL-encoded form from params, a
 * multipart form when a file path is given, or an empty body when both are null.
 */
package com.np.redenvelopes.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class NetUtil {

    /**
     * Created once for the class, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void sendGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        enqueue(request, callback);
    }

    public static void sendGet(String url, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builderHeader(headers, builder);
        }
        enqueue(builder.build(), callback);
    }

    public static void sendPost(String url, Map<String, String> headers, Map<String, String> params, String filePath, Callback callback) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);

        if (headers != null) {
            builderHeader(headers, builder);
        }

        RequestBody requestBody = null;

        if (params != null) {
            requestBody = builderParams(params);
        }

        if (filePath != null) {
            // The order matters: the form body is built first, then its fields are added to the
            // multipart body as named parts after the file.
            requestBody = builderFileParams(filePath, requestBody);
        }

        if (requestBody != null) {
            builder.post(requestBody);
        } else {
            // OkHttp rejects a POST without a body, so a zero-length body is sent when there is
            // nothing to post.
            builder.post(Util.EMPTY_REQUEST);
        }

        enqueue(builder.build(), callback);
    }

    /**
     * addHeader appends rather than replaces, so a header already set on the builder is kept next
     * to the map's value.
     */
    private static void builderHeader(Map<String, String> headers, Request.Builder builder) {
        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
    }

    private static RequestBody builderParams(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        return builder.build();
    }

    /**
     * Puts the file first, as the part named "file" with the file's own name. Here requestBody can
     * only come from builderParams, which is why the cast to FormBody holds.
     */
    private static RequestBody builderFileParams(String filePath, RequestBody requestBody) {
        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("file/*"), file));
        if (requestBody != null) {
            FormBody form = (FormBody) requestBody;
            for (int i = 0; i < form.size(); i++) {
                builder.addFormDataPart(form.name(i), form.value(i));
            }
        }
        return builder.build();
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c.jpg" gives "c.jpg". With no slash,
     * lastIndexOf returns -1, so the whole string comes back.
     */
    private static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }
}
