/*
 * Stand-in for Tencent COS's com.tencent.cos.xml.exception.CosXmlClientException: the upload
 * failed on the client side (file, network, credentials).
 */
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudClientException;

public class CosXmlClientException extends QCloudClientException {

    public CosXmlClientException(String message) {
        super(message);
    }

    public CosXmlClientException(Throwable cause) {
        super(cause);
    }
}
