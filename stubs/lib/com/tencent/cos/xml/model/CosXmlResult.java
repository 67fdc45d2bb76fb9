/*
 * Stand-in for Tencent COS's com.tencent.cos.xml.model.CosXmlResult: the answer of a request.
 * accessUrl is the object's address without scheme ("host[:port]/path").
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public int httpCode;
    public String accessUrl;
}
