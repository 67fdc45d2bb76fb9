/*
 * An empty bean: setParams ignores its JSON and the class declares no fields.
 */
package com.np.redenvelopes.bean;

import org.json.JSONObject;

/**
 * 黑名单用户
 */

public class UserBlacklistBean extends BaseBean {
    public UserBlacklistBean(){

    }

    @Override
    public void setParams(JSONObject jsonObject) {
    }
}
