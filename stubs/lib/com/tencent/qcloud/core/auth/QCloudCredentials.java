/*
 * Stand-in for Tencent qcloud-foundation's com.tencent.qcloud.core.auth.QCloudCredentials.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {

    String getSecretId();
}
