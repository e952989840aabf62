/*
 * Full-screen guide page whose background is the drawable id passed as "guideImageId"; a tap
 * anywhere on it closes the activity.
 */
package cn.cymevik.info.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.cymevik.info.R;

public class GuideActivity extends Activity {

	private LinearLayout guide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		guide = (LinearLayout) findViewById(R.id.guide_layout);
		int imageId = getIntent().getIntExtra("guideImageId", 0);
		// Zero, the default for a missing extra, keeps the layout's own background.
		if (imageId != 0)
			guide.setBackgroundDrawable(getResources().getDrawable(imageId));
		guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
