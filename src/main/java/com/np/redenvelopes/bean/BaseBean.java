/*
 * Base for the JSON-backed beans: it extends LitePal's DataSupport so subclasses can be saved,
 * declares two setParams hooks that do nothing here, and supplies key-checking getters plus static
 * parsers. The parsers create an instance of the requested class by reflection and hand each JSON
 * object to setParams, so a subclass only decides how its own fields are read.
 */
package com.np.redenvelopes.bean;

import com.np.redenvelopes.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 基类Bean
 */
public class BaseBean extends DataSupport {

    /**
     * 设置属性值
     */
    public void setParams(JSONObject json) {

    }

    /**
     * 设置属性值
     */
    public void setParams(JSONObject json, Object object) {

    }

    /**
     * 判断有没有这个key 有就返回String 没有key则返回null
     */
    public String hasKeyAndGetString(JSONObject json, String key) throws JSONException {
        // Missing keys give null instead of an exception, so each subclass can read optional
        // fields without its own has checks.
        if (json.has(key)) {
            return json.getString(key);
        } else {
            return null;
        }
    }

    /**
     * 判断有没有这个key 有就返回float 没有key则返回0
     */
    public float hasKeyAndGetFloat(JSONObject json, String key) throws JSONException {
        // Absence returns the default, but a present value that is not numeric makes getDouble
        // throw JSONException, which the caller must handle.
        if (json.has(key)) {
            return (float) json.getDouble(key);
        } else {
            return 0;
        }
    }

    /**
     * 判断有没有这个key 有就返回int 没有key则返回-1
     */
    public int hasKeyAndGetInt(JSONObject json, String key) throws JSONException {
        // -1 marks a missing int; callers cannot tell it apart from a real -1 in the data.
        if (json.has(key)) {
            return json.getInt(key);
        } else {
            return -1;
        }
    }

    /**
     * 判断有没有这个key 有就返回long 没有key则返回-1
     */
    public long hasKeyAndGetLong(JSONObject json, String key) throws JSONException {
        // Subclasses store this -1 as their time when the timestamp key is absent.
        if (json.has(key)) {
            return json.getLong(key);
        } else {
            return -1;
        }
    }

    /**
     * 判断有没有这个key 有就返回double 没有key则返回-1
     */
    public double hasKeyAndGetDouble(JSONObject json, String key) throws JSONException {
        if (json.has(key)) {
            return json.getDouble(key);
        } else {
            return -1;
        }
    }

    /**
     * 解析单一Json
     *
     * @param entityStr 数据({}) json字符串
     * @param clazz     数据类型 extends BaseBean
     */
    public static BaseBean resolveJson(String entityStr, Class<? extends BaseBean> clazz) throws JSONException {
        // Empty input returns null before any instance is made; a string that is not a JSON object
        // makes the JSONObject constructor throw JSONException to the caller.
        if (StringUtil.isEmpty(entityStr)) {
            return null;
        }

        BaseBean obj = null;
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the stack
            // trace is printed and null is returned.
            obj = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        if (obj != null) {
            obj.setParams(new JSONObject(entityStr));
        }

        return obj;
    }

    /**
     * 解析单一Json
     *
     * @param entityStr 数据({}) json字符串
     * @param clazz     数据类型 extends BaseBean
     */
    public static BaseBean resolveJson(String entityStr, Class<? extends BaseBean> clazz, Object object) throws JSONException {
        if (StringUtil.isEmpty(entityStr)) {
            return null;
        }

        BaseBean obj = null;
        try {
            obj = clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        if (obj != null) {
            // The extra object is passed through to the two-argument setParams, which does nothing
            // in this class, so it only matters to subclasses that override it, such as AreaBean.
            obj.setParams(new JSONObject(entityStr), object);
        }

        return obj;
    }

    /**
     * 解析Json数组
     *
     * @param entityStr 数据([]) json字符串
     * @param clazz     数据类型 extends BaseBean
     */
    public static List<? extends BaseBean> resolveJsonArray(String entityStr, Class<? extends BaseBean> clazz) throws JSONException {
        // Returns an empty list, not null, for empty input. A non-array string, or an element that
        // is not an object, throws JSONException out of the whole call, since getJSONObject sits
        // outside the catch in each setParams.
        List<BaseBean> list = new ArrayList<>();

        if (StringUtil.isEmpty(entityStr)) {
            return list;
        }

        BaseBean obj = null;
        JSONArray jsonArray = new JSONArray(entityStr);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                obj = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            if (obj != null) {
                obj.setParams(jsonArray.getJSONObject(i));
                list.add(obj);
            }
        }

        return list;
    }

    /**
     * 解析Json数组
     *
     * @param entityStr 数据([]) json字符串
     * @param clazz     数据类型 extends BaseBean
     */
    public static List<? extends BaseBean> resolveJsonArray(String entityStr, Class<? extends BaseBean> clazz, Object object) throws JSONException {
        List<BaseBean> list = new ArrayList<>();

        if (StringUtil.isEmpty(entityStr)) {
            return list;
        }

        BaseBean obj = null;
        JSONArray jsonArray = new JSONArray(entityStr);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                obj = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            if (obj != null) {
                obj.setParams(jsonArray.getJSONObject(i), object);
                list.add(obj);
            }
        }

        return list;
    }

}
