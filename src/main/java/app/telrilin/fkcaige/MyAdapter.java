/*
 * Serves a ViewPager one page per view from a held list; each page's key object is the view
 * itself, which isViewFromObject matches by identity.
 */
package app.telrilin.fkcaige;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

// 关卡地图的分页适配器，每页一个 View
public class MyAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public MyAdapter(ArrayList<View> views) {
		this.views = views;
	}

	public void changeData(ArrayList<View> views) {
		this.views = views;
		// Makes the pager re-read getCount and rebuild its pages from the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
