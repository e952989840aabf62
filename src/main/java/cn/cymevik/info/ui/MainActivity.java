package cn.cymevik.info.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;

/**
 * 主界面: the bottom tabs switch between the news, hot, atlas and ranking fragments.
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * In the order of the tabs in radioGroup1.
	 */
	private Fragment[] fragments = { new NewsFragment(), new HotFragment(), new AtlasFragment(),
			new CommentFragment() };
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		YzzApp.getInstance().addActivity(this);
		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
		findViewById(R.id.txt_setting).setOnClickListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.lay_maincontent, fragments[0]).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index == current) {
			return;
		}
		// A tab's fragment is added the first time it is shown and only hidden afterwards, so its
		// lists keep what they loaded.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments[current]);
		if (fragments[index].isAdded()) {
			transaction.show(fragments[index]);
		} else {
			transaction.add(R.id.lay_maincontent, fragments[index]);
		}
		transaction.commit();
		current = index;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	@Override
	public void onBackPressed() {
		YzzApp.getInstance().exitApp();
	}
}
