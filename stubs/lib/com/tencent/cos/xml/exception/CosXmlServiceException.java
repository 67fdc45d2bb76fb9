/*
 * Stand-in for Tencent COS's com.tencent.cos.xml.exception.CosXmlServiceException: the object
 * store answered with a non-2xx status.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    private final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
