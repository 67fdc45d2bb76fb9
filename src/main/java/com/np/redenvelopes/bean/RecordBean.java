/*
 * Plain record holding a stock amount, its price, some content and a timestamp, the fields
 * RecordAdapter reads for each row. It has no setParams, so values are filled through the setters
 * or by subclasses that override these accessors.
 */
package com.np.redenvelopes.bean;

/**
 * 记录Bean
 */
public class RecordBean extends BaseBean {

    /**
     * 记录的股票
     */
    private String yy;

    /**
     * 记录内容
     */
    private String content;

    /**
     * 股票的价格
     */
    private String yyPrice;

    /**
     * 记录时间
     */
    private long time;

    public String getYy() {
        return yy;
    }

    public void setYy(String yy) {
        this.yy = yy;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getYyPrice() {
        return yyPrice;
    }

    public void setYyPrice(String yyPrice) {
        this.yyPrice = yyPrice;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
