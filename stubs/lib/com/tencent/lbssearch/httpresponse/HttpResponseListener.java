/*
 * Stand-in for Tencent LBS search's com.tencent.lbssearch.httpresponse.HttpResponseListener (the
 * older, non-generic one): the answer of a search, called on the main thread.
 */
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener {

    void onSuccess(int status, BaseObject object);

    void onFailure(int status, String message, Throwable throwable);
}
