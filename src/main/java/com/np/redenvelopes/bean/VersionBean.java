/*
 * Carries the app update info the server returns: whether the update is forced, the download URL,
 * title, notes, version name and version code. setParams fills these fields through BaseBean's
 * hasKeyAndGet helpers. Callers read them through plain getters, and nothing here compares
 * versions.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBean extends BaseBean {

    /**
     * These keys are public so other code can use the same JSON key names; KEY_VERSION_CODE below
     * stays private.
     */
    public static final String KEY_IS_FORCE = "versionForce";

    public static final String KEY_URL= "versionDownloadUrl";

    public static final String KEY_TITLE = "versionTitle";

    public static final String KEY_CONTENT = "versionNote";

    public static final String KEY_VERSION_NAME = "versionNo";

    /**
     * versionForce must equal this value for the update to count as forced.
     */
    private final int FORCE = 1;

    private final String KEY_VERSION_CODE = "versionCode";

    /**
     * 是否强制升级
     */
    private boolean isForce;

    /**
     * 下载的url
     */
    private String url;

    /**
     * 升级标题
     */
    private String title;

    /**
     * 升级内容
     */
    private String content;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 版本号
     */
    private int versionCode;

    @Override
    public void setParams(JSONObject jsonObject) {
        // The helpers can throw JSONException; the catch then keeps whatever earlier fields were
        // set and skips the rest. For example, a versionForce of 1 makes isForce true, and any
        // other int makes it false.
        try {
            setForce(FORCE == hasKeyAndGetInt(jsonObject, VersionBean.KEY_IS_FORCE));
            setUrl(hasKeyAndGetString(jsonObject, VersionBean.KEY_URL));
            setTitle(hasKeyAndGetString(jsonObject, VersionBean.KEY_TITLE));
            setContent(hasKeyAndGetString(jsonObject, VersionBean.KEY_CONTENT));
            setVersionName(hasKeyAndGetString(jsonObject, VersionBean.KEY_VERSION_NAME));
            setVersionCode(hasKeyAndGetInt(jsonObject, KEY_VERSION_CODE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "VersionBean{" +
                "isForce=" + isForce +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
