/*
 * Describes a region and saves it through LitePal as soon as its JSON has been read. The
 * two-argument setParams attaches the owning CityBean first and then runs the one-argument form,
 * which reads five required keys and calls save().
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区Bean
 */
public class AreaBean extends BaseBean {

    /**
     * 区域ID
     */
    private String areaID;

    /**
     * 所属城市
     */
    private CityBean city;

    /**
     * 区域等级
     */
    private int level;

    /**
     * 区域名称
     */
    private String name;

    /**
     * 区域拼音
     */
    private String spell;

    /**
     * 是否是热门
     */
    private int isHot;

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public CityBean getCity() {
        return city;
    }

    public void setCity(CityBean city) {
        this.city = city;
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
        // Uses getString and getInt directly, so any missing key throws, the exception is caught
        // below, and save() is skipped; the record is stored only when all five keys parse.
        try {
            setAreaID(json.getString("regionId"));
            setLevel(json.getInt("regionLeve"));
            setName(json.getString("regionName"));
            setSpell(json.getString("regionSpell"));
            setIsHot(json.getInt("regionIsHot"));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setParams(JSONObject json, Object object) {
        // The city must be set before setParams(json) because that call saves the bean. Passing an
        // object that is not a CityBean fails the cast with ClassCastException, while null leaves
        // the city empty.
        setCity((CityBean) object);
        setParams(json);
    }

    @Override
    public String toString() {
        return "AreaBean{" +
                "areaID='" + areaID + '\'' +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", spell='" + spell + '\'' +
                ", isHot=" + isHot +
                '}';
    }
}
