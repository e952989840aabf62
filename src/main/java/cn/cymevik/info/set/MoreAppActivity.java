/*
 * Reads the saved recommended apps from AppDatabase once in onCreate and shows them in a grid. A
 * tap either launches the app or sends it to YzzService for download.
 */
package cn.cymevik.info.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.cymevik.info.DaoImpl.AppDatabase;
import cn.cymevik.info.R;
import cn.cymevik.info.set.adapter.AppItemAdapter;
import cn.cymevik.info.set.beans.AppInfo;
import cn.cymevik.info.util.YzzService;

/**
 * 更多推荐: 显示保存在AppDatabase里的全部推荐应用
 */
public class MoreAppActivity extends Activity implements AdapterView.OnItemClickListener {
	private AppItemAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);
		CustomGridView appGridView = (CustomGridView) findViewById(R.id.setting_gv_app);
		// The list is read on the UI thread when the screen is created. An empty table gives an
		// empty grid.
		appAdapter = new AppItemAdapter(this, new AppDatabase(this).findAppInfos());
		appGridView.setAdapter(appAdapter);
		appGridView.setOnItemClickListener(this);
	}

	// 已安装就打开,没安装就下载
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppInfo appInfo = appAdapter.getItem(position);
		// install comes from the saved row, not from a check of the device. It reflects the state
		// at the time the list was saved.
		if (appInfo.isInstall()) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(appInfo.getPackageNameString());
			startActivity(intent);
		} else {
			// The service receives the action "download", kind 1 and the AppInfo itself. AppInfo
			// can travel as an extra because it is Serializable.
			Intent i = new Intent(this, YzzService.class).setAction("download");
			i.putExtra("kind", 1);
			i.putExtra("appInfo", appInfo);
			startService(i);
		}
	}
}
