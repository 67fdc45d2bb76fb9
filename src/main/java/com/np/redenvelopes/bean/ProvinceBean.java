/*
 * Parses one province from a region JSON object, saves it, and then builds its cities from the
 * "children" array. Each city is handed this province as its parent and in turn saves itself and
 * parses its own areas. Parsing one province therefore stores a three-level tree. A JSONException
 * stops the parse where it happens and is only printed.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份Bean
 */
public class ProvinceBean extends BaseBean {

    /**
     * 省份ID
     */
    private String provinceID;

    /**
     * 区域等级
     */
    private int level;

    /**
     * 省份名称
     */
    private String name;

    /**
     * 省份拼音
     */
    private String spell;

    /**
     * 是否是热门
     */
    private int isHot;

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    @Override
    public void setParams(JSONObject json) {
        try {
            // Plain getString and getInt throw on a missing key, so a province without these
            // fields is not saved and its children are not parsed.
            setProvinceID(json.getString("regionId"));
            setLevel(json.getInt("regionLeve"));
            setName(json.getString("regionName"));
            setSpell(json.getString("regionSpell"));
            setIsHot(json.getInt("regionIsHot"));
            // 先保存省份，城市才能关联上
            save();
            // Passing this province as the extra object makes each CityBean's setParams(json,
            // object) set its province before the city saves itself.
            resolveJsonArray(hasKeyAndGetString(json, "children"), CityBean.class, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "ProvinceBean{" +
                "provinceID='" + provinceID + '\'' +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", spell='" + spell + '\'' +
                ", isHot=" + isHot +
                '}';
    }
}
