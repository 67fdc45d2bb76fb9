package com.np.redenvelopes.biz;

import android.content.Context;
import android.content.pm.PackageManager;

import com.np.redenvelopes.bean.BaseBean;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.VersionBean;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;
import org.litepal.util.LogUtil;

/**
 * Service layer, system module.
 */

public class SystemBiz extends BaseBiz {

    private final String KEY_VERSION_CLIENT = "versionClient";
    private final String APP_KEY = "appKey";
    private final String METHOD_REQUEST_LATEST_RELEASE = "/api/version/1.0/lastVersion";

    /**
     * Request release information.
     *
     * @param callback Asynchronous callback.
     */
    public void requestLatestRelease(Callback callback) throws IOException {

        Map<String, String> parameter = new HashMap<>();
        parameter.put(KEY_VERSION_CLIENT, Config.VERSION_CLIENT);
        parameter.put(APP_KEY, Config.UPDATE_VERSION_KEY);

        // The header is null, so the release check is sent without a token. The client version and
        // app key come from Config.
        NetUtil.sendPost(Config.URL_SERVER + METHOD_REQUEST_LATEST_RELEASE, null, parameter, null, callback);
    }

    /**
     * Parsing the return result of the request for release information.
     *
     * @param json The json data to be parsed.
     * @return ResponseBean.
     * @throws JSONException
     */
    public ResponseBean parsingLatestRelease(String json) throws JSONException {

        ResponseBean bean = (ResponseBean) BaseBean.resolveJson(json, ResponseBean.class);

        if (bean.isSuccess()) {
            // On success data is replaced by a VersionBean. Otherwise it keeps its raw value.
            bean.setData(BaseBean.resolveJson(bean.getData().toString(), VersionBean.class));
        }
        return bean;
    }

    /**
     * Get version information.
     *
     * @param context context.
     * @return versionCode.
     */
    public int getLocalVersionCode(Context context) {
        // This stays 0 when the package lookup fails, so a caller comparing it with a server
        // version code sees it as lower than any positive code.
        int versionCode = 0;
        try {
            //Get software version number.
            versionCode = context.getApplicationContext().getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
            LogUtil.d("TAG", "\u672c\u8f6f\u4ef6\u7684\u7248\u672c\u53f7\u3002\u3002" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
