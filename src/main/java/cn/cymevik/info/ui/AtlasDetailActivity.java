/*
 * Shows one album. The PictureItem comes from the "pic" extra and its title is shown at once. The
 * album is then loaded through YzzClient, and the callback hides the progress bar and either fills
 * the Gallery or shows the error. On the first visit in a session, a guide overlay is also shown.
 */
package cn.cymevik.info.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.adapter.GalleryAdapter;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.bean.PictureItem;
import cn.cymevik.info.util.CommonFunction;
import cn.cymevik.info.util.Constant;

import java.util.List;

/**
 * 图集详情: the pictures of one album (the "pic" extra) in a Gallery.
 */
public class AtlasDetailActivity extends Activity implements View.OnClickListener {
	private Gallery mGallery;
	private ProgressBar mProgressBar;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atlas_detail_activity);
		mGallery = (Gallery) findViewById(R.id.atlas_detail_activity_gallery);
		mProgressBar = (ProgressBar) findViewById(R.id.atlas_detail_activity_progressBar);
		mTitle = (TextView) findViewById(R.id.atlas_detail_activity_title);
		findViewById(R.id.atlas_detail_activity_back).setOnClickListener(this);
		// The "pic" extra must be present. Without it this returns null and the next line throws.
		PictureItem pic = (PictureItem) getIntent().getSerializableExtra("pic");
		mTitle.setText(pic.getTitle());
		// false: the album's "img" list, paths that GalleryAdapter puts after the image host.
		YzzClient.getAtlasData(pic.getUrl(), false, new YzzClient.HttpResultInterface() {
			@SuppressWarnings("unchecked")
			@Override
			public void resultCallBack(Object[] result, int code, String msg) {
				// The bar is hidden on success and on failure alike.
				mProgressBar.setVisibility(View.GONE);
				if (code == SUSSES_CODE) {
					// On success, result[0] is the album's own title, which replaces the list
					// title, and result[1] is the list of image paths.
					mTitle.setText((String) result[0]);
					mGallery.setAdapter(new GalleryAdapter(AtlasDetailActivity.this, false, (List<String>) result[1]));
				} else {
					// On failure, the client's message is shown and the gallery stays empty.
					Toast.makeText(AtlasDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// WelcomeActivity loads this flag at startup. Setting it here stops the guide from showing
		// again while the process lives. startGuide receives the IS_GUIDE_ALTAS key.
		if (!YzzApp.isGuideAltas) {
			CommonFunction.startGuide(this, R.drawable.guide_altas, Constant.IS_GUIDE_ALTAS);
			YzzApp.isGuideAltas = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Same closing slide as the other detail screens, applied right after finish.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
