/*
 * Stand-in for Tencent qcloud-foundation's com.tencent.qcloud.core.auth.QCloudLifecycleCredentials:
 * credentials valid for a key time "start;end" (seconds), with the key derived for that window.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {

    String getSignKey();

    String getKeyTime();
}
