package cn.cymevik.info.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.cymevik.info.bean.Programa;

import java.util.List;

/**
 * Pages a fixed list of views. Page i shows views.get(i) under the title of programas.get(i), so
 * both lists must be the same length.
 */
public class CommonPagerAdapter extends PagerAdapter {

	private List<? extends View> views;
	private List<Programa> programas;

	public CommonPagerAdapter(List<? extends View> views, List<Programa> programas) {
		this.views = views;
		this.programas = programas;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	//tabs title
	@Override
	public CharSequence getPageTitle(int position) {
		return programas.get(position).getName();
	}
}
