/*
 * Stand-in for Tencent COS's com.tencent.cos.xml.model.CosXmlRequest: base of the requests; holds
 * the bucket.
 */
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {

    protected String bucket;

    public String getBucket() {
        return bucket;
    }
}
