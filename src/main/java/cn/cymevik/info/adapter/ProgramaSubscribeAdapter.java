/*
 * Lists channels, one row per Programa, showing a name and a subscribe icon, and reuses rows
 * through a ViewHolder kept in each row's tag.
 */
package cn.cymevik.info.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cymevik.info.R;
import cn.cymevik.info.bean.Programa;

import java.util.List;

/**
 * 频道列表的adapter
 * 
 * 
 */
public class ProgramaSubscribeAdapter extends BaseAdapter {
	Context context;
	List<Programa> somePrograma;

	public ProgramaSubscribeAdapter(Context context, List<Programa> somePrograma) {
		this.context = context;
		this.somePrograma = somePrograma;
	}

	/**
	 * Swaps in a new list reference and redraws; the adapter does not copy or edit the list.
	 */
	public void resetData(List<Programa> somePrograma) {
		this.somePrograma = somePrograma;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return somePrograma.size();
	}

	@Override
	public Object getItem(int position) {
		return somePrograma.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when nothing is recycled; recycled rows already carry their
		// holder in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.programa_subcribe_item,
					null); // 接收一个布局对象
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_ps_name);
			holder.status = (TextView) convertView.findViewById(R.id.tv_ps_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Programa mPrograma = somePrograma.get(position);
		holder.name.setText(mPrograma.getName());
		// Status 1 shows the subscribe icon; every other value shows the unsubscribe one.
		if (mPrograma.getStatus() == 1) {
			holder.status.setBackgroundResource(R.drawable.icon_subscribe);
		} else {
			holder.status.setBackgroundResource(R.drawable.icon_unsubscribe);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView status;
	}

}
