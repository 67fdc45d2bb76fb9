/*
 * Holds the app-wide constants for the server, the WebSocket, Weixin login and pay, H5 pages,
 * version checks, the local file directory and the cloud object store. The server, socket and
 * Weixin base addresses can be overridden through JVM system properties; otherwise the given
 * defaults apply. URL_WEIXIN falls back to URL_SERVER. All values are fixed when the class is
 * first loaded.
 */
package com.np.redenvelopes.interf;

import android.os.Environment;

/**
 * 全局配置常量
 */
public class Config {

    /**
     * 服务器地址，末尾不带"/"
     */
    public static final String URL_SERVER = System.getProperty("redenvelopes.server", "http://localhost:18080");

    /**
     * WebSocket地址，后面直接拼接用户ID
     */
    public static final String WEB_SOCKET_URL = System.getProperty("redenvelopes.socket", "ws://localhost:18081/websocket/");

    /**
     * 微信授权接口的地址
     */
    public static final String URL_WEIXIN = System.getProperty("redenvelopes.weixin", URL_SERVER);

    /**
     * H5页面，后面拼接参数
     */
    public static final String URL_SHARE = URL_SERVER + "/h5/share?param=";  //分享
    /**
     * The H5 addresses are built from URL_SERVER when the class loads, so setting the system
     * property afterwards does not change them.
     */
    public static final String URL_PERSON_HOME = URL_SERVER + "/h5/home?param=";  //个人主页
    public static final String URL_TASK = URL_SERVER + "/h5/task?param=";  //任务
    public static final String URL_PROTOCOL = URL_SERVER + "/h5/protocol";  //用户协议

    /**
     * 微信
     */
    public static final String WEIXIN_APP_ID = "wx0000000000000000";
    public static final String WEIXIN_SECRET = "weixin_secret";

    /**
     * 版本更新
     */
    public static final String VERSION_CLIENT = "android";
    public static final String UPDATE_VERSION_KEY = "redenvelopes";

    /**
     * 本地文件目录，末尾带"/"
     */
    public static final String FILE_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/redenvelopes/";

    /**
     * 腾讯云对象存储
     */
    public static final String FILE_SERVICE_APP_ID = "1250000000";
    /**
     * These four values identify the object store account, its region and bucket, and the key pair
     * used for signing.
     */
    public static final String FILE_SERVICE_REGION = "ap-guangzhou";
    public static final String FILE_SERVICE_BUCKET = "redenvelopes-1250000000";
    public static final String FILE_SERVICE_SECRET_ID = "secret_id";
    public static final String FILE_SERVICE_SECRET_KEY = "secret_key";
    /**
     * A signing key is valid for 600 seconds, which is ten minutes.
     */
    public static final long FILE_SERVICE_KEY_DURATION = 600;  //密钥有效时长(秒)
}
