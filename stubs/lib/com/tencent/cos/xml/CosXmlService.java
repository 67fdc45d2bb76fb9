/*
 * Stand-in for Tencent COS's com.tencent.cos.xml.CosXmlService: putObjectAsync PUTs the file's
 * bytes with OkHttp to "http://" + endpoint + "/" + bucket + "/" + cosPath, where endpoint is the
 * system property "cos.endpoint" (default "localhost:18080/cos"), one upload at a time on a background thread.
 * On a 2xx answer the result's accessUrl is endpoint + "/" + bucket + "/" + cosPath (no scheme)
 * and onSuccess is called; otherwise onFail, with a CosXmlServiceException (non-2xx) or a
 * CosXmlClientException (missing file, credentials, I/O). The request carries a COS-style
 * Authorization header made from the credential provider's key.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosXmlService {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService uploads = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "QCloud-Upload");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    /**
     * The context is ignored in this stub, while the COS SDK uses it to set up its client.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public void putObjectAsync(final PutObjectRequest request, final CosXmlResultListener listener) {
        uploads.execute(new Runnable() {
            @Override
            public void run() {
                putObject(request, listener);
            }
        });
    }

    private void putObject(PutObjectRequest request, CosXmlResultListener listener) {
        String endpoint = System.getProperty("cos.endpoint", "localhost:18080/cos");
        String location = endpoint + "/" + request.getBucket() + "/" + request.getCosPath();
        File file = new File(request.getSrcPath() == null ? "" : request.getSrcPath());
        if (!file.isFile()) {
            listener.onFail(request, new CosXmlClientException("no such file: " + request.getSrcPath()), null);
            return;
        }
        Request.Builder http = new Request.Builder()
                .url("http://" + location)
                .put(RequestBody.create(null, file));
        try {
            String authorization = authorization("put", "/" + request.getCosPath());
            if (authorization != null) {
                http.header("Authorization", authorization);
            }
        } catch (Exception e) {
            listener.onFail(request, new CosXmlClientException(e), null);
            return;
        }
        Response response;
        try {
            response = client.newCall(http.build()).execute();
        } catch (IOException e) {
            listener.onFail(request, new CosXmlClientException(e), null);
            return;
        }
        int code = response.code();
        String message = response.message();
        response.close();
        if (code < 200 || code >= 300) {
            // Only the status code and reason phrase are passed on. The COS SDK's
            // CosXmlServiceException also carries the error code and request id parsed from the
            // XML error body.
            listener.onFail(request, null, new CosXmlServiceException(code, message));
            return;
        }
        CosXmlResult result = new CosXmlResult();
        result.httpCode = code;
        result.accessUrl = location;
        listener.onSuccess(request, result);
    }

    /**
     * COS request signature over method and path (no signed headers or parameters), or null when
     * there is no provider or its credentials carry no sign key.
     */
    private String authorization(String method, String path) throws Exception {
        if (credentialProvider == null) {
            return null;
        }
        QCloudCredentials credentials = credentialProvider.getCredentials();
        if (!(credentials instanceof QCloudLifecycleCredentials)) {
            return null;
        }
        QCloudLifecycleCredentials c = (QCloudLifecycleCredentials) credentials;
        if (c.getSignKey() == null) {
            return null;
        }
        String keyTime = c.getKeyTime();
        String httpString = method + "\n" + path + "\n\n\n";
        String stringToSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1")
                .digest(httpString.getBytes("UTF-8"))) + "\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(c.getSignKey().getBytes("UTF-8"), "HmacSHA1"));
        String signature = hex(mac.doFinal(stringToSign.getBytes("UTF-8")));
        return "q-sign-algorithm=sha1&q-ak=" + c.getSecretId() + "&q-sign-time=" + keyTime
                + "&q-key-time=" + keyTime + "&q-header-list=&q-url-param-list=&q-signature=" + signature;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
