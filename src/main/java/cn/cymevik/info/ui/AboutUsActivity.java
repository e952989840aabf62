/*
 * Shows the app's version label. The back button closes the screen with a slide animation.
 */
package cn.cymevik.info.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cymevik.info.R;
import cn.cymevik.info.util.AppUtil;

/**
 * 关于我们: shows the app's version.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		TextView version = (TextView) findViewById(R.id.tv_version);
		try {
			// If the package lookup fails, the label keeps its layout text and the error is only
			// logged.
			version.setText("版本号：" + AppUtil.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.ibn_about_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		// Must come right after finish, so the closing uses these slides instead of the default
		// transition.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
