/*
 * Holds one comment on a red envelope as read from JSON: comment id, author id, name and avatar,
 * the text, the red envelope's image and a timestamp. setParams fills every field through
 * BaseBean's lenient getters, so absent keys become null, or -1 for the time.
 */
package com.np.redenvelopes.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论Bean
 */
public class CommentBean extends BaseBean {

    /**
     * Keys for the incoming JSON object; they are compared exactly, including case, so a
     * differently cased name in the data is treated as absent.
     */
    private final String KEY_PORTRAIT = "userAvater";

    private final String KEY_CONTENT = "commentContent";

    private final String KEY_COMMENT_ID = "commentId";

    private final String KEY_USER_ID = "userId";

    private final String KEY_NICK = "userName";

    private final String KEY_TIME = "commentCreateTImeUx";

    private final String KEY_RED_ENVELOPES_IMAGE = "redPacketImg";

    /**
     * 评论ID
     */
    private String commentID;

    /**
     * 用户头像
     */
    private String portrait;

    /**
     * 用户名称
     */
    private String nick;

    /**
     * 评论的内容
     */
    private String content;

    /**
     * 评论时间
     */
    private long time;

    /**
     * 用户USERID
     */
    private String userID;

    /**
     * 红包照片
     */
    private String image;


    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Only the one-argument form is overridden, so parsing through BaseBean's variants that take
     * an extra object leaves a CommentBean with all fields unset.
     */
    @Override
    public void setParams(JSONObject json) {
        try {
            setCommentID(hasKeyAndGetString(json, KEY_COMMENT_ID));
            setPortrait(hasKeyAndGetString(json, KEY_PORTRAIT));
            setContent(hasKeyAndGetString(json, KEY_CONTENT));
            setUserID(hasKeyAndGetString(json, KEY_USER_ID));
            setNick(hasKeyAndGetString(json, KEY_NICK));
            // Time is read after the other string fields, so a timestamp that cannot be read as a
            // long throws and leaves only the image unset.
            setTime(hasKeyAndGetLong(json, KEY_TIME));
            setImage(hasKeyAndGetString(json, KEY_RED_ENVELOPES_IMAGE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
