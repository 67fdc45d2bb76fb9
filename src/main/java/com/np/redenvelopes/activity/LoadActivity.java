/*
 * Launch step that asks the server for the latest release in the background and immediately hands
 * off to GuideActivity. The result lands in NApplication.version whenever it arrives; navigation
 * never waits for it.
 */
package com.np.redenvelopes.activity;

import com.np.redenvelopes.R;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.VersionBean;
import com.np.redenvelopes.biz.SystemBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class LoadActivity extends BaseActivity {

    private SystemBiz system;

    private void getLatestRelease() {
        try {
            system.requestLatestRelease(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean bean = system.parsingLatestRelease(response.body().string());
                        // Only a successful parse replaces the stored version; a server refusal or
                        // JSON error keeps the old value.
                        if(bean.isSuccess()) {
                            NApplication.version = (VersionBean)bean.getData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        system = new SystemBiz();
        getLatestRelease();
        // Resets the stored getTime value to zero on every launch.
        NApplication.sp.set("getTime", 0L);
        IntentUtil.go2ActivityAndFinish(this, GuideActivity.class);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_load;
    }
}
