/*
 * Binds a list of AppInfo to grid cells, each showing an icon and a name.
 */
package cn.cymevik.info.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cymevik.info.R;
import cn.cymevik.info.set.beans.AppInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐应用格子: 图标 + 名称
 */
public class AppItemAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> apps;

	public AppItemAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		// The caller's list is kept by reference, not copied. Changes to it show after
		// notifyDataSetChanged.
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is inflated only when no recycled one is offered. Its two views are looked up
		// once and kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_item_name);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries the ViewHolder that was set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo app = getItem(position);
		// displayImage runs on every bind, so a recycled icon is always given this app's url.
		ImageLoader.getInstance().displayImage(app.getImgUrlString(), holder.icon);
		holder.name.setText(app.getNameString());
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
