/*
 * Signs short-lived credentials for the Tencent COS SDK on the device. When the base provider
 * wants new credentials, fetchNewCredentials builds a key-time window running from now to now plus
 * keyDuration seconds. It signs that window string with HMAC-SHA1 under the permanent secret key
 * and returns secret id, signature and window together. The three fields are set in the
 * constructor and only read afterwards.
 */
package com.np.redenvelopes.util;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.BasicQCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 腾讯云对象存储的本地密钥签名，用永久密钥签出 keyDuration 秒内有效的密钥
 */
public class LocalCredentialProvider extends BasicLifecycleCredentialProvider {

    private String secretId;
    private String secretKey;
    private long keyDuration;  //密钥有效时长(秒)

    public LocalCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.keyDuration = keyDuration;
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        // Epoch seconds. With now = 1000 and keyDuration = 600, keyTime is "1000;1600"; that
        // string is both the signed data and the credential's key time.
        long current = System.currentTimeMillis() / 1000;
        String keyTime = current + ";" + (current + keyDuration);
        String signKey = hmacSha1(secretKey, keyTime);
        return new BasicQCloudCredentials(secretId, signKey, keyTime);
    }

    //HmacSHA1签名，返回小写的十六进制字符串
    private String hmacSha1(String key, String data) throws QCloudClientException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // Both key and data are read as UTF-8 bytes, so the signature depends on those exact
            // bytes.
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            byte[] bytes = mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // For a negative byte, %02x prints its unsigned value, so -1 gives "ff". The
                // 20-byte SHA-1 result becomes 40 hex characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure, such as an unavailable algorithm or a rejected key, reaches the caller
            // as the SDK's QCloudClientException.
            throw new QCloudClientException(e);
        }
    }
}
