/*
 * Shows cards in an OpenGL cover flow and opens a full-screen view of the top card. cardDataList
 * and the bitmap and audio status arrays are shared with QueryCardTask and GetBitmapTask4Main,
 * which fill them. The flow's listener downloads a cover bitmap on demand when a position needs
 * it, and registers each task with TaskManager. refreshCoverFlow and onDestroy cancel running
 * tasks and clear the lists, the shared bitmap cache and the tile cache. onCreate must precede
 * onCreateView, since the listener is built there.
 */
package com.cn.alsalia.ui.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.FullScreenActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.GetBitmapTask4Main;
import com.cn.alsalia.net.QueryCardTask;
import com.cn.alsalia.ui.comment.coverflow.CoverFlowOpenGL;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.DataCache;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.TaskManager;

public class MainFragment extends SherlockFragment {
	private MyVector<CardData> cardDataList;
	private CoverFlowOpenGL gallery;
	private SparseArray<LoadingStatus> bitmapLoadStatus;		// 图像加载状态
	/**
	 * The bundle and intent are reused for every top-tile click rather than built anew.
	 */
	private Bundle bundle;
	private Intent intent;
	private View mainView;
	private SparseArray<LoadingStatus> audioLoadStatus;		// 音频加载状态	
	private CoverFlowOpenGL.CoverFlowListener listener;
	private TextView todayScheduleTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);		// 为ActionBar申请选项菜单资源
		cardDataList = new MyVector<CardData>();
		bitmapLoadStatus = new SparseArray<LoadingStatus>();
		audioLoadStatus = new SparseArray<LoadingStatus>();
		bundle = new Bundle();
		intent = new Intent();
		listener = new CoverFlowOpenGL.CoverFlowListener() {
			// Opens the full-screen activity only once every bitmap has loaded; otherwise it shows
			// a centred toast for 2000 ms.
			public void topTileClicked(CoverFlowOpenGL view, final int position) {
				boolean isAllLoaded = CommonTools.isBitmapAllLoaded(bitmapLoadStatus);
				if(isAllLoaded){
					// Clearing first keeps keys from an earlier click out of the new extras.
					bundle.clear();
	    			bundle.putInt("position", position);
	    			bundle.putInt("type", 1);
	    			bundle.putSerializable("cardDataList", MainFragment.this.cardDataList);
	    			bundle.putSparseParcelableArray("bitmapLoadStatus", bitmapLoadStatus);
	    			intent.putExtras(bundle);
	    			intent.setClass(getSherlockActivity(), FullScreenActivity.class);
	    			getSherlockActivity().startActivityForResult(intent, 1);
		    		getSherlockActivity().overridePendingTransition(R.anim.bottom_in, R.anim.stay);
				}else{
					new CommonToast(getSherlockActivity()).showToast(getString(R.string.bitmap_loading), 2000, 
							Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				}
			}
			public void tileOnTop(CoverFlowOpenGL view, int position) { }
			// The count is fixed by the constant, whatever the current list size.
			public int getCount(CoverFlowOpenGL view) { return Consts.MAIN_FRAGMENT_CARD_COUNT; }
			/**
			 * 根据视窗当前显示的cover id号来获得滑动过程中马上需要显示的图片内容
			 * **/
			public void onGetBitmap(int position, DataCache<Integer, CoverFlowOpenGL.CoverFlowRecord> mCache, CoverFlowOpenGL view) {
				// A recycled bitmap in the shared cache is dropped and its status reset to
				// UNLOADED, so the check below downloads it again.
				if(Consts.bitmapArray.get(position) != null && Consts.bitmapArray.get(position).isRecycled()){
					bitmapLoadStatus.put(position, LoadingStatus.UNLOADED);
					Consts.bitmapArray.remove(position);
				}
		    	// Downloads only if the status is UNLOADED or absent, the list holds at least the
		    	// fixed card count, and the position is in range. Until QueryCardTask fills the
		    	// list, no bitmap loads.
		    	if((bitmapLoadStatus.get(position) == LoadingStatus.UNLOADED || bitmapLoadStatus.get(position) == null)
		    			&& cardDataList.size() >= Consts.MAIN_FRAGMENT_CARD_COUNT && position < cardDataList.size()){
					GetBitmapTask4Main task = new GetBitmapTask4Main(position, mCache, view, cardDataList, 
							bitmapLoadStatus, audioLoadStatus);
		    		task.execute(cardDataList.get(position).getCardPicUrl());
		    		// Registering the task lets refreshCoverFlow and onDestroy cancel it.
		    		TaskManager.getInstance().addNewTask(task);
		    	}		
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.frg_card_main, container, false);

		gallery = (CoverFlowOpenGL)mainView.findViewById(R.id.card_gallery);
		
		gallery.setCoverFlowListener(listener);

		todayScheduleTitle = (TextView)mainView.findViewById(R.id.today_schedule_title);
		// Touches on the title stop the parent from intercepting them and are consumed by
		// returning true.
		todayScheduleTitle.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return  true;
			}
		});
		return mainView;
	}
	
	/**
	 * clearValues runs even when the fragment is not added. It uses the gallery, so onCreateView
	 * must have run first.
	 */
	public void refreshCoverFlow(int type){
		/**清理所有页面数据**/
		clearValues();
		if (isAdded()){
			// Cancels through TaskManager, passing both status arrays, only when tasks are still
			// running.
			if(TaskManager.getInstance().getRunningTasksCount() > 0)
				TaskManager.getInstance().cancelTasks(bitmapLoadStatus, audioLoadStatus);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);	//隐藏进度条
			new QueryCardTask(type, getView().getContext(), gallery, true, cardDataList)
				.execute(new String[]{CommandUtil.getInstance().queryCard(1, null)});
			// Asks for a redraw so the cleared tiles disappear right away.
			gallery.requestRender();
		}
	}

	/**
	 * Each bitmap in the cache that is not yet recycled is recycled before evictAll empties the
	 * cache. audioLoadStatus and gallery are not null-checked, so onCreate and onCreateView must
	 * have run.
	 */
	private void clearValues(){
		if(cardDataList != null)
			cardDataList.clear();
		if(bitmapLoadStatus != null)
			bitmapLoadStatus.clear();
		for(int i = 0; i< Consts.bitmapArray.size(); i++){
			Bitmap b = Consts.bitmapArray.get(i);
			if(b != null && !b.isRecycled())
				b.recycle();
		}
		Consts.bitmapArray.evictAll();
		audioLoadStatus.clear();
		gallery.clearTileCache();
	}
	
	/** 清理缓存后执行函数 **/
	public void triggerAfterClearCache(){
		// Only the audio status is reset; bitmap status is kept.
		audioLoadStatus.clear();
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		// Shows the time-cross and refresh items and hides the other two.
		menu.findItem(R.id.action_time_cross).setVisible(true);
		menu.findItem(R.id.action_refresh).setVisible(true);
		menu.findItem(R.id.action_class_center).setVisible(false);
		menu.findItem(R.id.action_manage_cardset).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Tasks are cancelled first, then the gallery buffer is released and all data is cleared.
		if(TaskManager.getInstance().getRunningTasksCount() > 0)
			TaskManager.getInstance().cancelTasks(bitmapLoadStatus, audioLoadStatus);
		gallery.releaseBuffer();
		clearValues();
		System.out.println("onDestroy");
		super.onDestroy();
	}
}
