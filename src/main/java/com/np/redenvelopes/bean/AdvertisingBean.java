/*
 * Describes the advert attached to a system red envelope and fills itself from a server JSON
 * object. setParams reads five keys in a fixed order through the base class's hasKey helpers. If a
 * JSONException is thrown, the fields after the failing key keep their previous values and the
 * error is only printed, never passed on.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统红包的广告
 */
public class AdvertisingBean extends BaseBean {

    /**
     * The JSON key names are instance constants, so each bean holds its own copy of the same five
     * strings.
     */
    private final String KEY_NAME = "advertName";

    private final String KEY_CONTENT = "advertContent";

    private final String KEY_IMAGE = "advertImg";

    private final String KEY_URL = "advertUrl";

    private final String KEY_TYPE = "advertType";

    /**
     * 广告标题
     */
    private String name;

    /**
     * 广告内容
     */
    private String content;

    /**
     * 广告图片
     */
    private String image;

    /**
     * 广告链接
     */
    private String url;

    /**
     * 广告类型 1:显示广告
     */
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setParams(JSONObject json) {
        // The order matters on failure: a throw at KEY_IMAGE leaves name and content set, but
        // image, url and type unchanged.
        try {
            setName(hasKeyAndGetString(json, KEY_NAME));
            setContent(hasKeyAndGetString(json, KEY_CONTENT));
            setImage(hasKeyAndGetString(json, KEY_IMAGE));
            setUrl(hasKeyAndGetString(json, KEY_URL));
            setType(hasKeyAndGetInt(json, KEY_TYPE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "AdvertisingBean{" +
                "name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                '}';
    }
}
