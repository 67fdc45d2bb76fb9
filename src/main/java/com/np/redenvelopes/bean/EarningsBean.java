/*
 * Holds a user's current and historical earnings and follower count, parsed from JSON with both
 * earnings rounded to four decimal places.
 */
package com.np.redenvelopes.bean;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益Bean
 */
public class EarningsBean extends BaseBean {

    private final String KEY_SAVE_EARNINGS = "userGetHistroyFenRunAmountSum";

    private final String KEY_EARNINGS = "userGetFenRunAmountSum";

    private final String KEY_FANS_LIST = "starRelationCount";

    /**
     * 历史收益
     */
    private String saveEarnings;

    /**
     * 收益
     */
    private String enrnings;

    /**
     * 粉丝数量
     */
    private String fansList;

    @Override
    public void setParams(JSONObject json) {
        // The inherited setParams does nothing, so this call has no effect on the fields.
        super.setParams(json);

        try {
            // Both earnings keys are required: getDouble throws when either is missing, and the
            // catch then leaves the following fields unset. Values are rounded half up to four
            // places, e.g. 12.34567 becomes "12.3457" and 3 becomes "3.0000".
            setSaveEarnings(BigDecimal.valueOf(json.getDouble(KEY_SAVE_EARNINGS)).setScale(4, BigDecimal.ROUND_HALF_UP).toString());
            setEnrnings(BigDecimal.valueOf(json.getDouble(KEY_EARNINGS)).setScale(4, BigDecimal.ROUND_HALF_UP).toString());
            setFansList(hasKeyAndGetString(json, KEY_FANS_LIST));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSaveEarnings() {
        return saveEarnings;
    }

    public void setSaveEarnings(String saveEarnings) {
        this.saveEarnings = saveEarnings;
    }

    public String getEnrnings() {
        return enrnings;
    }

    public void setEnrnings(String enrnings) {
        this.enrnings = enrnings;
    }

    public String getFansList() {
        return fansList;
    }

    public void setFansList(String fansList) {
        this.fansList = fansList;
    }
}
