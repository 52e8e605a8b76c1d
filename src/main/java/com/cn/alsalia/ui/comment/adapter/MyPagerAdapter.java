package com.cn.alsalia.ui.comment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

/**
 * 主界面四个标签页的适配器. Each page's fragment tag goes into tags under its position, so
 * MainActivity can find the fragments again after re-creation.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private List<SherlockFragment> fragments;
	private SparseArray<String> tags;

	public MyPagerAdapter(FragmentManager fm, List<SherlockFragment> fragments, SparseArray<String> tags) {
		super(fm);
		this.fragments = fragments;
		this.tags = tags;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** The tag is the one FragmentPagerAdapter gives: "android:switcher:" + viewId + ":" + position. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		tags.put(position, f.getTag());
		return f;
	}
}
