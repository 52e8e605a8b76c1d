/*
 * Shows the user's favorite cards in a pull-to-refresh list backed by favDataList, and the same
 * list reference is handed to the CardsetAdapter and to every QueryFavoriteTask that fills it.
 * Pulling down queries from row 0, and pulling up queries from a start row derived from how many
 * items are already loaded. The "manage card set" menu item toggles an extra button on every row.
 * The list survives recreation through the saved-instance bundle, and onStop notifies an optional
 * listener.
 */
package com.cn.alsalia.ui.comment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.R;
import com.cn.alsalia.anim.sugaredlistanim.SpeedScrollListener;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.net.QueryFavoriteTask;
import com.cn.alsalia.ui.comment.adapter.CardsetAdapter;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CardSetFragment extends SherlockFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Whether the per-row button is shown; it is flipped only by showOrHideListviewItemBtn and
	 * pushed to the adapter so that rows built later match.
	 */
	private boolean isShow = false;
	private PullToRefreshListView listView = null;
	private CardsetAdapter adapter = null;
	/**
	 * Do not reassign this after onCreate, because the adapter and the query tasks hold this
	 * reference.
	 */
	private List<FavoriteCardData> favDataList = null;
	private OnActivityDestroyListener acDestroyListener;
	private ImageView noFavoriteNoticeView;
	/**
	 * Null until onCreateOptionsMenu runs; it is passed to the pull-to-refresh query tasks.
	 */
	private Menu menu;
	private SpeedScrollListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果有被回收的情况的
		if(savedInstanceState != null){
			// This must run before the adapter is built, so that the adapter receives the restored
			// list.
			favDataList = savedInstanceState.getParcelableArrayList("favDataList");
		}
		setHasOptionsMenu(true);
		// Covers both a first creation and a saved bundle that lacks the key.
		if(favDataList == null){
			favDataList = new ArrayList<FavoriteCardData>();
		}
		listener = new SpeedScrollListener();
		adapter = new CardsetAdapter(getSherlockActivity(),favDataList,this,listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_card_set, container, false);
		noFavoriteNoticeView = (ImageView)view.findViewById(R.id.no_favorite_notice);
		listView = (PullToRefreshListView)view.findViewById(R.id.card_set_listview);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(listener);
		listView.setAdapter(adapter);
		return view;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		menu.findItem(R.id.action_time_cross).setVisible(false);
		menu.findItem(R.id.action_refresh).setVisible(false);
		menu.findItem(R.id.action_class_center).setVisible(false);
		menu.findItem(R.id.action_manage_cardset).setVisible(true);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_manage_cardset){
			showOrHideListviewItemBtn();
	    }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The adapter flag covers rows inflated later, but rows already on screen are patched here by
	 * walking each row's first child, then that child's first child, and toggling that child's
	 * child at index 1; rows with only one child are skipped.
	 */
	private void showOrHideListviewItemBtn(){
		isShow = !isShow;
		adapter.setIsShow(isShow);
		ListView refreshableView = listView.getRefreshableView();
		int count = refreshableView.getChildCount();
		for(int i=0;i<count;i++){
			ViewGroup vg = (ViewGroup)refreshableView.getChildAt(i);
			if(vg.getChildCount() > 1){
				ViewGroup linearLayout = (ViewGroup)vg.getChildAt(0);
				ViewGroup frameLayout = (ViewGroup)linearLayout.getChildAt(0);
				frameLayout.getChildAt(1).setVisibility(isShow?View.VISIBLE:View.GONE);
			}
		}
	}
	
	/**
	 * Empties the shared list so that the next refresh() call queries again, since refresh only
	 * loads when the list is empty.
	 */
	public void clearData(){
		favDataList.clear();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Mode 1 with start row 0 loads the first page; parseInt throws NumberFormatException if
		// the stored user ID is empty or not numeric.
		new QueryFavoriteTask(getSherlockActivity(),refreshView,adapter,1,favDataList,noFavoriteNoticeView,menu).execute(Integer.parseInt(Consts.userData.getUserID()),0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The start row depends only on the current list size, so duplicates or gaps in the list
		// shift the next page.
		int startRow = CommonTools.computeFavoriteStartRow(favDataList.size());
		new QueryFavoriteTask(getSherlockActivity(),refreshView,adapter,2,favDataList,noFavoriteNoticeView,menu).execute(Integer.parseInt(Consts.userData.getUserID()),startRow);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cast holds because favDataList is always an ArrayList, either created in onCreate or
		// restored from the bundle.
		outState.putParcelableArrayList("favDataList", (ArrayList<? extends Parcelable>) favDataList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads only when nothing is loaded, using the task constructor that takes no refresh view and
	 * no menu.
	 */
	public void refresh(){
		if(favDataList.size() == 0){
			adapter.notifyDataSetChanged();
			new QueryFavoriteTask(getSherlockActivity(),adapter,1,favDataList,noFavoriteNoticeView).execute(Integer.parseInt(Consts.userData.getUserID()),0);
		}
	}
	
	@Override
	public void onStop() {
		// The listener's onDestroy callback fires on every stop, not only when the fragment is
		// destroyed.
		if(acDestroyListener != null){
			acDestroyListener.onDestroy();
		}
		super.onStop();
	}
	
	public void setOnActivityDestroyListener(OnActivityDestroyListener l){
		acDestroyListener = l;
	}

	public static interface OnActivityDestroyListener{
		void onDestroy();
	}
}
