/*
 * Adds a card to the user's favorites on the server and then to the local database, but only once
 * the reply parses without error. A progress bar covers the view meanwhile. doInBackground returns
 * null on success or an error message, and onPostExecute picks the menu icon and toast from that
 * string.
 */
package com.cn.alsalia.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.R;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.exception.RetCodeException;
import com.cn.alsalia.ui.comment.CommonProcessBar;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.util.CommandUtil;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.NetOperator;
import com.cn.alsalia.util.database.DBHelper;
import com.cn.alsalia.xmlparser.XMLParser;

/**
 * 网络执行，将相应卡片添加至收藏夹
 *
 */
public class AddFavoriteTask extends AsyncTask<Integer,String, String>{
	private CommonProcessBar processbar;
	private View parent;
	private Context context;
	private DBHelper dbHelper;
	private MenuItem item;
	private FavoriteCardData data;
	public AddFavoriteTask(View parent,MenuItem item,FavoriteCardData data){
		this.parent = parent;
		this.item = item;
		context = parent.getContext();
		dbHelper = DBHelper.getInstance(context);
		this.data = data;
	}

	@Override
	protected void onPreExecute() {
		processbar = new CommonProcessBar(context, false);
		processbar.show(parent);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Integer... params) {
		if(!CommonTools.isNetConnect(context)){
			return context.getString(R.string.network_invalid);
		}else{
			// The single parameter is the card ID; the user ID comes from the shared
			// Consts.userData.
			int cardID = params[0];
			String url = CommandUtil.getInstance().addFavorite(Consts.userData.getUserID(), cardID);
			String xml = NetOperator.doGet(url);
			if(TextUtils.isEmpty(xml))
				return context.getString(R.string.network_invalid);
			else{
				try {
					XMLParser parser = new XMLParser();
					// A RetCodeException here skips the database insert, so the local copy is
					// written only when the server reply parses.
					parser.parseCommonXml(xml);
					dbHelper.insertFavorite2DB(data);
					return null;
				} catch (RetCodeException e) {
					return e.getMessage();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		processbar.hide();
		if(TextUtils.isEmpty(result)){
			item.setIcon(R.drawable.icon_favorited);
			new CommonToast(context).showToast(context.getString(R.string.add_favorite_success), 2000, Gravity.CENTER);
		}else{
			// Only the network_invalid text, compared by string equality, turns the icon back to
			// unfavorited. Any other message, such as one from the server reply, leaves it shown
			// as favorited.
			if(!result.equals(context.getString(R.string.network_invalid)))
				item.setIcon(R.drawable.icon_favorited);
			else
				item.setIcon(R.drawable.icon_unfavorited);
			new CommonToast(context).showToast(result, 2000, Gravity.CENTER);
		}
		super.onPostExecute(result);
	}
}
