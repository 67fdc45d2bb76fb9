/*
 * Shows the About screen: a header with a back button, and the app's version name read from the
 * package manager.
 */
package com.np.redenvelopes.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import butterknife.BindView;

import com.np.redenvelopes.R;
import com.np.redenvelopes.view.TitleView;

public class AboutActivity extends BaseActivity {

	@BindView(R.id.view_title)
	TitleView view_title;

	@BindView(R.id.txt_version)
	TextView txt_version;

	@Override
	public void init() {
		view_title.setTitle(R.string.about);
		view_title.setBackImageButton();

		// Looking up this app's own package normally succeeds; on NameNotFoundException the trace
		// is printed and the version view keeps its layout text.
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			txt_version.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_about;
	}
}
