/*
 * Stand-in for Tencent qcloud-foundation's com.tencent.qcloud.core.auth.BasicQCloudCredentials:
 * a plain holder of secret id, sign key and key time.
 */
package com.tencent.qcloud.core.auth;

public class BasicQCloudCredentials implements QCloudLifecycleCredentials {

    private final String secretId;
    private final String signKey;
    private final String keyTime;

    public BasicQCloudCredentials(String secretId, String signKey, String keyTime) {
        this.secretId = secretId;
        this.signKey = signKey;
        this.keyTime = keyTime;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }

    @Override
    public String getSignKey() {
        return signKey;
    }

    @Override
    public String getKeyTime() {
        return keyTime;
    }
}
