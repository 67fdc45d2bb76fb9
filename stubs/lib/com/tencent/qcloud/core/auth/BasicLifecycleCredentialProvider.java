/*
 * Stand-in for Tencent qcloud-foundation's
 * com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider: keeps the credentials from
 * fetchNewCredentials() and fetches new ones once their key time has run out. Subclasses
 * implement fetchNewCredentials() only.
 */
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

/**
 * Caches credentials, refetching when none exist or the key time's end (seconds, after ';') has
 * passed or won't parse; a null fetch throws.
 */
public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {

    private QCloudLifecycleCredentials credentials;

    public BasicLifecycleCredentialProvider() {
    }

    @Override
    public final synchronized QCloudCredentials getCredentials() throws QCloudClientException {
        if (credentials == null || expired(credentials)) {
            refresh();
        }
        return credentials;
    }

    @Override
    public final synchronized void refresh() throws QCloudClientException {
        QCloudLifecycleCredentials fresh = fetchNewCredentials();
        if (fresh == null) {
            throw new QCloudClientException("fetchNewCredentials returned null");
        }
        credentials = fresh;
    }

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    private static boolean expired(QCloudLifecycleCredentials c) {
        String keyTime = c.getKeyTime();
        int sep = keyTime == null ? -1 : keyTime.indexOf(';');
        if (sep < 0) {
            return true;
        }
        try {
            long end = Long.parseLong(keyTime.substring(sep + 1).trim());
            return System.currentTimeMillis() / 1000 >= end;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
