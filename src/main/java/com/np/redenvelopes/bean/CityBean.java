/*
 * Parses one city from a region JSON object and saves it, then builds its child areas from the
 * "children" array. A CityBean is normally created by ProvinceBean's parsing, which calls
 * setParams(json, object) with the owning province. The province is assigned before the fields are
 * read and the bean is saved, so the saved city carries its province. Any JSONException stops the
 * parse where it happens and is only printed.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市Bean
 */
public class CityBean extends BaseBean {

    /**
     * 城市ID
     */
    private String cityID;

    /**
     * 所属省份
     */
    private ProvinceBean province;

    /**
     * 区域等级
     */
    private int level;

    /**
     * 城市名称
     */
    private String name;

    /**
     * 城市拼音
     */
    private String spell;

    /**
     * 是否是热门
     */
    private int isHot;

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public ProvinceBean getProvince() {
        return province;
    }

    public void setProvince(ProvinceBean province) {
        this.province = province;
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
            // These keys are read with the plain getString and getInt, which throw if the key is
            // missing, so the city is then neither saved nor given children.
            setCityID(json.getString("regionId"));
            setLevel(json.getInt("regionLeve"));
            setName(json.getString("regionName"));
            setSpell(json.getString("regionSpell"));
            setIsHot(json.getInt("regionIsHot"));
            // 先保存城市，区域才能关联上
            save();
            // This city is passed as the extra object, so each AreaBean built from the children
            // text receives its owning city in the same way this bean receives its province.
            resolveJsonArray(hasKeyAndGetString(json, "children"), AreaBean.class, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setParams(JSONObject json, Object object) {
        // object must be a ProvinceBean or the cast throws before any field is read; it is set
        // first so that save() inside setParams already has it.
        setProvince((ProvinceBean) object);
        setParams(json);
    }

    @Override
    public String toString() {
        return "CityBean{" +
                "cityID='" + cityID + '\'' +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", spell='" + spell + '\'' +
                ", isHot=" + isHot +
                '}';
    }
}
