/*
 * Shows the user's footprint records in a list with a time-line header and a tap-to-load-more
 * footer. One list instance, footprintList, is shared by the adapter and every QueryFootprintTask,
 * so the tasks fill the same list the adapter displays. The list is saved to and restored from the
 * instance state under "footprintList". Head loading queries from row 0 with mode 1, and a footer
 * tap queries the next page with mode 2. onCreate must run before onCreateView, because the list
 * and adapter are built there.
 */
package com.cn.alsalia.ui.comment;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.R;
import com.cn.alsalia.data.FootprintData;
import com.cn.alsalia.net.QueryFootprintTask;
import com.cn.alsalia.ui.comment.adapter.FootprintAdapter;
import com.cn.alsalia.ui.comment.listview.FootprintListview;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;

import java.util.ArrayList;
import java.util.List;

public class FootprintFragment extends SherlockFragment {
	private FootprintListview listView = null;
	private FootprintAdapter adapter;
	private List<FootprintData> footprintList;
	private OnActivityDestroyListener acDestroyListener;
	
	/**
	 * Restores the saved list and otherwise falls back to an empty one, so footprintList is never
	 * null after this. The adapter is bound to that same instance, so clearing or filling it
	 * changes what the adapter shows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null)
			footprintList = savedInstanceState.getParcelableArrayList("footprintList");
		if (footprintList == null)
			footprintList = new ArrayList<FootprintData>();
		adapter = new FootprintAdapter(getSherlockActivity(), footprintList, this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_card_footprint, container, false);
		
		View headerView = inflater.inflate(R.layout.frg_card_footprint_header, null);
		final ImageView noFootprintNoticeView = (ImageView)view.findViewById(R.id.no_footprint_notice);
		
		final Resources res = getSherlockActivity().getResources();
		View timeLineTrack = headerView.findViewById(R.id.time_line_track);
		FrameLayout.LayoutParams tltParams = (FrameLayout.LayoutParams)timeLineTrack.getLayoutParams();
		// The track is half of what the header has left below the card-set top bar. For example, a
		// 200 px header and an 80 px top bar give (200 - 80) / 2 = 60 px.
		int timeTrackH = (res.getDimensionPixelSize(R.dimen.footprint_listview_header_height) 
				- res.getDimensionPixelSize(R.dimen.footprint_cardset_topbar_height))/2;
		tltParams.height = timeTrackH;
		
		View timeLineTrackBigDot = headerView.findViewById(R.id.time_line_track_big_dot);
		FrameLayout.LayoutParams tltbdParams = (FrameLayout.LayoutParams)timeLineTrackBigDot.getLayoutParams();
		// With a 60 px track and a 20 px dot, the bottom margin is 60 - 20 / 2 = 50 px.
		tltbdParams.bottomMargin = timeTrackH - res.getDimensionPixelSize(R.dimen.time_line_big_dot_height)/2;
		
		View processBar = headerView.findViewById(R.id.processbar_footprint);
		FrameLayout.LayoutParams pbParams = (FrameLayout.LayoutParams)processBar.getLayoutParams();
		// The progress bar is given the same bottom margin as the big dot.
		pbParams.bottomMargin = timeTrackH - res.getDimensionPixelSize(R.dimen.time_line_big_dot_height)/2;
		
		final View footerView = inflater.inflate(R.layout.frg_card_footprint_footter, null, false);
		final TextView footerText = (TextView)footerView.findViewById(R.id.listview_footer_text);
		footerText.setText(res.getString(R.string.footprint_footter_normal));
		final ImageView footerProcessbar = (ImageView)footerView.findViewById(R.id.listview_footer_processbar);
		
		listView = (FootprintListview)view.findViewById(R.id.footprint_list);
		// A footer tap shows and starts the frame animation, sets the loading text, and hands the
		// footer views and animation to a mode 2 task.
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				footerProcessbar.setVisibility(View.VISIBLE);
		    	footerText.setText(res.getString(R.string.footprint_footer_loading));
		    	AnimationDrawable ad = (AnimationDrawable)footerProcessbar.getDrawable();
		    	ad.start();
		    	
		    	// offline data always reloads from the first row
		    	boolean isOffline = false;
		    	// Only the first record's mode decides whether the data is offline. An empty list
		    	// counts as online.
		    	if(footprintList.size() > 0)
		    		isOffline = footprintList.get(0).getMode() == 1 ? true : false;
		    	// Online data continues from the row computed from the current list size.
		    	int i = isOffline ? 0 : CommonTools.computeFootprintStartRow(footprintList.size());
		    	String url = CommandUtil.getInstance().queryFootprint(Consts.userData.getUserID(), null, i);
				QueryFootprintTask qfpt = new QueryFootprintTask(listView, footerView, adapter, 2, ad, footerProcessbar, footerText, footprintList);
				qfpt.execute(url);
			}
		});
		// Head loading always asks for row 0 and passes the empty-list notice view to the task.
		listView.setOnLoadingListener(new FootprintListview.LoadingListener() {
			public void beginHeadLoading() {
				String url = CommandUtil.getInstance().queryFootprint(Consts.userData.getUserID(), null, 0);
		    	QueryFootprintTask qfpt = new QueryFootprintTask(listView, footerView, adapter, 1, footprintList, noFootprintNoticeView);
		    	qfpt.execute(url);
			}
		});
	    listView.addHeaderView(headerView);
	    // The footer is added only if records already exist when the view is built, so an empty
	    // list shows no footer here.
	    if (footprintList.size() >= 1){
		    listView.addFooterView(footerView);
	    }
	    // Hands the list view the header height, the dot margin and height, and the track height
	    // computed above.
	    listView.setHeadView(headerView);
	    listView.setHeaderH(res.getDimensionPixelSize(R.dimen.footprint_listview_header_height));
	    listView.setDotParams(tltbdParams.bottomMargin, res.getDimensionPixelOffset(R.dimen.time_line_big_dot_height));
	    listView.setTrackHeight(timeTrackH);
		listView.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Redraws only when the list is empty; a list that still holds records is left as it is.
	 */
	public void refresh(){
		if(footprintList.size() == 0){
			adapter.notifyDataSetChanged();
			listView.refresh();
		}
	}
	
	/**
	 * Does not notify the adapter itself. A following refresh call finds the size 0 and redraws.
	 */
	public void clearData(){
		footprintList.clear();
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.action_time_cross).setVisible(false);
		menu.findItem(R.id.action_refresh).setVisible(false);
		menu.findItem(R.id.action_class_center).setVisible(false);
		menu.findItem(R.id.action_manage_cardset).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cast holds because the list is always an ArrayList, whether restored or built in
		// onCreate.
		outState.putParcelableArrayList("footprintList", (ArrayList<FootprintData>)footprintList);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		if (acDestroyListener != null)
			acDestroyListener.onDestroy();
		super.onStop();
	}
	
	public void setOnActivityDestroyListener(OnActivityDestroyListener l){
		acDestroyListener = l;
	}
	
	public interface OnActivityDestroyListener{
		public void onDestroy();
	}
}
