/*
 * Shows the study cards full screen in a swipeable pager, plays each card's locally cached audio
 * clip with a repeat after every finish, and lets the user favorite a card or share it to a social
 * service. onCreate takes the card list and load-status maps from saved state or the launching
 * intent, inflates one page view per card and hands them to the adapter, and onCreateView wires
 * the pager and play button to that state. pagerIndex tracks the visible page, while
 * isPlayerPlaying and isPlayerPausing track one lazily created MediaPlayer. isShareMode switches
 * the action bar menu and title. Sharing starts from ShareDialog: its WeChat choices send at once,
 * and the others put the current card into an animated edit layout that action_send_share then
 * posts.
 */
package com.cn.alsalia.ui.comment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cn.alsalia.FullScreenActivity;
import com.cn.alsalia.LoginActivity;
import com.cn.alsalia.R;
import com.cn.alsalia.anim.TotalAnimation;
import com.cn.alsalia.data.CardData;
import com.cn.alsalia.data.FavoriteCardData;
import com.cn.alsalia.data.SocialShareData;
import com.cn.alsalia.listener.ShareEditTextCountListener;
import com.cn.alsalia.mode.LoadingStatus;
import com.cn.alsalia.nativetask.FileTransportTask;
import com.cn.alsalia.net.AddFavoriteTask;
import com.cn.alsalia.net.GetAudioTask;
import com.cn.alsalia.net.UploadFootprintTask;
import com.cn.alsalia.net.social.SinaMicroBlog;
import com.cn.alsalia.net.social.TencentMicroBlog;
import com.cn.alsalia.net.social.WeChat;
import com.cn.alsalia.net.social.WeChatMoments;
import com.cn.alsalia.ui.comment.adapter.FullScreenStudyAdapter;
import com.cn.alsalia.ui.comment.imageview.ChangeFrameImageView;
import com.cn.alsalia.ui.comment.jazzyviewpager.JazzyViewPager;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.MyVector;
import com.cn.alsalia.util.SocialHelper;
import com.cn.alsalia.util.database.DBHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a FullScreenActivity, because onCreate casts the activity to it to register the
 * activity-result listener.
 */
public class FullScreenStudyFragment extends SherlockFragment {

	/**
	 * Notified from onStop, not from onDestroy.
	 */
	private OnActivityDestroyListener acDestroyListener;
	/**
	 * Carries the delayed replay posted when a clip completes; stopPlayer, pausePlayer and
	 * onDestroy remove that post.
	 */
	private Handler handler = new Handler();
	/**
	 * Both maps are keyed by page index. GetAudioTask fills the audio map and the play button
	 * reads it; the bitmap map comes from the intent and is shared with the adapter.
	 */
	private SparseArray<LoadingStatus> audioLoadStatus, bitmapLoadStatus;
	private Menu menu;
	private MyVector<CardData> cardDataList;
	private MediaPlayer player;
	private JazzyViewPager cardPager;
	/**
	 * position is the page to open, taken from the intent extras; setPagerIndex moves the old
	 * pagerIndex into prePagerIndex before storing the new one.
	 */
	private int position, pagerIndex = 0, prePagerIndex = 0, type;
	private ImageView playBtn;
	private Bundle bundle;
	private FullScreenStudyAdapter adapter;
	private AudioRunnable runnable;
	private DBHelper dbHelper;
	private CommonToast toast;
	/**
	 * Once startPlayer or resumePlayer succeeds, playing is true and pausing is false.
	 * shareHSetted becomes true once setAllChildViewShareH has copied a nonzero share height to
	 * every page.
	 */
	private boolean isPlayerPlaying, isPlayerPausing, isShareMode = false,
			shareHSetted = false;
	/**
	 * One page view per card, in cardDataList order, so the same index picks the same card in both
	 * lists.
	 */
	private List<View> vList;
	private ShareDialog mShareDialog;
	private TencentMicroBlog mTencentMicroBlog;
	private SinaMicroBlog mSinaMicroBlog;
	private WeChat mWeChat;
	private WeChatMoments mWeChatMoments;
	private IWXAPI wechatApi;
	private SsoHandler mSsoHandler; // 新浪登录
	/**
	 * Holds the chosen service type (0 Sina, 1 Tencent, 2 WeChat, 3 Moments, matching the switch
	 * in handleSendShare) plus the message and picture, and is kept across recreation.
	 */
	private SocialShareData mSocialShareData;
	/**
	 * Marks the pages whose share field already has a text-count watcher.
	 */
	private SparseBooleanArray editTextArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation this restores what onSaveInstanceState stored, including the audio map, so
		// clips already downloaded stay marked as loaded.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			cardDataList = (MyVector<CardData>) savedInstanceState
					.getSerializable("cardDataList");
			audioLoadStatus = savedInstanceState
					.getSparseParcelableArray("audioLoadStatus");
			bitmapLoadStatus = savedInstanceState
					.getSparseParcelableArray("bitmapLoadStatus");
			mSocialShareData = savedInstanceState
					.getParcelable("mSocialShareData");
		} else {
			// On first creation the data comes from the launching intent, which carries no audio
			// map, so that map starts empty below.
			bundle = getSherlockActivity().getIntent().getExtras();
			position = bundle.getInt("position");
			type = bundle.getInt("type");
			cardDataList = (MyVector<CardData>) bundle
					.getSerializable("cardDataList");
			bitmapLoadStatus = bundle.getSparseParcelableArray("bitmapLoadStatus");
		}

		if (audioLoadStatus == null) {
			audioLoadStatus = new SparseArray<LoadingStatus>();
		}

		// Refills the shared user data when it holds no user id, since favoriting and footprint
		// upload depend on the account.
		if (TextUtils.isEmpty(Consts.userData.getUserID())) {
			CommonTools.fillUserData(getSherlockActivity());
		}

		// wechatApi must exist before a share dialog item can be picked, because the item listener
		// checks it.
		registerWechat();

		if (mSocialShareData == null)
			mSocialShareData = new SocialShareData();

		((FullScreenActivity) getSherlockActivity())
				.setOnActivityResultListener(new FullScreenActivity.OnActivityResultListener() {

					// FullScreenActivity forwards its results here. Code 11 is the one
					// TencentAuthListener uses for its fallback Authorize screen, and after it
					// returns the Tencent share is retried. Any other code goes to the Sina SSO
					// handler, if one was created.
					@Override
					public void activityResult(int requestCode, int resultCode,
							Intent data) {
						if (requestCode == 11) { // 腾讯登录返回
							if (mTencentMicroBlog != null) {
								mTencentMicroBlog.share();
							}
						} else {
							if (mSsoHandler != null) { // 新浪登录返回
								mSsoHandler.authorizeCallBack(requestCode,
										resultCode, data);
							}
						}
					}
				});

		editTextArray = new SparseBooleanArray();
		setHasOptionsMenu(true); //添加ActionBar菜单
		// A single runnable instance is kept so that removeCallbacks can cancel exactly the replay
		// that was posted.
		runnable = new AudioRunnable();
		dbHelper = DBHelper.getInstance(getSherlockActivity());
		toast = new CommonToast(getSherlockActivity());
		vList = new ArrayList<View>();

		// Each page shows the card's plan type name and content. It is inflated without a parent
		// because the adapter adds it to the pager.
		for (int i = 0; i < cardDataList.size(); i++) {
			View v = getSherlockActivity().getLayoutInflater().inflate(
					R.layout.frg_fullscreen_item, null, false);
			TextView className = (TextView) v.findViewById(R.id.class_name);
			className.setText(cardDataList.get(i).getPlanTypeName());
			TextView cardContent = (TextView) v.findViewById(R.id.card_content);
			cardContent.setText(cardDataList.get(i).getCardContent());
			vList.add(v);
		}

		// With no page set yet, this leaves prePagerIndex at 0 and makes pagerIndex the starting
		// page.
		setPagerIndex(position);

		adapter = new FullScreenStudyAdapter(vList, getSherlockActivity(),
				type, cardDataList, audioLoadStatus, bitmapLoadStatus, this);
		// The menu is passed here only if it already exists; otherwise onPrepareOptionsMenu passes
		// it each time the menu is prepared.
		if (menu != null)
			adapter.setMenuObj(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_fullscreenstudy, container,
				false);

		playBtn = (ImageView) v.findViewById(R.id.audio_play_btn);
		setPlayBtnDrawable(R.drawable.audio_play_btn_normal, playBtn);

		cardPager = (JazzyViewPager) v.findViewById(R.id.card_container);
		cardPager.setAdapter(adapter);
		// Opens the pager on the card the user picked.
		cardPager.setCurrentItem(position);
		adapter.setJazzyViewPager(cardPager);
		// Keeps up to two pages on each side of the current one instantiated.
		cardPager.setOffscreenPageLimit(2);

		cardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int index) {
				// A page change stops the clip, so audio does not carry over to another card.
				// Clearing the pause flag makes the next press start the new page's clip instead
				// of resuming the old one.
				if (isPlayerPlaying) {
					setPlayBtnDrawable(R.drawable.audio_play_btn_normal,
							playBtn);
					stopPlayer();
				}
				isPlayerPausing = false;

				setPagerIndex(index);
				// If share mode is on during a swipe, the page just left (prePagerIndex) goes back
				// to its normal layout and share mode ends.
				if (isShareMode) {
					handleShareBtnClicked(prePagerIndex);
				}
			}
		});

		playBtn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// The press pauses when playing. Otherwise it resumes a paused clip, starts a
				// downloaded one, or starts a download. Every branch except pause needs external
				// storage to be mounted.
				if (isPlayerPlaying) {
					setPlayBtnDrawable(R.drawable.audio_play_btn_normal,
							playBtn);
					pausePlayer();
				} else {
					if (!CommonTools.isExternalStorageMounted()) {
						toast.showToast(getString(R.string.sdcard_invalid),
								2000, Gravity.CENTER);
					} else {
						if (isPlayerPausing) {
							resumePlayer();
							setPlayBtnDrawable(R.drawable.audio_play_btn_playing,
									playBtn);
						} else {
							// The icon changes only if startPlayer set the playing flag, which it
							// does not do when the local file cannot be opened.
							if (audioLoadStatus.get(pagerIndex) == LoadingStatus.LOADED) {
								startPlayer();
								uploadFootPrint();
								if (isPlayerPlaying)
									setPlayBtnDrawable(R.drawable.audio_play_btn_playing,
											playBtn);
							} else {
								// A download starts unless one is already running for this page.
								// The task shares the status map, so a later press sees LOADED.
								// The size check keeps the index within the card list, and the
								// loading toast is shown in both cases.
								if (audioLoadStatus.get(pagerIndex) != LoadingStatus.LODING
										&& cardDataList.size() > pagerIndex) {
									new GetAudioTask(
											pagerIndex,
											getSherlockActivity(),
											audioLoadStatus)
											.execute(cardDataList
													.get(pagerIndex)
													.getCardVoiceUrl());
								}
								toast.showToast(
										getSherlockActivity()
												.getResources()
												.getString(
														R.string.audio_now_loading),
										2000, Gravity.CENTER);
							}
						}
					}
				}
			}
		});

		return v;
	}

	/**
	 * Stops playback and removes the listeners, so a late completion cannot post a replay.
	 * startPlayer calls reset before reusing the player.
	 */
	private void stopPlayer() {
		handler.removeCallbacks(runnable);
		final MediaPlayer mPlayer = getMediaPlayer();
		mPlayer.stop();
		mPlayer.setOnCompletionListener(null);
		mPlayer.setOnPreparedListener(null);
		isPlayerPausing = false;
		isPlayerPlaying = false;
	}

	/**
	 * Called by the play button and by onPause. getMediaPlayer creates a player if none exists
	 * yet, so this works before any playback.
	 */
	private void pausePlayer() {
		final MediaPlayer mPlayer = getMediaPlayer();
		// If the player is not actually playing, for example during the 1.5 s gap after a clip
		// ends, the pending replay is cancelled instead. isPlayerPausing is then left unchanged.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			isPlayerPausing = true;
		} else {
			handler.removeCallbacks(runnable);
		}
		isPlayerPlaying = false;
	}

	/**
	 * Playback starts in onPrepared once the asynchronous prepare finishes. Each completion posts
	 * the runnable after 1500 ms, and the runnable starts the same clip again, so the clip repeats
	 * with a 1.5 s gap until it is stopped or paused.
	 */
	private void startPlayer() {
		final MediaPlayer mPlayer = getMediaPlayer();
		try {
			// 2.1 查找语音文件
			String voiceUrl = cardDataList.get(pagerIndex).getCardVoiceUrl();
			// The local file name is the last path segment of the URL. Example: "a/b/c.mp3" gives
			// "c.mp3", looked up under Consts.INTERNAL_PATH.
			String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1,
					voiceUrl.length());
			String path = Consts.INTERNAL_PATH + "/" + fileName;

			// 2.2 载入语音文件
			mPlayer.reset();
			mPlayer.setLooping(false);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream fis = new FileInputStream(new File(path));
			mPlayer.setDataSource(fis.getFD());
			// MediaPlayer lets the caller close the descriptor as soon as setDataSource returns.
			fis.close();
			mPlayer.prepareAsync();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.postDelayed(runnable, 1500);
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.start();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// No sound file to play: the state stays stopped.
			return;
		}
		isPlayerPausing = false;
		isPlayerPlaying = true;
	}

	/**
	 * Does nothing when no player exists, and the flags then stay as they were.
	 */
	private void resumePlayer() {
		if (null != player) {
			player.start();
			isPlayerPausing = false;
			isPlayerPlaying = true;
		}
	}

	/**
	 * A footprint is sent only for an official account and only when the local database does not
	 * already mark this card as uploaded. It carries the card id and content.
	 */
	private void uploadFootPrint() {
		if (CommonTools.isAccountOfficial()) {
			int cardID = cardDataList.get(pagerIndex).getCardID();
			if (!dbHelper.isFootprintUploaded(cardID)) {
				new UploadFootprintTask(getSherlockActivity(),
						cardDataList.get(pagerIndex).getCardContent())
						.execute(cardID);
			}
		}
	}

	private void setPlayBtnDrawable(int resID, View v) {
		((ImageView) v).setImageDrawable(getSherlockActivity().getResources()
				.getDrawable(resID));
	}

	/**
	 * The menu resource depends on share mode. changeActionbarContent invalidates the menu, so
	 * this runs again after every mode switch. The menu reference is kept for the adapter.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (isShareMode) {
			inflater.inflate(R.menu.fullscreen_share, menu);
		} else {
			inflater.inflate(R.menu.fullscreen_not_share, menu);
		}
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (adapter != null)
			adapter.setMenuObj(menu);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// In share mode, Home leaves share mode on the current page. Otherwise it finishes the
		// activity with result code 255 and a slide-out animation.
		case android.R.id.home:
			if (isShareMode) {
				handleShareBtnClicked(pagerIndex);
			} else {
				getSherlockActivity().setResult(255);
				getSherlockActivity().finish();
				getSherlockActivity().overridePendingTransition(R.anim.stay,
						R.anim.bottom_out);
			}
			break;
		// The share action toggles: in share mode it leaves share mode, and otherwise it opens the
		// dialog anchored to the current page.
		case R.id.action_share:
			if (isShareMode) {
				handleShareBtnClicked(pagerIndex);
			} else {
				getShareDialog().show(
						vList.get(pagerIndex).findViewById(R.id.main_layout));
			}
			break;
		// An official account adds the card unless the local database already lists it as a
		// favorite. Any other account is sent to LoginActivity with request code 9, started
		// through the activity.
		case R.id.action_make_favorite:
			if (CommonTools.isAccountOfficial()) {
				CardData data = cardDataList.get(pagerIndex);
				int cardID = data.getCardID();
				if (!dbHelper.isCardFavorited(cardID)) {
					FavoriteCardData favData = new FavoriteCardData();
					favData.setCardID(cardID);
					favData.setCardContent(data.getCardContent());
					favData.setCardFavoriteUrl(data.getCardFavoriteUrl());
					favData.setCardThumbnailUrl(data.getCardPicUrl());
					new AddFavoriteTask(cardPager, item, favData).execute(cardID);
				} else {
					toast.showToast( getString(R.string.favorite_already_added),
							2000, Gravity.CENTER);
				}
			} else {
				Intent i = new Intent();
				i.setClass(getSherlockActivity(), LoginActivity.class);
				getSherlockActivity().startActivityForResult(i, 9);
				getSherlockActivity().overridePendingTransition(R.anim.right_in,
						R.anim.stay);
			}
			break;
		case R.id.action_send_share:
			handleSendShare();
			break;
		default:
			break;
		}
		// The parent result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored a menu. The title text follows share mode,
	 * and the invalidate makes the menu be inflated again for the new mode.
	 */
	private void changeActionbarContent() {
		if (menu != null) {
			getSherlockActivity()
					.getSupportActionBar()
					.setTitle(Html.fromHtml("<font color='#7f53c6'>" + 
							(isShareMode ? getResources().getString(R.string.fullscreen_share): getResources().getString(R.string.fullscreen_study)) + "</font>"));
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onResume() {
		// Resumes any paused clip, whether it was paused by onPause or by the play button.
		if (!isPlayerPlaying && isPlayerPausing)
			resumePlayer();

		super.onResume();
	}

	@Override
	public void onPause() {
		// Pausing here lets onResume continue the clip. The share dialog is hidden so it does not
		// stay over the paused screen.
		pausePlayer();
		if (mShareDialog != null)
			mShareDialog.hide();

		super.onPause();
	}

	@Override
	public void onStop() {
		if (acDestroyListener != null) {
			acDestroyListener.onDestroy();
		}
		super.onStop();
	}

	/**
	 * Cancels the pending replay, releases the player and clears the maps and list shared with the
	 * adapter. It then runs FileTransportTask.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);

		if (null != player) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.setOnCompletionListener(null);
			player.setOnPreparedListener(null);
			player.release();
			player = null;
		}

		if (cardDataList != null)
			cardDataList.clear();

		if (bitmapLoadStatus != null)
			bitmapLoadStatus.clear();

		if (audioLoadStatus != null)
			audioLoadStatus.clear();

		if (bundle != null)
			bundle.clear();

		System.gc();
		new FileTransportTask(getSherlockActivity()).execute();

		super.onDestroy();
	}

	/**
	 * MediaPlayer.start after playback completes restarts the clip from the beginning. Nothing
	 * happens once onDestroy has released the player and set it to null.
	 */
	class AudioRunnable implements Runnable {
		@Override
		public void run() {
			if (null != player) {
				player.start();
			}
		}
	}

	/**
	 * Creates the player on first use. onDestroy sets the field back to null after releasing the
	 * player.
	 */
	private MediaPlayer getMediaPlayer() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public static interface OnActivityDestroyListener {
		public void onDestroy();
	}

	/**
	 * The dialog is created once, using the screen y position (pos[1]) of the page visible at that
	 * moment. Later calls reuse the same dialog and offset.
	 */
	private ShareDialog getShareDialog() {
		if (mShareDialog == null) {
			int[] pos = new int[2];
			vList.get(pagerIndex).findViewById(R.id.main_layout)
					.getLocationOnScreen(pos);
			mShareDialog = new ShareDialog(getSherlockActivity(), pos[1]);
			mShareDialog.setOnItemClickListener(new OnShareDialogItemClickListener());
		}
		return mShareDialog;
	}

	private class OnShareDialogItemClickListener implements ShareDialog.OnItemClickListener {

		@Override
		public void onItemClick(int position, String title) {
			// The type is stored first because handleSendShare chooses the service from it.
			mSocialShareData.setType(position);
			// WeChat choices need the app to be installed and its API supported. Moments (3) also
			// needs the supported API value to reach the constant shown. When the checks pass,
			// sharing happens at once without entering share mode.
			if (position == 2 || position == 3) { // 微信和朋友圈
				if (!wechatApi.isWXAppInstalled()) {
					new CommonToast(getSherlockActivity()).showToast(
							getSherlockActivity().getString(
									R.string.tencent_wechat_not_installed),
							2000, Gravity.CENTER);
				} else if (!wechatApi.isWXAppSupportAPI()) {
					new CommonToast(getSherlockActivity()).showToast(
							getSherlockActivity().getString(
									R.string.tencent_wechat_version_too_old),
							2000, Gravity.CENTER);
				} else if (position == 3
						&& wechatApi.getWXAppSupportAPI() < 0x21020001) {

					new CommonToast(getSherlockActivity())
							.showToast(
									getSherlockActivity()
											.getString(
													R.string.tencent_wechat_version_not_support_moments),
									2000, Gravity.CENTER);

				} else {
					handleSendShare();
				}
			} else {
				// Other services enter share mode: the menu is swapped and the current page
				// animates into the edit layout, with the service title.
				isShareMode = true;
				changeActionbarContent();
				handleShareBtnClicked(position, title, pagerIndex);
			}
		}

	}

	private void setPagerIndex(int index) {
		prePagerIndex = pagerIndex;
		pagerIndex = index;
	}

	/**
	 * Runs only in share mode or for a WeChat type. It reads the message from the current page's
	 * share field and the bitmap from its card image, which must hold a BitmapDrawable for the
	 * cast to work.
	 */
	private void handleSendShare() {
		if (isShareMode || mSocialShareData.getType() == 2 ||
				mSocialShareData.getType() == 3) {
			CommonTools.hideSoftKeyboard(getSherlockActivity().getWindow());
			ViewGroup linearLayout = (ViewGroup) vList.get(pagerIndex);
			EditText shareContentTextView = (EditText) linearLayout.findViewById(
					R.id.share_view).findViewById(R.id.share_content_text);
			ImageView picView = (ImageView) linearLayout.findViewById(R.id.full_screen_image);

			String msg4share = shareContentTextView.getText().toString();
			
			// Only the WeChat types may send an empty message; the other types show a toast asking
			// for text.
			if (msg4share.length() == 0 && 
					 mSocialShareData.getType() != 2 && mSocialShareData.getType() != 3) {
				new CommonToast(getSherlockActivity()).showToast(
						getSherlockActivity().getString(
								R.string.send_share_require_msg), 2000, Gravity.CENTER);
			} else {
				Bitmap pic = ((BitmapDrawable) picView.getDrawable())
						.getBitmap();
				mSocialShareData.setMsg(msg4share);
				mSocialShareData.setPic(pic);

				// The Sina and Tencent clients are built once and keep the same mSocialShareData
				// object, which is updated in place before each send. The WeChat clients are built
				// anew each time with the current card's picture URL. A type outside 0 to 3 sends
				// nothing.
				switch (mSocialShareData.getType()) {
				case 0:
					if (mSinaMicroBlog == null) {
						mSinaMicroBlog = new SinaMicroBlog(mSocialShareData,
								getSherlockActivity(),
								new SinaMicroBlog.OnShareListener() {

									// On an invalid token, Sina SSO authorization starts. Its
									// result comes back through activityResult to mSsoHandler, and
									// SinaAuthDialogListener then retries the share.
									@Override
									public void onInvalidToken() {
										Weibo weibo = Weibo.getInstance(
												"YOUR_SINA_APP_KEY",
												"http://sns.whalecloud.com/sina2/callback", null);

										if (mSsoHandler == null)
											mSsoHandler = new SsoHandler(
													getSherlockActivity(), weibo);

										mSsoHandler.authorize(
												new SinaAuthDialogListener(),
												"com.cn.alsalia");
									}

									// After a share, share mode ends on the page that is current
									// at that moment.
									@Override
									public void onShareEnd() {
										if (isShareMode)
											handleShareBtnClicked(pagerIndex);
									}
								});
					}
					mSinaMicroBlog.share();
					break;
				case 1:
					if (mTencentMicroBlog == null) {
						mTencentMicroBlog = new TencentMicroBlog(mSocialShareData,
								getSherlockActivity(),
								new TencentMicroBlog.OnShareListener() {

									// Reads the app key and secret from the SDK's config; the
									// APP_KEY value must parse as a long. Authorization then
									// starts, and TencentAuthListener handles the result.
									@Override
									public void onInvalidToken() {
										long appid =

										Long.valueOf(Util.getConfig()
												.getProperty("APP_KEY"));
										String appSecret = Util.getConfig()
												.getProperty("APP_KEY_SEC");

										AuthHelper
												.register(
														getSherlockActivity(),
														appid,
														appSecret,
														new TencentAuthListener());

										AuthHelper.auth(
												getSherlockActivity(), "");
									}

									@Override
									public void onShareEnd() {
										if (isShareMode)
											handleShareBtnClicked(pagerIndex);
									}
								});
					}
					mTencentMicroBlog.share();
					break;
				case 2:
					mWeChat = new WeChat(mSocialShareData,
							getSherlockActivity(), wechatApi,
							cardDataList.get(pagerIndex).getCardPicUrl());
					mWeChat.share();
					break;
				case 3:
					mWeChatMoments = new WeChatMoments(mSocialShareData,
							getSherlockActivity(), wechatApi,
							cardDataList.get(pagerIndex).getCardPicUrl());
					mWeChatMoments.share();
					break;
				}
			}
		}
	}

	/**
	 * Saves the type, the card list, both status maps and the share data, which are the values the
	 * restore branch of onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("cardDataList", cardDataList);
		outState.putSparseParcelableArray("audioLoadStatus", audioLoadStatus);
		outState.putSparseParcelableArray("bitmapLoadStatus", bitmapLoadStatus);
		outState.putInt("type", type);
		outState.putParcelable("mSocialShareData", mSocialShareData);

		super.onSaveInstanceState(outState);
	}

	/*
	 * 腾讯登录回调
	 */
	private class TencentAuthListener implements OnAuthListener {
		@Override
		public void onAuthPassed(String name, WeiboToken token) {
			SocialHelper.saveTencentMicroBlogData(token, getSherlockActivity());
			mTencentMicroBlog.share();
			AuthHelper.unregister(getSherlockActivity());
		}

		@Override
		public void onAuthFail(int result, String err) {
			new CommonToast(getSherlockActivity()).showToast(err, 2000,
					Gravity.CENTER);
			AuthHelper.unregister(getSherlockActivity());
		}

		@Override
		public void onWeiBoNotInstalled() {
			// When the Tencent Weibo app is missing, the fallback opens the Authorize screen with
			// code 11. activityResult matches that code and calls share again.
			Intent i = new Intent(getSherlockActivity(), Authorize.class);
			startActivityForResult(i, 11);
			AuthHelper.unregister(getSherlockActivity());
		}

		@Override
		public void onWeiboVersionMisMatch() {
			// A version mismatch uses the same fallback screen and code 11.
			Intent i = new Intent(getSherlockActivity(), Authorize.class);
			startActivityForResult(i, 11);
			AuthHelper.unregister(getSherlockActivity());
		}
	}

	/*
	 * 新浪登录回调
	 */
	private class SinaAuthDialogListener implements WeiboAuthListener {

		/**
		 * Saves the returned credentials and sends the pending Sina share again.
		 */
		@Override
		public void onComplete(Bundle values) {
			SocialHelper.saveSinaMicroBlogData(values, getSherlockActivity());
			mSinaMicroBlog.share();
		}

		@Override
		public void onError(WeiboDialogError e) {
			new CommonToast(getSherlockActivity()).showToast(
					e.getMessage(), 2000, Gravity.CENTER);
		}

		/**
		 * A cancelled authorization leaves the share unsent.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			new CommonToast(getSherlockActivity()).showToast(
					e.getMessage(), 2000, Gravity.CENTER);
		}
	}

	public void setOnActivityDestroyListener(OnActivityDestroyListener l) {
		acDestroyListener = l;
	}

	/**
	 * Creates and registers the API object that the dialog checks and the WeChat share classes
	 * use.
	 */
	private void registerWechat() {
		wechatApi = WXAPIFactory.createWXAPI(getSherlockActivity(),
				"YOUR_WECHAT_APP_ID", true);
		wechatApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Leaves share mode for the page at index: hides the keyboard, restores the normal menu, and
	 * toggles that card back. Position -1 adds no watcher, and the title is cleared because
	 * isShareMode is already false.
	 */
	private void handleShareBtnClicked(int index) {
		CommonTools.hideSoftKeyboard(getSherlockActivity().getWindow());
		isShareMode = false;
		changeActionbarContent();
		handleShareBtnClicked(-1, null, index);
	}

	/**
	 * Flips the card at index between normal and share layout. The share text and its counter are
	 * reset on every flip.
	 */
	private void handleShareBtnClicked(int position, final String title,
			int index) {
		ViewGroup linearLayout = (ViewGroup) vList.get(index);
		final View classNameText = linearLayout.findViewById(R.id.class_name);
		final View classContentText = linearLayout.findViewById(R.id.card_content);
		final View shareView = linearLayout.findViewById(R.id.share_view);
		TextView shareContentTextCountView = (TextView) shareView
				.findViewById(R.id.share_content_text_count);
		shareContentTextCountView.setText("0");
		EditText shareContentTextView = (EditText) shareView
				.findViewById(R.id.share_content_text);
		shareContentTextView.setText("");

		int textCountLimit = 300;
		// Sina (0) and Tencent (1) allow 140 characters minus the length of the tail string each
		// service appends. For example, a 20-character tail leaves 120. Other services keep 300.
		if (position == 0 || position == 1) {
			if (position == 0) {
				textCountLimit = 140
						- getSherlockActivity().getString(
								R.string.sina_weibo_tail).length();
			} else {
				textCountLimit = 140
						- getSherlockActivity().getString(
								R.string.tencent_weibo_tail).length();
			}
		}
		// A watcher is added at most once per page, and the flag is never cleared. Later calls on
		// that page reuse the watcher and the limit it was built with.
		if (position >= 0
				&& !editTextArray.get(index)) {
			shareContentTextView
					.addTextChangedListener(new ShareEditTextCountListener(
							shareContentTextView, shareContentTextCountView,
							textCountLimit));
			editTextArray.put(index, true);
		}

		// The listener is replaced on each flip. Its callbacks read isModeShare after the toggle
		// further down, so entering share mode fades out the name, content and play button and
		// brings in the share view, and leaving does the reverse.
		final ChangeFrameImageView cardView = (ChangeFrameImageView) linearLayout
				.findViewById(R.id.full_screen_image);
		cardView.setOnCardAnimationListener(new ChangeFrameImageView.onCardAnimationListener() {

			@Override
			public void onCardAnimationStart() {
				classNameText
						.startAnimation(cardView.isModeShare() ? AnimationUtils
								.loadAnimation(getSherlockActivity(),
										R.anim.view_out) : AnimationUtils
								.loadAnimation(getSherlockActivity(),
										R.anim.view_in));
				classContentText
						.startAnimation(cardView.isModeShare() ? AnimationUtils
								.loadAnimation(getSherlockActivity(),
										R.anim.view_out) : AnimationUtils
								.loadAnimation(getSherlockActivity(),
										R.anim.view_in));
				playBtn.startAnimation(cardView.isModeShare() ? TotalAnimation
						.getAlphaAnim(1f, 0f, 700) : TotalAnimation
						.getAlphaAnim(0f, 1f, 700));
				// The play button cannot be pressed while the card is in share layout.
				playBtn.setEnabled(!cardView.isModeShare());
				shareView
						.startAnimation(cardView.isModeShare() ? AnimationUtils
								.loadAnimation(getSherlockActivity(),
										R.anim.view_in) : AnimationUtils
								.loadAnimation(getSherlockActivity(),
										R.anim.view_top_out));
			}

			@Override
			public void onCardAnimationEnd() {
				classNameText.clearAnimation();
				classContentText.clearAnimation();
				playBtn.clearAnimation();
				shareView.clearAnimation();
				classNameText
						.setVisibility(cardView.isModeShare() ? View.GONE
								: View.VISIBLE);
				classContentText
						.setVisibility(cardView.isModeShare() ? View.GONE
								: View.VISIBLE);
				playBtn.setVisibility(cardView.isModeShare() ? View.GONE
						: View.VISIBLE);

				playBtn.setEnabled(!cardView.isModeShare());

				TextView shareContentTextTitle = (TextView) shareView
						.findViewById(R.id.share_content_text_title);
				// The service title is shown only while share mode is on.
				shareContentTextTitle.setText(isShareMode ? title : "");

				shareView.setVisibility(cardView.isModeShare() ? View.VISIBLE
						: View.GONE);
			}
		});

		// The mode is flipped before scaleCard, because the scale ratio depends on the new mode.
		cardView.setModeShare(!cardView.isModeShare());
		// After the first flip that has a share height, it is copied to every page.
		if (!shareHSetted)
			setAllChildViewShareH();
		// If no page has a share height yet, it is computed from this page's layout.
		if (cardView.getShareH() == 0)
			setShareH(cardView, linearLayout);

		scaleCard(cardView);
	}

	/**
	 * The share height is 2.5/4 of the height left after the two top margins, minus Consts.Density
	 * truncated to whole pixels. Example: viewH 1000 with margins 40 and 60 gives (900*2.5)/4 =
	 * 562.5, cast to 562, and with a Density of 2 the result is 560.
	 */
	private void setShareH(ChangeFrameImageView v, ViewGroup linearLayout) {
		int viewH = linearLayout.getHeight();
		Resources res = getSherlockActivity().getResources();
		float contentTextTopMargin = res
				.getDimensionPixelSize(R.dimen.share_layout_contenttext_marginTop);
		float contentImageTopMargin = res
				.getDimensionPixelSize(R.dimen.share_layout_content_image_marginTop);
		v.setShareH((int) (((viewH - contentTextTopMargin
				- contentImageTopMargin) * 2.5F) / 4.0F)
				- (int) Consts.Density);
	}

	/**
	 * Animates both axes from scale 1 to the ratio for the current mode.
	 */
	private void scaleCard(ChangeFrameImageView v) {
		float ratio = getCardScaleRatio(v);
		v.startAnimation(TotalAnimation.getFullScreenCardScaleAnim(1f, 1f,
				ratio, ratio));
	}

	/**
	 * In share mode the ratio is shareH over originalH, otherwise originalH over shareH. Example:
	 * originalH 800 and shareH 560 give 0.7 when entering share mode and about 1.43 when leaving
	 * it.
	 */
	private float getCardScaleRatio(ChangeFrameImageView v) {
		return v.isModeShare() == false ? (float) v.getOriginalH()
				/ v.getShareH() : (float) v.getShareH() / v.getOriginalH();
	}

	/**
	 * Finds the first page with a nonzero share height, then sets i to -1 so the loop starts again
	 * at page 0 and copies that height to every page, including the earlier ones. Example: with
	 * five pages where page 2 holds 560, pages 0 to 2 are scanned and then pages 0 to 4 get 560.
	 * If no page has one, nothing changes and shareHSetted stays false.
	 */
	private void setAllChildViewShareH() {
		int shareH = 0;
		for (int i = 0; i < vList.size(); i++) {
			ChangeFrameImageView cardView = (ChangeFrameImageView) ((ViewGroup) vList
					.get(i)).findViewById(R.id.full_screen_image);

			if (shareH != 0) {
				cardView.setShareH(shareH);
			} else {
				if (cardView.getShareH() != 0) {
					shareH = cardView.getShareH();
					// restart from the first view after the loop increment
					i = -1;
					shareHSetted = true;
				}
			}
		}
	}
}
