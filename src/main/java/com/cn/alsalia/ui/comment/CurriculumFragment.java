/*
 * Shows a curriculum list in which each entry is an array of CurriculumData, and keeps a separate
 * class-info list for opening the class center. refresh loads both through QueryPlanTypeTask only
 * while the shared total count in CommonTools is 0, and clearData resets that count so the next
 * refresh reloads. On save, the arrays are flattened into nested ArrayLists, and onCreate rebuilds
 * them together with the class info and the count.
 */
package com.cn.alsalia.ui.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.ClassCenterActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.data.CurriculumData;
import com.cn.alsalia.data.PlanData;
import com.cn.alsalia.net.QueryPlanTypeTask;
import com.cn.alsalia.ui.comment.adapter.CurriculumListAdapter;
import com.cn.alsalia.util.CommonTools;

import java.util.ArrayList;

public class CurriculumFragment extends SherlockFragment{
	private ListView listView;
	/**
	 * One array per list entry; the same list object is given to the adapter and to the query
	 * task.
	 */
	private ArrayList<CurriculumData[]> list;
	private ArrayList<PlanData> classInfoList;
	private CurriculumListAdapter adapter;
	private OnActivityDestroyListener acDestroyListener;
	private Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<CurriculumData[]>();
		classInfoList = new ArrayList<PlanData>();
		if(savedInstanceState != null){
			// The unchecked cast assumes that any non-null bundle holds this key; a missing key
			// makes tempList null and throws at size().
			ArrayList<ArrayList<CurriculumData>> tempList = (ArrayList<ArrayList<CurriculumData>>) savedInstanceState.getSerializable("CurriculumDataList");
			for(int i=0;i<tempList.size();i++){
				CurriculumData[] dataArray = new CurriculumData[tempList.get(i).size()];
				for(int j=0;j<tempList.get(i).size();j++){
					dataArray[j] = tempList.get(i).get(j);
				}
				list.add(dataArray);
			}
			// Restoring the count as well keeps refresh from reloading data that was already
			// restored.
			classInfoList = savedInstanceState.getParcelableArrayList("classInfoList");
			CommonTools.setCurriculumTotalCount(savedInstanceState.getInt("CURRICULUM_TOTAL_COUNT"));
		}
		setHasOptionsMenu(true);
		// The adapter is created after the restore so that it receives the filled list.
		adapter = new CurriculumListAdapter(getSherlockActivity(),list,this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_curriculum,container,false);
		listView = (ListView)v.findViewById(R.id.curriculum_listview);
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//禁止父View拦截子view的MotionEvent
				v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
			}
		});
		adapter.setParentView(listView);
		listView.setAdapter(adapter);
		return v;
	}
	
	public void refresh(){
		if(CommonTools.getCurriculumTotalCount() == 0){
			new QueryPlanTypeTask(getSherlockActivity(),adapter,list,classInfoList,menu).execute();
		}
	}
	
	public void clearData(){
		list.clear();
		// Setting the count to 0 is what lets the next refresh() query again.
		CommonTools.setCurriculumTotalCount(0);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.action_time_cross).setVisible(false);
		menu.findItem(R.id.action_refresh).setVisible(true);
		menu.findItem(R.id.action_class_center).setVisible(true);
		menu.findItem(R.id.action_manage_cardset).setVisible(false);
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_class_center){
			// An empty class-info list means nothing was loaded, so a centered offline toast is
			// shown instead of opening the class center.
			if(classInfoList.size() != 0){
				Intent i = new Intent();
				i.setClass(getSherlockActivity(), ClassCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("classInfoList", classInfoList);
				i.putExtra("classInfoListBundle", bundle);
				startActivity(i);
				getSherlockActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
			}
			else{
				CommonToast toast = new CommonToast(getSherlockActivity());
				toast.showToast(getString(R.string.classcenter_offline_mode),2000,Gravity.CENTER);
			}
		}
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each array becomes an ArrayList so that the whole structure can be stored with
		// putSerializable.
		ArrayList<ArrayList<CurriculumData>> tempList = new ArrayList<ArrayList<CurriculumData>>();
		for(int i=0;i<list.size();i++){
			ArrayList<CurriculumData> dataList = new ArrayList<CurriculumData>();
			for(int j=0;j<list.get(i).length;j++){
				dataList.add(list.get(i)[j]);
			}
			tempList.add(dataList);
		}
		outState.putParcelableArrayList("classInfoList",classInfoList);
		outState.putSerializable("CurriculumDataList", tempList);
		outState.putInt("CURRICULUM_TOTAL_COUNT", CommonTools.getCurriculumTotalCount());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		// Fires on every stop, the same as in CardSetFragment.
		if(acDestroyListener != null){
			acDestroyListener.onDestroy();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setOnActivityDestroyListener(OnActivityDestroyListener l){
		acDestroyListener = l;
	}

	public static interface OnActivityDestroyListener{
		void onDestroy();
	}
}
