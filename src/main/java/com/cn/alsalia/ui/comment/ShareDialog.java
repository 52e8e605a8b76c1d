/*
 * A popup panel offering four share targets. It is shown at the top of a parent view, offset by
 * topMargin. Each target click maps to an index from 0 to 3 plus its title string, is forwarded to
 * the listener if one is set, and then hides the panel. show fills user data first when no user ID
 * is present.
 */
package com.cn.alsalia.ui.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cn.alsalia.R;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

public class ShareDialog implements View.OnClickListener {
	private PopupWindow popupWindow;
	private OnItemClickListener listener;
	private Context context;
	private int topMargin;

	public ShareDialog(Context context, int topMargin) {
		this.context = context;
		this.topMargin = topMargin;
		View layout = LayoutInflater.from(context).inflate(R.layout.view_share_panel, null, false);
		// The panel spans the screen width, with its height taken from a dimension. A background
		// drawable plus focusable and outside-touchable settings let a touch outside the panel
		// dismiss it.
		popupWindow = new PopupWindow(layout, Consts.SCREEN_W, context.getResources().getDimensionPixelSize(R.dimen.share_panel_height));
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.clear));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.SharePopupWindowAnimation);
		initItemClickListener(layout);
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	private void initItemClickListener(View v) {
		View share2sina = v.findViewById(R.id.share_to_sina_microblog);
		share2sina.setOnClickListener(this);
		View share2tencent = v.findViewById(R.id.share_to_tencent_microblog);
		share2tencent.setOnClickListener(this);
		View share2wechat = v.findViewById(R.id.share_to_tencent_wechat);
		share2wechat.setOnClickListener(this);
		View share2moments = v.findViewById(R.id.share_to_tencent_wechat_moments);
		share2moments.setOnClickListener(this);
	}

	private void handleItemClick(int position, String title) {
		if (listener != null)
			listener.onItemClick(position, title);
		// The panel hides even when no listener is set.
		hide();
	}
	
	public void show(View parent){
		if(TextUtils.isEmpty(Consts.userData.getUserID()))
			CommonTools.fillUserData(context);
		// The isShowing check keeps a second show call from opening it twice.
		if (popupWindow != null && !popupWindow.isShowing())
			popupWindow.showAtLocation(parent, Gravity.TOP, 0, topMargin);
	}
	
	public void hide(){
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public interface OnItemClickListener {
		public void onItemClick(int position, String title);
	}

	@Override
	public void onClick(View v) {
		// The index passed on follows the case order; any other view id is ignored.
		switch (v.getId()) {
		case R.id.share_to_sina_microblog:
			handleItemClick(0, context.getString(R.string.share_to_sina_microblog));
			break;
		case R.id.share_to_tencent_microblog:
			handleItemClick(1, context.getString(R.string.share_to_tencent_microblog));
			break;
		case R.id.share_to_tencent_wechat:
			handleItemClick(2, context.getString(R.string.share_to_tencent_wechat));
			break;
		case R.id.share_to_tencent_wechat_moments:
			handleItemClick(3, context.getString(R.string.share_to_tencent_wechat_moments));
			break;
		default:
			break;
		}
	}

}
