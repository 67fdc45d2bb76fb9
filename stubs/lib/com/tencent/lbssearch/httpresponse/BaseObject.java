/*
 * Stand-in for Tencent LBS search's com.tencent.lbssearch.httpresponse.BaseObject: the common part
 * of every answer (status 0 = ok, and a message).
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {

    public int status;
    public String message;
}
