/*
 * Shows each plan as a row with its class picture, name and type caption, and opens
 * ClassIntroductionActivity for the tapped plan. Pictures come from an LruCache keyed by picture
 * URL; each miss starts GetBitmap4ClassCenter, which gets the same cache and the target image
 * view.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.alsalia.ClassCenterActivity;
import com.cn.alsalia.ClassIntroductionActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.data.PlanData;
import com.cn.alsalia.net.GetBitmap4ClassCenter;
import com.cn.alsalia.ui.comment.imageview.FixedProportionImageView;

import java.util.List;

public class ClassCenterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PlanData> classInfoList;
	private LruCache<String,Bitmap> classImageCache;
	private ClassCenterActivity activity;
	public ClassCenterAdapter(List<PlanData> classInfoList, Context context) {
		inflater = LayoutInflater.from(context);
		// The context must be a ClassCenterActivity or this cast throws ClassCastException; it is
		// kept to start the next screen.
		activity = (ClassCenterActivity) context;
		this.classInfoList = classInfoList;
		// The default sizeOf is 1, so this bounds the number of cached bitmaps, not their bytes.
		classImageCache = new LruCache<String, Bitmap>(524288);
	}
	
	@Override
	public int getCount() {
		return classInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return classInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup listView) {
		ViewHolder holder;
		// A holder flagged needInflate is dropped and the row is inflated again instead of reused.
		if (convertView == null || ((ViewHolder) convertView.getTag()).needInflate) {
			convertView = inflater.inflate(R.layout.view_class_center_item, null);
			holder = new ViewHolder();
			holder.needInflate = false;
			convertView.setTag(holder);
			holder.class_img = (FixedProportionImageView) convertView.findViewById(R.id.class_img);
			holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
			holder.class_caption = (TextView) convertView.findViewById(R.id.class_caption);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//异步查询课程图片
		String url = classInfoList.get(position).getClassPicUrl(); 
		Bitmap img = classImageCache.get(url);
		// Recycled bitmaps count as misses and are fetched again.
		if(img != null && !img.isRecycled()){
			holder.class_img.setImageBitmap(img);
		}else{
			new GetBitmap4ClassCenter(classImageCache, holder.class_img).execute(url);
		}
		holder.class_name.setText(classInfoList.get(position).getClassName());
		holder.class_caption.setText(classInfoList.get(position).getPlanTypeCaption());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four values travel in one nested bundle under "classInfoBundle", so the
				// receiving activity reads that bundle rather than top-level extras.
				Bundle b = new Bundle();
				PlanData data = classInfoList.get(position);
				b.putString("classImgUrl", data.getClassPicUrl());
				b.putString("className", data.getClassName());
				b.putString("classCaption", data.getPlanTypeCaption());
				b.putInt("classID", data.getClassID());
				
				Intent i = new Intent();
				i.putExtra("classInfoBundle", b);
				i.setClass(activity, ClassIntroductionActivity.class);
				activity.startActivity(i);
				// Called right after startActivity so right_in and stay replace the default
				// transition.
				activity.overridePendingTransition(R.anim.right_in, R.anim.stay);
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		FixedProportionImageView class_img;
		TextView class_name;
		TextView class_caption;
		public boolean needInflate;
	}
}
