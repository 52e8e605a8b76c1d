package com.cn.alsalia.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;

import com.actionbarsherlock.view.Menu;
import com.cn.alsalia.R;
import com.cn.alsalia.data.CurriculumData;
import com.cn.alsalia.data.PlanData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.adapter.CurriculumListAdapter;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonNetTools;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Query all plan types.
 */
public class QueryPlanTypeTask extends AsyncTask<Void, String, String> {

	private Activity ac;
	private CurriculumListAdapter adapter;
	/**
	 * list holds one CurriculumData array per page. tempList is built in the background and copied
	 * over in onPostExecute.
	 */
	private List<CurriculumData[]> list, tempList;
	private List<PlanData> planList, tempPlanList;
	private Menu menu;
	private DBHelper dbHelper;
	private XMLParser parser;

	public QueryPlanTypeTask(Activity ac, CurriculumListAdapter adapter,
			List<CurriculumData[]> list, ArrayList<PlanData> classInfoList, Menu menu) {
		this.ac = ac;
		this.planList = classInfoList;
		this.adapter = adapter;
		this.list = list;
		this.menu = menu;
		dbHelper = DBHelper.getInstance(ac);
		parser = new XMLParser();
		tempList = new ArrayList<CurriculumData[]>();
	}

	@Override
	protected void onPreExecute() {
		if (menu != null) {
			menu.findItem(R.id.action_refresh).setEnabled(false);
			menu.findItem(R.id.action_class_center).setEnabled(false);
		}
		if (ac != null) {
			ac.setProgressBarIndeterminateVisibility(true);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String errorMsg = null;
		if (!CommonTools.isNetConnect(ac)) {
			// With no network, pages are still built from the stored day count, so the grid is
			// never left without data.
			errorMsg = whenErrorHappened("");
			return errorMsg;
		}

		// With no user id or name, a temporary account is registered first. A failed registration
		// is treated like a network error.
		if (TextUtils.isEmpty(Consts.userData.getUserID()) || TextUtils.isEmpty(Consts.userData.getUserName())) {
			// No valid account yet. Register a temporary one.
			errorMsg = CommonNetTools.getInstance().registerTempAccount(ac, parser);
			if (!TextUtils.isEmpty(errorMsg)) {
				errorMsg = whenErrorHappened("");
				return errorMsg;
			}
		}

		String url = CommandUtil.getInstance().queryPlanType();
		String xml = NetOperator.doGet(url);
		if (TextUtils.isEmpty(xml)) {
			errorMsg = whenErrorHappened("");
		} else {
			try {
				tempPlanList = new ArrayList<PlanData>();
				parser.parseQueryPlanTypeXml(tempPlanList, xml);
				// The page count comes from the largest class total among all plans. An empty plan
				// list gives 0, so no pages are built.
				int maxCount = 0;
				for (PlanData data : tempPlanList) {
					int count = data.getTotalClass();
					if (maxCount < count) {
						maxCount = count;
					}
				}
				// Compute the pages from the largest class count.
				setData(maxCount);
				errorMsg = null;
			} catch (RetCodeException e) {
				errorMsg = whenErrorHappened(e.getMessage());
			} catch (NegativeArraySizeException e) {
				errorMsg = whenErrorHappened(e.getMessage());
			}
		}
		return errorMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		ac.setProgressBarIndeterminateVisibility(false);

		if (!TextUtils.isEmpty(result)) {
			new CommonToast(ac).showToast(result, 5000, Gravity.CENTER);
		}
		// The result data is insured never null.
		list.clear();
		list.addAll(tempList);
		if (tempPlanList != null && tempPlanList.size() != 0) {
			planList.clear();
			planList.addAll(tempPlanList);
		}
		adapter.notifyDataSetChanged();
		if (menu != null) {
			menu.findItem(R.id.action_refresh).setEnabled(true);
			menu.findItem(R.id.action_class_center).setEnabled(true);
		}
	}

	/**
	 * Compute the data list.
	 * 
	 * @param gridCount
	 *            The total page of the full item count.
	 */
	private void computeList(int gridCount) {
		// If there is no page, do nothing.
		if (gridCount == 0) {
			return;
		}

		tempList.clear();
		int length;
		// Pages hold 30 items. Example: total 75 with 3 pages gives lengths 30, 30 and 15. Any
		// extra page gives length 0 or less and throws.
		for (int i = 1; i <= gridCount; i++) { // i represent the current page
			int totalCount = CommonTools.getCurriculumTotalCount();
			if (i * 30 > totalCount) {
				length = totalCount - (i - 1) * 30;
			} else {
				length = 30;
			}
			if (length <= 0) {
				throw new NegativeArraySizeException("length=" + length + ", gridCount=" + gridCount + ", i=" + i
						+ ", CURRICULUM_TOTAL_COUNT=" + Consts.CURRICULUM_TOTAL_COUNT);
			}
			CurriculumData[] array = new CurriculumData[length];
			for (int j = 1; j <= length; j++) { // j represent the item number of one page
				CurriculumData data = new CurriculumData();
				data.setGridLocation(i);
				data.setLocation(j);
				// (i - 1) * 30 + j is the 1-based overall position. Example: page 2, item 5 is
				// position 35.
				data.setStatus(dbHelper.getCurriculumStatus((i - 1) * 30 + j));
				array[j - 1] = data;
			}
			tempList.add(array);
		}
	}

	/**
	 * Set data can be show.
	 * 
	 * @param value
	 *            The total count of this kind of data.
	 */
	private void setData(int value) {
		// The total must be stored before computeList runs, because computeList reads it back
		// through getCurriculumTotalCount.
		CommonTools.setCurriculumTotalCount(value);
		computeList(CommonTools.calculateGridCount());
	}

	/**
	 * When error happen, compute the list and show it.
	 * 
	 * @param error
	 *            The error message.
	 */
	private String whenErrorHappened(String error) {
		// Set current total count of this kind of data
		int day = dbHelper.getUserDayDiff();
		setData(day);
		// The message is network_invalid, then ": ", then the detail, which is empty for network
		// failures.
		return ac.getString(R.string.network_invalid) + ": " + error;
	}

}
