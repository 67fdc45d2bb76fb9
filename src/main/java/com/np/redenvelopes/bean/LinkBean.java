/*
 * Holds one named link, a display name and its target, as a plain data holder. LiveCircleBean
 * builds its instances, one for each name-to-link pair in its JSON links text.
 */
package com.np.redenvelopes.bean;

/**
 * 本圈赚的链接
 */
public class LinkBean extends BaseBean {

    /**
     * 链接名称
     */
    private String name;

    /**
     * 链接地址
     */
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "LinkBean{" +
                "name='" + name + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
