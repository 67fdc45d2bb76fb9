/*
 * Stand-in for Tencent qcloud-foundation's com.tencent.qcloud.core.common.QCloudClientException:
 * a failure on the client side (credentials, I/O).
 */
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {

    public QCloudClientException(String message) {
        super(message);
    }

    public QCloudClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public QCloudClientException(Throwable cause) {
        super(cause);
    }
}
