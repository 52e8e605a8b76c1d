/*
 * Hosts the app's main screen: a four-page ViewPager with a sliding indicator under four tab
 * buttons, and a seven-day strip that the action bar's time-cross item swaps in for the tab bar.
 * Tab taps, day taps, menu items and results from the login and settings screens all lead into
 * handlePagerBtnClick, handleTimeCrossBtnClick or a GetAccountDayDiffTask run with a tab number.
 * Other code can post message codes 1 to 4 to the main-looper Handler from getHandler; each
 * message refreshes one fragment and then redraws the day strip. State is shared through this
 * activity's fields and the static values in Consts, such as screen size, SELECT_CLASS,
 * CLASS_TODAY and the user data, which onDestroy resets.
 */
package com.cn.alsalia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.cn.alsalia.anim.TotalAnimation;
import com.cn.alsalia.mode.IndicatorStatus;
import com.cn.alsalia.mode.TimeCrossIndicatorLocation;
import com.cn.alsalia.nativetask.FileTransportTask;
import com.cn.alsalia.net.GetAccountDayDiffTask;
import com.cn.alsalia.net.ShutDownHttpClientTask;
import com.cn.alsalia.ui.comment.CardSetFragment;
import com.cn.alsalia.ui.comment.CommonToast;
import com.cn.alsalia.ui.comment.CurriculumFragment;
import com.cn.alsalia.ui.comment.FootprintFragment;
import com.cn.alsalia.ui.comment.MainFragment;
import com.cn.alsalia.ui.comment.adapter.MyPagerAdapter;
import com.cn.alsalia.util.CommonTools;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.database.DBHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One onClick serves both the four tab buttons and the seven day buttons, told apart by view id.
 */
public class MainActivity extends SherlockFragmentActivity 
		implements View.OnClickListener {
	
	/**
	 * Pages are, in order, main, curriculum, footprint and card set, so a pager index equals a tab
	 * index.
	 */
	private ViewPager viewPager;
	
	/**
	 * A single view that slides under the tab buttons or under the day buttons; setupView gives it
	 * a quarter of the screen width, and the change animations resize it when the mode switches.
	 */
	private View indicator;
	
	private PagerAdapter adapter;
	
	/**
	 * Order matters: index 0 to 3 must match the pager pages, the tab indices and the keys in
	 * fragmentTagList.
	 */
	private List<SherlockFragment> fragmentList;
	
	private MainFragment mainFragment;
	
	private CurriculumFragment curriculumFragment;
	
	private FootprintFragment footprintFragment;
	
	private CardSetFragment cardSetFragment;
	
	/**
	 * Current tab, 0 to 3; saved in onSaveInstanceState and read back in onCreate.
	 */
	private int pagerIndicatorIndex = 0;
	
	/**
	 * Becomes true after any handled result for request code 2, and from then on the schedule tab
	 * no longer opens the login screen.
	 */
	private boolean enterLogin = false;
	
	/**
	 * Width of one tab slot in pixels, screen width / 4 with integer division; a 1080 px screen
	 * gives 270.
	 */
	private int pagerIndicatorW;
	
	/**
	 * Width of one day slot, screen width / 7 as a float; a 1080 px screen gives about 154.29.
	 */
	private float timeIndicatorW;
	
	private View pager_indicator_tab;
	
	private View time_cross_btn_layout;
	
	/**
	 * Null until the day strip is first shown, after which it holds the selected day slot.
	 */
	private TimeCrossIndicatorLocation timeIndicatorLocation;
	
	/**
	 * Tells which bar the indicator is serving; only handleTimeCrossMenuClick toggles it.
	 */
	private IndicatorStatus indicatorStatus;
	
	/**
	 * Index i holds the day view whose TimeCrossIndicatorLocation ordinal is i.
	 */
	private View[] timeCrossBtns;
	
	/**
	 * Tab number, 1 to 4, used as the request code when settings is opened, so onActivityResult
	 * routes the settings result as if it came from that tab.
	 */
	private int startActivityRequestCode;
	
	/**
	 * Set in onCreateOptionsMenu; the animation listeners and every GetAccountDayDiffTask read it.
	 */
	private Menu menu;
	
	/**
	 * Runs on the main looper, so posted messages and runnables touch views on the UI thread.
	 */
	private Handler handler;

	/**
	 * Defers a cover-flow refresh of the main page until the main tab is next tapped.
	 */
	private boolean mainNeedRefresh = false;
	/**
	 * Maps page index to fragment tag; it is handed to MyPagerAdapter and saved across recreation
	 * so initViewPager can look the same fragments up again.
	 */
	private SparseArray<String> fragmentTagList;
	
	/**
	 * Order matters: the window feature is requested before setContentView, state is restored
	 * before initViewPager reads fragmentTagList, and getScreenParams runs before setupView
	 * because setupView sizes views from Consts.SCREEN_W.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			
			@Override
			public void OnDownloadEnd(int result) {
				// Only a result of 1 shows the centred toast, for 2000 ms; any other result is
				// ignored.
				if (result == 1) {
					new CommonToast(MainActivity.this)
						.showToast(getString(R.string.update_download_success), 
								2000, Gravity.CENTER);
				}
				
			}
		});
		UmengUpdateAgent.update(MainActivity.this);
		
		// indeterminate progress feature
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The spinner starts hidden; tapping the main or footprint tab hides it again.
		setSupportProgressBarIndeterminateVisibility(false);
		
		fragmentTagList = new SparseArray<String>();
		
		// Each saved tag goes back under its array position as the key, so tag i again belongs to
		// page i.
		if (savedInstanceState != null) {
			String[] tags = savedInstanceState.getStringArray("fragmentTagList");
			for (int i = 0; i < tags.length; i++) {
				fragmentTagList.put(i, tags[i]);
			}
			startActivityRequestCode = savedInstanceState.getInt("startActivityRequestCode");
			pagerIndicatorIndex = savedInstanceState.getInt("pagerIndicatorIndex");
		}
		
		// Reloads user data when the static user ID is empty, as it is after onDestroy has nulled
		// it.
		if (TextUtils.isEmpty(Consts.userData.getUserID())) {
			CommonTools.fillUserData(this);
		}
		
		setContentView(R.layout.activity_main);
		
		// Codes: 1 refreshes the main cover flow, 2 clears and refreshes the curriculum and marks
		// the main page for a later refresh, 3 refreshes footprint, 4 refreshes the card set.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					mainFragment.refreshCoverFlow(2);
					break;
				case 2:
					mainNeedRefresh = true;
					curriculumFragment.clearData();
					curriculumFragment.refresh();
					break;
				case 3:
					footprintFragment.refresh();
					break;
				case 4:
					cardSetFragment.refresh();
				default:
					break;
				}
				
				// Runs for every message, unknown codes included, so the day labels and their
				// enabled states follow the latest data.
				setTimeLineText();
				disableSomeTimeLineText();
			}
		};
		
		// 0 means nothing was restored, so settings results are routed as the main tab's.
		if (startActivityRequestCode == 0) {
			startActivityRequestCode = 1;
		}
		
		setupActionBar();
		getScreenParams();
		setupView();
		initSelectDate();
	}
	
	/**
	 * Stores the display size and density in Consts statics, where other code can read them.
	 */
	private void getScreenParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Consts.SCREEN_W = dm.widthPixels;
		Consts.SCREEN_H = dm.heightPixels;
		Consts.Density = dm.density;
	}
	
	@SuppressWarnings("deprecation")
	private void setupActionBar() {
		getSupportActionBar().setIcon(R.drawable.actionbar_logo);
		getSupportActionBar().setTitle(getString(R.string.no_title));
	}
	
	@SuppressWarnings("deprecation")
	private void setupView() {
		// On a 1080 px wide screen, day slots are about 154.29 px and tab slots 270 px.
		timeIndicatorW = Consts.SCREEN_W / 7f;
		indicator = findViewById(R.id.pager_indicator);
		FrameLayout.LayoutParams iParams = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		pagerIndicatorW = Consts.SCREEN_W / 4;
		iParams.width = pagerIndicatorW;
		
		Button mainBtn = (Button) findViewById(R.id.pager_main_btn);
		mainBtn.setOnClickListener(this);
		Button scheduleBtn = (Button) findViewById(R.id.pager_schedule_btn);
		scheduleBtn.setOnClickListener(this);
		Button footBtn = (Button) findViewById(R.id.pager_footprint_btn);
		footBtn.setOnClickListener(this);
		Button setBtn = (Button) findViewById(R.id.pager_set_btn);
		setBtn.setOnClickListener(this);
		pager_indicator_tab = findViewById(R.id.pager_indicator_tab);
		time_cross_btn_layout = findViewById(R.id.time_cross_btn_layout);
		
		initViewPager();
		
		if (indicatorStatus == null) {
			indicatorStatus = IndicatorStatus.PAGER_INDICATOR;
		}
		// After recreation the indicator slides from slot 0 to the restored tab; index 2 on a 1080
		// px screen moves it to 540.
		if (pagerIndicatorIndex != 0) {
			indicator.startAnimation(TotalAnimation.getIndicatorAnim(
					0, pagerIndicatorW * pagerIndicatorIndex));
		}
		
		initTimeCrossBtns();
		setTimeLineText();
		disableSomeTimeLineText();
	}
	
	/**
	 * The array order here matches the ordinals onClick passes to handleTimeCrossBtnClick.
	 */
	private void initTimeCrossBtns() {
		timeCrossBtns = new View[7];
		timeCrossBtns[0] = findViewById(R.id.first_day);
		timeCrossBtns[1] = findViewById(R.id.second_day);
		timeCrossBtns[2] = findViewById(R.id.third_day);
		timeCrossBtns[3] = findViewById(R.id.fourth_day);
		timeCrossBtns[4] = findViewById(R.id.fifth_day);
		timeCrossBtns[5] = findViewById(R.id.sixth_day);
		timeCrossBtns[6] = findViewById(R.id.seventh_day);
		for (View v : timeCrossBtns) {
			v.setOnClickListener(this);
		}
	}
	
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pager_container);
		
		fragmentList = new ArrayList<SherlockFragment>();
		
		// Four saved tags mean the fragment manager already holds the pages, so they are looked up
		// instead of recreated; otherwise four new fragments are made.
		if (fragmentTagList.size() == 4) {
			mainFragment = (MainFragment) getSupportFragmentManager().
					findFragmentByTag(fragmentTagList.get(0));
			curriculumFragment = (CurriculumFragment) getSupportFragmentManager().
					findFragmentByTag(fragmentTagList.get(1));
			footprintFragment = (FootprintFragment) getSupportFragmentManager().
					findFragmentByTag(fragmentTagList.get(2));
			cardSetFragment = (CardSetFragment) getSupportFragmentManager().
					findFragmentByTag(fragmentTagList.get(3));
		} else {
			mainFragment = new MainFragment();
			curriculumFragment = new CurriculumFragment();
			footprintFragment = new FootprintFragment();
			cardSetFragment = new CardSetFragment();
		}
		
		fragmentList.add(mainFragment);
		fragmentList.add(curriculumFragment);
		fragmentList.add(footprintFragment);
		fragmentList.add(cardSetFragment);
		adapter = new MyPagerAdapter(getSupportFragmentManager(),
				fragmentList, fragmentTagList);
		viewPager.setAdapter(adapter);
		// A limit of 3 keeps all the other pages alive, so refresh and clearData calls reach
		// existing fragments whichever tab is showing.
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(3);
	}
	
	/**
	 * Loads data for the main tab, argument 1, as soon as the screen is built.
	 */
	private void initSelectDate() {
		new GetAccountDayDiffTask(this, menu).execute(1);
	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        // Kept so that later code can enable or disable the time-cross item and pass the menu to
        // tasks.
        this.menu = menu;
        return true;
    }
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        // Refresh reloads only for tab 0 or 1, passing tab number 1 or 2; on tabs 2 and 3 it does
        // nothing.
        switch (item.getItemId()) {
        case R.id.action_time_cross:
        	handleTimeCrossMenuClick();
        	break;
        case R.id.action_settings: {
			Intent i = new Intent(); 
			i.setClass(MainActivity.this, SettingActivity.class);
			// The request code is the current tab's number, so onActivityResult can react per tab
			// when settings closes.
			startActivityForResult(i, startActivityRequestCode);
			overridePendingTransition(R.anim.bottom_in, R.anim.stay);
        	break;
        }
        case R.id.action_refresh:
        	if (pagerIndicatorIndex == 0) {
        		new GetAccountDayDiffTask(this, menu)
				.execute(1);
        	} else if (pagerIndicatorIndex == 1) {
        		new GetAccountDayDiffTask(this, menu)
				.execute(2);
        	}
        	break;
        default:
        	break;
        }
        // super is called for every item, after the app's own handling.
        return super.onOptionsItemSelected(item);  
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pager_main_btn:
			handlePagerBtnClick(0);
			// Applies a main-page refresh that was deferred while another tab was in view.
			if (mainNeedRefresh) {
				mainFragment.refreshCoverFlow(2);
				mainNeedRefresh = false;
			}
			startActivityRequestCode = 1;
			setSupportProgressBarIndeterminateVisibility(false);
			break;
		case R.id.pager_schedule_btn:
			// On the schedule tab the pager switches even when the login screen opens on top; the
			// footprint and card-set tabs switch only for an official account, and otherwise wait
			// for the login result.
			if (!CommonTools.isAccountOfficial() && !enterLogin) {
				startLoginActivity(2);
			} else {
				curriculumFragment.refresh();
			}
			startActivityRequestCode = 2;
			handlePagerBtnClick(1);
			break;
		case R.id.pager_footprint_btn:
			if (!CommonTools.isAccountOfficial()) {
				startLoginActivity(3);
			} else {
				footprintFragment.refresh();
				handlePagerBtnClick(2);
			}
			setSupportProgressBarIndeterminateVisibility(false);
			startActivityRequestCode = 3;
			break;
		case R.id.pager_set_btn:
			if (!CommonTools.isAccountOfficial()) {
				startLoginActivity(4);
			} else {
				cardSetFragment.refresh();
				handlePagerBtnClick(3);
			}
			startActivityRequestCode = 4;
			break;
		case R.id.first_day:
			// Each day button passes its slot ordinal, 0 for the first day up to 6 for the
			// seventh.
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.FIRST.ordinal());
			break;
		case R.id.second_day:
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.SECOND.ordinal());
			break;
		case R.id.third_day:
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.THIRD.ordinal());
			break;
		case R.id.fourth_day:
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.FOURTH.ordinal());
			break;
		case R.id.fifth_day:
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.FIFTH.ordinal());
			break;
		case R.id.sixth_day:
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.SIXTH.ordinal());
			break;
		case R.id.seventh_day:
			handleTimeCrossBtnClick(TimeCrossIndicatorLocation.SEVENTH.ordinal());
			break;
		}
	}
	
	/**
	 * Does nothing when the tab is already current; otherwise it slides the indicator between slot
	 * offsets, for example 0 to 3 on a 1080 px screen moves from 0 to 810, and jumps the pager
	 * without smooth scrolling.
	 */
	private void handlePagerBtnClick(int clickIndex) {
		if (clickIndex != pagerIndicatorIndex) {
			indicator.startAnimation(TotalAnimation.getIndicatorAnim(
					pagerIndicatorW * pagerIndicatorIndex, 
					pagerIndicatorW * clickIndex));
			viewPager.setCurrentItem(clickIndex, false);
			pagerIndicatorIndex = clickIndex;
		}
	}
	
	/**
	 * Toggles between the tab bar and the day strip, animating both bars and morphing the
	 * indicator between the slot sizes; the menu item stays disabled while the tab bar animates,
	 * so it cannot be toggled again mid-animation.
	 */
	private void handleTimeCrossMenuClick() {
		if (indicatorStatus == IndicatorStatus.PAGER_INDICATOR) {
			Animation bottomOutAnim = AnimationUtils.loadAnimation(this, 
					R.anim.time_corss_bottom_out);
			bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					menu.findItem(R.id.action_time_cross).setEnabled(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					pager_indicator_tab.setVisibility(View.GONE);
					menu.findItem(R.id.action_time_cross).setEnabled(true);
				}
			}); 
			Animation topInAnim = AnimationUtils.loadAnimation(this, 
					R.anim.time_corss_top_in);
			topInAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The strip is made visible at the start so its slide-in can be seen.
					if (time_cross_btn_layout.getVisibility() == View.GONE) {
						time_cross_btn_layout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					time_cross_btn_layout.setVisibility(View.VISIBLE);
				}
			});   
			pager_indicator_tab.startAnimation(bottomOutAnim);
			time_cross_btn_layout.startAnimation(topInAnim);
			
			// When the strip opens for the first time the seventh slot is chosen, which
			// handleTimeCrossBtnClick maps to SELECT_CLASS equal to CLASS_TODAY.
			if (timeIndicatorLocation == null) {
				timeIndicatorLocation = TimeCrossIndicatorLocation.SEVENTH;
			}
			// Moves from the tab slot to the day slot; tab 1 to the seventh day on a 1080 px
			// screen goes from 270 to 6 × 154.29 ≈ 925.7 while the width shrinks from 270 to about
			// 154.
			AnimationSet set = TotalAnimation.getIndicatorChangeAnim(pagerIndicatorW * pagerIndicatorIndex,
					timeIndicatorW * timeIndicatorLocation.ordinal(), pagerIndicatorW, 
					timeIndicatorW, timeIndicatorLocation.ordinal(), this);
			indicator.startAnimation(set);
			indicatorStatus = IndicatorStatus.TIME_CROSS;
		} else if (indicatorStatus == IndicatorStatus.TIME_CROSS) {
			Animation bottomInAnim = AnimationUtils.loadAnimation(this,
					R.anim.time_corss_bottom_in);
			bottomInAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					menu.findItem(R.id.action_time_cross).setEnabled(false);		
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					pager_indicator_tab.setVisibility(View.VISIBLE);
					menu.findItem(R.id.action_time_cross).setEnabled(true);
		
				}
			});
			Animation topOutAnim = AnimationUtils.loadAnimation(this, 
					R.anim.time_corss_top_out);
			topOutAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {				
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					time_cross_btn_layout.setVisibility(View.GONE);
				}
			});
			pager_indicator_tab.startAnimation(bottomInAnim);
			time_cross_btn_layout.startAnimation(topOutAnim);
			
			// This branch is reached only after the first branch has run, so timeIndicatorLocation
			// is already set. The indicator goes back to the tab the pager shows.
			AnimationSet set = TotalAnimation.getIndicatorChangeAnim(
					timeIndicatorW * timeIndicatorLocation.ordinal(), pagerIndicatorW * pagerIndicatorIndex, 
					timeIndicatorW, pagerIndicatorW, 
					timeIndicatorLocation.ordinal(), this);
			indicator.startAnimation(set);
			indicatorStatus = IndicatorStatus.PAGER_INDICATOR;
		}
	}
	
	/**
	 * Selecting a new day slides the indicator by the slot distance, then sets SELECT_CLASS =
	 * CLASS_TODAY - 6 + index and refreshes the main cover flow; with CLASS_TODAY 10, index 4
	 * selects 8 and index 6 selects 10.
	 */
	private void handleTimeCrossBtnClick(int index) {
		if (index != timeIndicatorLocation.ordinal()) {
			float fromX = timeIndicatorLocation.ordinal() * timeIndicatorW;
			float toX = index * timeIndicatorW;
			AnimationSet set = TotalAnimation.getIndicatorChangeAnim(
					fromX, toX, pagerIndicatorW, timeIndicatorW, 
					Math.abs(index - timeIndicatorLocation.ordinal()), this);
			// Clears any slide still running so that the new one starts from a clean state.
			indicator.clearAnimation();
			indicator.startAnimation(set);
			

			timeIndicatorLocation = TimeCrossIndicatorLocation.getEnum(index);
			Consts.SELECT_CLASS = Consts.CLASS_TODAY - 6 + index;
			mainFragment.refreshCoverFlow(2);
		}		
	}
	
	/**
	 * Labels the seven day buttons: the seventh gets the register date plus dayDiff - 1 days, and
	 * each earlier button gets one day less, so dayDiff 1 puts the register day itself on the
	 * seventh button.
	 */
	private void setTimeLineText() {
		Calendar cal = Calendar.getInstance();
		DBHelper dbHelper = DBHelper.getInstance(this);
		int[] time = dbHelper.getUserRegisterTime();
		int dayDiff = dbHelper.getUserDayDiff();
		cal.set(Calendar.YEAR, time[0]);
		// Calendar months are zero-based, so the stored month is reduced by one; Calendar.add
		// rolls across month and year ends.
		cal.set(Calendar.MONTH, time[1] - 1);
		cal.set(Calendar.DAY_OF_MONTH, time[2]);
		cal.add(Calendar.DAY_OF_MONTH, dayDiff - 1);
		
		View sevenV = time_cross_btn_layout.findViewById(R.id.seventh_day);
		TextView sevenVDay = (TextView) sevenV.findViewById(R.id.time_cross_day_text);
		sevenVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		TextView sevenVMon = (TextView) sevenV.findViewById(R.id.time_cross_month_text);
		// cal.get(MONTH) is zero-based, and that value is passed to formatMonthNum2EN as it
		// stands.
		sevenVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		View sixV = time_cross_btn_layout.findViewById(R.id.sixth_day);
		TextView sixVDay = (TextView) sixV.findViewById(R.id.time_cross_day_text);
		sixVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		TextView sixVMon = (TextView) sixV.findViewById(R.id.time_cross_month_text);
		sixVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		View fifV = time_cross_btn_layout.findViewById(R.id.fifth_day);
		TextView fifVDay = (TextView) fifV.findViewById(R.id.time_cross_day_text);
		fifVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		TextView fifVMon = (TextView) fifV.findViewById(R.id.time_cross_month_text);
		fifVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		View fourV = time_cross_btn_layout.findViewById(R.id.fourth_day);
		TextView fourVDay = (TextView) fourV.findViewById(R.id.time_cross_day_text);
		fourVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		TextView fourVMon = (TextView) fourV.findViewById(R.id.time_cross_month_text);
		fourVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		View threeV = time_cross_btn_layout.findViewById(R.id.third_day);
		TextView threeVDay = (TextView) threeV.findViewById(R.id.time_cross_day_text);
		threeVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		TextView threeVMon = (TextView) threeV.findViewById(R.id.time_cross_month_text);
		threeVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		View twoV = time_cross_btn_layout.findViewById(R.id.second_day);
		TextView twoVDay = (TextView) twoV.findViewById(R.id.time_cross_day_text);
		twoVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		TextView twoVMon = (TextView) twoV.findViewById(R.id.time_cross_month_text);
		twoVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
		
		cal.add(Calendar.DAY_OF_MONTH, -1);
		View oneV = time_cross_btn_layout.findViewById(R.id.first_day);
		TextView oneVDay = (TextView) oneV.findViewById(R.id.time_cross_day_text);
		oneVDay.setText(CommonTools.formatDay(cal.get(Calendar.DAY_OF_MONTH)));
		
		TextView oneVMon = (TextView) oneV.findViewById(R.id.time_cross_month_text);
		oneVMon.setText(CommonTools.formatMonthNum2EN(cal.get(Calendar.MONTH)));
	}
	
	/**
	 * Enables the first six day buttons, then disables those that would select a class below 1;
	 * the seventh button is never disabled here.
	 */
	private void disableSomeTimeLineText() {
		View oneV = time_cross_btn_layout.findViewById(R.id.first_day);
		TextView oneVDay = (TextView) oneV.findViewById(R.id.time_cross_day_text);
		TextView oneVMon = (TextView) oneV.findViewById(R.id.time_cross_month_text);
		
		View twoV = time_cross_btn_layout.findViewById(R.id.second_day);
		TextView twoVDay = (TextView) twoV.findViewById(R.id.time_cross_day_text);
		TextView twoVMon = (TextView) twoV.findViewById(R.id.time_cross_month_text);
		
		View threeV = time_cross_btn_layout.findViewById(R.id.third_day);
		TextView threeVDay = (TextView) threeV.findViewById(R.id.time_cross_day_text);
		TextView threeVMon = (TextView) threeV.findViewById(R.id.time_cross_month_text);
		
		View fourV = time_cross_btn_layout.findViewById(R.id.fourth_day);
		TextView fourVDay = (TextView) fourV.findViewById(R.id.time_cross_day_text);
		TextView fourVMon = (TextView) fourV.findViewById(R.id.time_cross_month_text);
		
		View fifV = time_cross_btn_layout.findViewById(R.id.fifth_day);
		TextView fifVDay = (TextView) fifV.findViewById(R.id.time_cross_day_text);
		TextView fifVMon = (TextView) fifV.findViewById(R.id.time_cross_month_text);
		
		View sixV = time_cross_btn_layout.findViewById(R.id.sixth_day);
		TextView sixVDay = (TextView) sixV.findViewById(R.id.time_cross_day_text);
		TextView sixVMon = (TextView) sixV.findViewById(R.id.time_cross_month_text);
		
		oneV.setEnabled(true);
		oneVDay.setEnabled(true);
		oneVMon.setEnabled(true);
		twoV.setEnabled(true);
		twoVDay.setEnabled(true);
		twoVMon.setEnabled(true);
		threeV.setEnabled(true);
		threeVDay.setEnabled(true);
		threeVMon.setEnabled(true);
		fourV.setEnabled(true);
		fourVDay.setEnabled(true);
		fourVMon.setEnabled(true);
		fifV.setEnabled(true);
		fifVDay.setEnabled(true);
		fifVMon.setEnabled(true);
		sixV.setEnabled(true);
		sixVDay.setEnabled(true);
		sixVMon.setEnabled(true);
		
		// The switch value reduces to 8 - i, so only loops with i above CLASS_TODAY disable
		// anything; with CLASS_TODAY 3, i from 7 to 4 disables slots 1 to 4, leaving slots 5 to 7,
		// which select classes 1 to 3.
		if (Consts.CLASS_TODAY - 7 < 0) {
			for (int i = 7; i > 0; i--) {
				int diff = Consts.CLASS_TODAY - i;
				if (diff < 0) {
					switch (7 - Consts.CLASS_TODAY + diff + 1) {
					case 1:
						oneV.setEnabled(false);
						oneVDay.setEnabled(false);
						oneVMon.setEnabled(false);
						break;
					case 2:
						twoV.setEnabled(false);
						twoVDay.setEnabled(false);
						twoVMon.setEnabled(false);
						break;
					case 3:
						threeV.setEnabled(false);
						threeVDay.setEnabled(false);
						threeVMon.setEnabled(false);
						break;
					case 4:
						fourV.setEnabled(false);
						fourVDay.setEnabled(false);
						fourVMon.setEnabled(false);
						break;
					case 5:
						fifV.setEnabled(false);
						fifVDay.setEnabled(false);
						fifVMon.setEnabled(false);
						break;
					case 6:
						sixV.setEnabled(false);
						sixVDay.setEnabled(false);
						sixVMon.setEnabled(false);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The request code is the tab number, 2 to 4, that asked for login, so the result is routed
	 * back to that tab.
	 */
	private void startLoginActivity(int from) {
		Intent i = new Intent(); 
		i.setClass(MainActivity.this, LoginActivity.class);
		startActivityForResult(i, from);
		overridePendingTransition(R.anim.right_in, R.anim.stay);
	}
	
	/**
	 * Only result codes 5, 6, 13 and 14 are acted on. For each request code, a true logout extra
	 * or a login result code clears the three non-main fragments and reloads data for that tab;
	 * then, for any handled result, a true cacheCleared extra resets the main fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 5
				|| resultCode == 6
				|| resultCode == 13
				|| resultCode == 14) {
			switch (requestCode) {
			case 1:
				if (data != null && data.getBooleanExtra("logout", false)) {
					afterLogoutOrRelogin();
					new GetAccountDayDiffTask(this, menu)
						.execute(1);
					Log.e("alsalia", "no1");
				} else if ((data == null || !data.getBooleanExtra("logout", false))
						&& CommonTools.isResultCodeUserLogin(resultCode)){
					afterLogoutOrRelogin();
					new GetAccountDayDiffTask(this, menu)
						.execute(1);
					Log.e("alsalia", "no2");
				} 
				break;
			case 2:
				if (data != null && data.getBooleanExtra("logout", false)) {
					afterLogoutOrRelogin();
					new GetAccountDayDiffTask(this, menu)
						.execute(2);
					Log.e("alsalia", "no3");
					break;
				} else if ((data == null || !data.getBooleanExtra("logout", false))
						&& CommonTools.isResultCodeUserLogin(resultCode)){
					afterLogoutOrRelogin();
					new GetAccountDayDiffTask(this, menu)
						.execute(2);
					Log.e("alsalia", "no4");
				} else if (resultCode == 6) {
					// A result of 6 that is neither a logout nor a login refreshes the curriculum
					// only on the first return, because enterLogin is set just below.
					if (!enterLogin) {
						curriculumFragment.clearData();
						curriculumFragment.refresh();
					}
				}
				// Any handled result for request code 2 reaches this line except a logout, which
				// breaks out earlier.
				enterLogin = true;
				break;
			case 3:
				if (data != null && data.getBooleanExtra("logout", false)) {
					afterLogoutOrRelogin();
					// A logout with result 6 from the footprint tab sends the user back to the
					// main tab and reloads main-tab data instead.
					if (resultCode == 6) {
						startActivityRequestCode = 1;
						handlePagerBtnClick(0);
						new GetAccountDayDiffTask(this, menu)
							.execute(1);
						Log.e("alsalia", "no5");
					} else {
						new GetAccountDayDiffTask(this, menu)
							.execute(3);
						Log.e("alsalia", "no6");
					}
				} else if ((data == null || !data.getBooleanExtra("logout", false))
						&& CommonTools.isResultCodeUserLogin(resultCode)){
					// After a login, the main page is marked for refresh, and the switch to the
					// footprint tab is posted 500 ms later on the main looper.
					mainNeedRefresh = true;
					afterLogoutOrRelogin();
					new GetAccountDayDiffTask(this, menu)
						.execute(3);
					Log.e("alsalia", "no7");
					handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handlePagerBtnClick(2);
									
								}
							}, 500);
					
				}
				break;
			case 4:
				if (data != null && data.getBooleanExtra("logout", false)) {
					afterLogoutOrRelogin();
					// The same as for the footprint tab: a logout with result 6 returns to the
					// main tab and reloads its data.
					if (resultCode == 6) {
						startActivityRequestCode = 1;
						handlePagerBtnClick(0);
						new GetAccountDayDiffTask(this, menu)
							.execute(1);
						Log.e("alsalia", "no8");
					} else {
						new GetAccountDayDiffTask(this, menu)
							.execute(4);
						Log.e("alsalia", "no9");
					}
				} else if ((data == null || !data.getBooleanExtra("logout", false))
						&& CommonTools.isResultCodeUserLogin(resultCode)){
					Log.e("alsalia", "no10");
					// After a login, the main page is marked for refresh, and the switch to the
					// card-set tab is posted 500 ms later.
					mainNeedRefresh = true;
					afterLogoutOrRelogin();
					new GetAccountDayDiffTask(this, menu)
						.execute(4);
					handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handlePagerBtnClick(3);
									
								}
							}, 500);
				}
				break;
			}
			
			if (data != null && data.getBooleanExtra("cacheCleared", false)) {
				mainFragment.triggerAfterClearCache();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reads keys 0 to size - 1 in order, mirroring how onCreate puts them back under their
		// array positions.
		String[] tags = new String[fragmentTagList.size()];
		for (int i = 0; i < fragmentTagList.size(); i++) {
			tags[i] = fragmentTagList.get(i);
		}
		outState.putStringArray("fragmentTagList", tags);
		outState.putInt("startActivityRequestCode", startActivityRequestCode);
		outState.putInt("pagerIndicatorIndex", pagerIndicatorIndex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Lets other code post message codes 1 to 4 to refresh a page from the UI thread.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * The main fragment is not cleared here; it is refreshed through mainNeedRefresh or message
	 * code 1 instead.
	 */
	private void afterLogoutOrRelogin() {
		curriculumFragment.clearData();
		footprintFragment.clearData();
		cardSetFragment.clearData();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Resets the shared statics so the next launch starts from the defaults; the nulled user ID
	 * makes the next onCreate reload user data, and the default card bitmap is recycled only if it
	 * exists and is not already recycled.
	 */
	@Override
	protected void onDestroy() {
		Consts.SELECT_CLASS = 1;
		Consts.CLASS_TODAY = 1;
		CommonTools.setCurriculumTotalCount(0);

		Consts.userData.setUserID(null);
		Consts.userData.setUserName(null);
		Consts.userData.setMode(null);
		Consts.userData.setBirth(null);
		Consts.userData.setNickName(null);
		Consts.userData.setPortrait(null);
		Consts.userData.setSex(-1);
		
		Consts.messageList.clear();
		Consts.haveNewSystemMessage = false;
		
		if (Consts.defaultCard != null && !Consts.defaultCard.isRecycled()) {
			Consts.defaultCard.recycle();
		}
		
		new ShutDownHttpClientTask().execute();
		new FileTransportTask(this).execute();
		super.onDestroy();
	}
	
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing back twice within 2000 ms exits. exitTime starts at 0, so the first press
			// always shows the toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getResources().
						getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
