/*
 * Pages through a prebuilt list of card views, one per entry of cardDataList, loading each page's
 * card image and audio only when that page becomes the primary item. The positions flags, shared
 * with GetBitmapTask4ImageView, decide whether a page's image still has to be set or loaded.
 * bitmapLoadStatus and audioLoadStatus keep per-page load states so repeated calls do not start
 * duplicate tasks. When a menu is set, the favourite icon follows the current card's favourite
 * flag in the database, and pages that leave release their bitmaps except for type 1.
 */
package com.cn.alsalia.ui.comment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.cn.alsalia.R;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.net.GetAudioTask;
import com.cn.alsalia.net.GetBitmapTask4ImageView;
import com.cn.alsalia.ui.comment.FullScreenStudyFragment;
import com.cn.alsalia.ui.comment.jazzyviewpager.JazzyViewPager;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.database.DBHelper;

import java.util.List;

public class FullScreenStudyAdapter extends PagerAdapter {

	private List<View> vList;// resource list
	private Context context;
	private MyVector<CardData> cardDataList;// a list of card data class
	private SparseArray<LoadingStatus> audioLoadStatus;// a enum type array to
														// indicate has the
														// audio resource
														// loaded in this
														// position
	private SparseArray<LoadingStatus> bitmapLoadStatus;// a enum type array to
														// indicate has the
														// image resource
														// loaded in this
														// position
	private int type;// indicate the type of operation
	private FullScreenStudyFragment fragment;
	private JazzyViewPager mJazzy;
	private DBHelper dbHelper;
	/**
	 * One flag per card, sized once from cardDataList; a false entry makes setPrimaryItem set or
	 * load the page's image, and destroyItem clears it again after releasing a bitmap.
	 */
	private boolean[] positions;

	public FullScreenStudyAdapter(List<View> vList, Context context, int type, MyVector<CardData> cardDataList, SparseArray<LoadingStatus> audioLoadStatus,
			SparseArray<LoadingStatus> bitmapLoadStatus, FullScreenStudyFragment fragment) {
		this.vList = vList;
		positions = new boolean[cardDataList.size()];
		this.context = context;
		this.type = type;
		this.cardDataList = cardDataList;
		this.audioLoadStatus = audioLoadStatus;
		this.bitmapLoadStatus = bitmapLoadStatus;
		this.fragment = fragment;
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Null until setMenuObj is called; while null, the favourite icon is not updated.
	 */
	private Menu menu;

	public void setMenuObj(Menu menu) {
		this.menu = menu;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// With no cards there is nothing to show, and the method returns without calling super.
		if (positions.length == 0) {
			return;
		}

		// ViewPager calls this repeatedly for the current page, so the favourite state is read
		// from the database on each call.
		if (menu != null) {
			int cardId = cardDataList.get(position).getCardID();
			if (!dbHelper.isCardFavorited(cardId)) {
				if (menu.findItem(R.id.action_make_favorite) != null) {
					menu.findItem(R.id.action_make_favorite).setIcon(R.drawable.icon_unfavorited);
				}
			} else {
				if (menu.findItem(R.id.action_make_favorite) != null) {
					menu.findItem(R.id.action_make_favorite).setIcon(R.drawable.icon_favorited);
				}
			}
		}

		if (!positions[position]) {

			ImageView imageView = (ImageView) vList.get(position).findViewById(R.id.full_screen_image);

			if (type == 1) {
				// For type 1, images come from the shared Consts.bitmapArray. A recycled entry is
				// removed and loaded again; a load already running is not started twice.
				Bitmap currentBitmap = Consts.bitmapArray.get(position);
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					imageView.setImageBitmap(Consts.bitmapArray.get(position));
				} else {
					if (currentBitmap != null && currentBitmap.isRecycled()) {
						Consts.bitmapArray.remove(position);
					}
					// The cache entry is missing or was just removed, so a LOADED status is stale
					// and is reset; only a load still running keeps its status, so the check below
					// starts a load unless one is under way.
					if (bitmapLoadStatus.get(position) != LoadingStatus.LODING)
						bitmapLoadStatus.put(position, LoadingStatus.UNLOADED);
					if (bitmapLoadStatus.get(position) != LoadingStatus.LOADED && bitmapLoadStatus.get(position) != LoadingStatus.LODING) {
						String url = cardDataList.get(position).getCardPicUrl();
						new GetBitmapTask4ImageView(imageView, url, positions, bitmapLoadStatus, fragment, 1).execute(position);
					}
				}
			} else if (type == 2) {
				// Type 2 images skip the shared cache, and the task gets the card version along
				// with the position.
				if (bitmapLoadStatus.get(position) != LoadingStatus.LOADED && bitmapLoadStatus.get(position) != LoadingStatus.LODING) {
					String url = cardDataList.get(position).getCardPicUrl();
					new GetBitmapTask4ImageView(imageView, url, positions, bitmapLoadStatus, fragment, 2).execute(position,
							cardDataList.get(position).getCardVersion());
				}
			}

		}

		// Audio loads separately from the image, started only when it is neither loaded nor
		// loading.
		if (audioLoadStatus.get(position) != LoadingStatus.LOADED && audioLoadStatus.get(position) != LoadingStatus.LODING) {

			new GetAudioTask(position, context, audioLoadStatus).execute(cardDataList.get(position).getCardVoiceUrl());
		}

		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Only a loaded page of a type other than 1 gets its bitmap recycled and replaced by the
		// default card, with its flags reset so setPrimaryItem loads it again later; type 1 pages
		// are skipped because their bitmaps come from the shared Consts.bitmapArray.
		if (positions[position]) {
			if (bitmapLoadStatus.get(position) == LoadingStatus.LOADED && type != 1) {

				ImageView imageView = (ImageView) vList.get(position).findViewById(R.id.full_screen_image);

				// A LOADED page is expected to hold a BitmapDrawable; any other drawable makes
				// this cast throw.
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) imageView.getDrawable());
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				imageView.setImageBitmap(CommonTools.getDefaultCard(context));

				positions[position] = false;
				bitmapLoadStatus.put(position, LoadingStatus.UNLOADED);
			}
		}

		((ViewPager) container).removeView(vList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// setJazzyViewPager must be called before the first page is created; the view is
		// registered with the pager for its transition effect and returned as the page key,
		// matching the identity check in isViewFromObject.
		mJazzy.setObjectForPosition(vList.get(position), position);
		((ViewPager) container).addView(vList.get(position), 0);

		return vList.get(position);
	}

	@Override
	public int getCount() {
		return vList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setJazzyViewPager(JazzyViewPager jazzy) {
		this.mJazzy = jazzy;
	}
}
