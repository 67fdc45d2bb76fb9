/*
 * Application subclass that sets up process-wide static state before any component runs. onCreate
 * stores the application context and initialises LitePal. It then creates the SharedPreferences
 * wrapper and the current UserBean, records the screen width and creates the local file directory.
 * Other code reads these statics directly, such as LocationService reading user.getAddress(). They
 * are only valid after onCreate has run.
 */
package com.np.redenvelopes.interf;

import android.app.Application;
import android.content.Context;

import com.np.redenvelopes.bean.UserBean;
import com.np.redenvelopes.bean.VersionBean;
import com.np.redenvelopes.util.FileUtil;
import com.np.redenvelopes.util.SharedPreferencesUtil;

import org.litepal.LitePal;

/**
 * 全局Application，保存全局的静态数据
 */
public class NApplication extends Application {

    /**
     * 全局Context
     */
    public static Context context;

    /**
     * 全局SharedPreferences
     */
    public static SharedPreferencesUtil sp;

    /**
     * 当前用户，在onCreate中LitePal初始化之后创建
     */
    public static UserBean user;

    /**
     * 服务器上最新的版本信息，没有时为null
     */
    public static VersionBean version;

    /**
     * 当前YY币的单价
     */
    public static String yyPrice = "0";

    /**
     * 当前YY币的ID
     */
    public static String yyID;

    /**
     * 屏幕宽度(px)
     */
    public static int screenWidth;

    private final String SHARED_PREFERENCES_NAME = "redenvelopes";

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is stored instead of this, so holding it statically does not tie
        // it to any activity.
        context = getApplicationContext();

        // 数据库要在用户对象之前初始化
        LitePal.initialize(this);

        // The preferences file name is fixed, so every component reads and writes the same private
        // store.
        sp = new SharedPreferencesUtil(SHARED_PREFERENCES_NAME, SharedPreferencesUtil.PRIVATE, this);
        user = new UserBean();
        // The width is read once at startup in pixels and is not updated later in this class.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // 图片压缩和安装包下载的目录
        FileUtil.create(Config.FILE_DIRECTORY);
    }
}
