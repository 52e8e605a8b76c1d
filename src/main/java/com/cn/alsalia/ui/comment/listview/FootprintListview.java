/*
 * A ListView whose header image stretches when the list is at its top and is pulled down, then
 * springs back on release. A down records the header's size. Each move resizes the header image,
 * the time track and its dot. An up may call refresh and start a Scroller whose steps
 * computeScroll applies. A pull longer than a sixth of the screen height starts a refresh that
 * notifies the LoadingListener, and endRefresh then cross-fades to a new random header image.
 * setHeadView must run before any touch, and setHeaderH must run before setDotParams and
 * setTrackHeight, which derive from headerHeight.
 */
package com.cn.alsalia.ui.comment.listview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;

import com.cn.alsalia.R;
import com.cn.alsalia.anim.JazzyAnimHelper;
import com.cn.alsalia.anim.jazzyanim.JazzyEffect;
import com.cn.alsalia.mode.ListViewScrollType;
import com.cn.alsalia.util.Consts;
import com.cn.alsalia.util.TouchTool;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Random;

public class FootprintListview extends ListView {
    
    /**
     * Added to the header's bottom edge when the TouchTool is built on each down.
     */
    private static final int LEN = 200;
    /**
     * Extra height a pull must add to the header's height at the down to trigger a refresh; for
     * example, a screen height of 1920 gives 320.
     */
    private static final int TRIGGER_TO_REFRESH_H = Consts.SCREEN_H / 6;
    /**
     * Index of the header image shown last; it starts at 0, the image endRefresh shows first.
     */
    private int lastDrawableIndex;
    private float currentX;
    private float currentY;
    private float startX;
    private float startY;
    private ImageView bgView;
    private View timeTrack;
    private FrameLayout.LayoutParams timeTrackParams;
    private Context mContext;
    private boolean triggerRefresh = false;
    private boolean isRefreshing = false;
    private boolean triggerScroll = false;
    private int timeTrackTopMargin;
    private int dotTopMargin;
    private int dotH;
    private Drawable clear;
    private TouchTool tool;
    private Scroller mScroller;
    private ListViewScrollType scrollerType;
    private ImageView timeTrackDot;
    private FrameLayout.LayoutParams timeTrackDotParams;
    private int timeTrackH;
    private Drawable rDrawable;
    private View headView;
    private Random random;
    private TransitionDrawable transitionDrawable;
    private LoadingListener listener;
    private int[] headerBgImageIDArray;
    private Resources res;
    private Drawable[] headerBgImageArray;
    private int headerHeight;
    /**
     * Header image height captured at each down; the refresh threshold is measured from it.
     */
    private int bgViewH;
    private int left;
    private int top;
    
    /**
     * Set while a move is growing the header, so onTouchEvent swallows the event and the list does
     * not scroll; cleared on downs, ups and shrinking moves.
     */
    private boolean touchEventEat = false;
    private JazzyEffect mTransitionEffect = null;
    /**
     * True while the forward flip may play next; it limits each crossing of the refresh threshold
     * to one animation.
     */
    private boolean animateHeader = true;

    public FootprintListview(Context context) {
        super(context);
        init(context);
    }

    public FootprintListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FootprintListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        /** init view animation type and effect */
        setTransitionEffect();
        
        mContext = context;
        mScroller = new Scroller(mContext, new DecelerateInterpolator());
        clear = mContext.getResources().getDrawable(R.drawable.clear);
        
        /** init header background drawables */
        res = context.getResources();
        headerBgImageIDArray = new int[] {R.drawable.footprint_header_bg1, R.drawable.footprint_header_bg2,
                R.drawable.footprint_header_bg3, R.drawable.footprint_header_bg4, R.drawable.footprint_header_bg5};
        headerBgImageArray = new Drawable[2];
        res = context.getResources();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // disallow parent list intercept event.
        getParent().requestDisallowInterceptTouchEvent(true);
        
        // init return value
        boolean returnValue = true;
        
        // get event action
        int action = ev.getAction();

        // pass touch event to super when cur scroll is not finished.
        if (!mScroller.isFinished()) {
            returnValue = super.dispatchTouchEvent(ev);
            
        // cur is header refreshing, only the list itself handles touch.
        } else if (isRefreshing) {
            // Calling super.onTouchEvent directly skips dispatch to the rows and this class's own
            // onTouchEvent, so while refreshing the list only scrolls and its rows get no touches.
            returnValue = super.onTouchEvent(ev);
            
        // handle touch event for header view stretching.
        } else {
            currentX = ev.getX();
            currentY = ev.getY();
            
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                left = bgView.getLeft();
                top = bgView.getBottom();
                bgViewH = bgView.getHeight();
                startX = currentX;
                startY = currentY;
                
                // The tool's result is used below as the new header image height, so the tool is
                // rebuilt from the current bottom edge on every down.
                tool = new TouchTool(bgView.getLeft(), bgView.getBottom(), bgView.getLeft(), bgView.getBottom() + LEN);
                touchEventEat = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Stretching needs the header to be shown and not scrolled above the list top, and
                // needs a down to have created the tool.
                if (headView.isShown() && headView.getTop() >= 0 && tool != null) {
                    // calc touch length
                    int deltaY = tool.getScrollY(currentY - startY);
                    
                    // A result under headerHeight with an unstretched image is an ordinary drag
                    // and is left to the list.
                    if (deltaY < headerHeight && bgView.getBottom() <= headerHeight) {
                        triggerScroll = false;
                        
                    } else {
                        int previousH = bgView.getBottom();
                        triggerScroll = true;
                        // Dragged back above the start, the header keeps its own height.
                        deltaY = Math.max(deltaY, headerHeight);
                        
                        // set new bg height
                        bgView.setLayoutParams(new FrameLayout.LayoutParams(bgView.getWidth(), deltaY));
                        resetTimeTrackH(deltaY);
                        resetTimeTrackDotH(deltaY);
                        // Example: with bgViewH 300 at the down and a threshold of 320, a height
                        // of 620 gives 320, so a refresh is armed; 600 gives 300, so it is not.
                        triggerRefresh = deltaY - bgViewH >= TRIGGER_TO_REFRESH_H ? true : false;
                        
                        // A shrinking move returns true without super, so the list does not scroll
                        // while the header retracts; if the pull falls back under the threshold,
                        // the flip plays in reverse once.
                        if (deltaY <= previousH) {
                            touchEventEat = false;
                            if (!triggerRefresh && !animateHeader) {
                                doJazziness(getChildAt(0).findViewById(R.id.listview_header), 0, 1);
                                animateHeader = true;
                            }
                            return returnValue;
                        } else {
                            // A growing move still reaches super for the rows, but touchEventEat
                            // makes onTouchEvent swallow it; crossing the threshold plays the flip
                            // forward once.
                            touchEventEat = true;
                            if (triggerRefresh && animateHeader) {
                                doJazziness(getChildAt(0).findViewById(R.id.listview_header), 0, -1);
                                animateHeader = false;
                            }
                        }
                    }
                }
                
                // While the header is above the top, the drag origin follows the finger, so a
                // later stretch counts only the pull made after the header comes back into view.
                if (headView.getTop() < 0) {
                    startY = currentY;
                }
                scrollerType = ListViewScrollType.NONE;
                break;
            case MotionEvent.ACTION_UP:
                animateHeader = true;
                scrollerType = ListViewScrollType.BG;
                touchEventEat = false;

                // trigged to refresh
                if (triggerRefresh) {
                    // refresh runs before the spring-back starts, so the listener hears of it
                    // while the header is still shrinking.
                    refresh();
                }
                
                // should scroll down to header init height
                if (triggerScroll) {
                    // Example: a bottom edge at 620 and a headerHeight of 300 give a dy of -320
                    // over 500 ms, ending at 300; dx brings the left edge to 0.
                    mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 
                            0 - bgView.getLeft(), headerHeight - bgView.getBottom(), 500);
                    invalidate();
                    triggerScroll = false;
                }
                break;
            default:
                break;
            }
            returnValue = super.dispatchTouchEvent(ev);
        }
        
        return returnValue;
    }
    
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // With two or more pointers the list takes the gesture from its rows, which then receive a
        // cancel.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = true;
        if (touchEventEat) {
            Log.v("alsalia", "onTouchEvent eat it");
            return returnValue;
        }
        
        returnValue = super.onTouchEvent(ev);
        return returnValue;
    }
    
    /**
     * Drives the header's scroll back to its initial height.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // The image bounds are set directly on every frame, including the last one, where y
            // reaches headerHeight.
            bgView.layout(0, 0, bgView.getWidth() + x, y);
            invalidate();
            
            // only header not such as like end, reset headerView h
            boolean shouldSetHeader = !mScroller.isFinished() && scrollerType == ListViewScrollType.BG && y > headerHeight;
            // Layout params follow only while a scroll started by an up is unfinished and still
            // above headerHeight, so they are not set at or below the header height.
            if (shouldSetHeader) {
                // reset bg height
                bgView.setLayoutParams(new FrameLayout.LayoutParams(bgView.getWidth(), y));
                resetTimeTrackH(y);
                resetTimeTrackDotH(y);
            }
        }
    }
    
    public void refresh() {
        // isRefreshing stays true until endRefresh or setRefreshStatus(false), and routes touches
        // past the stretch logic.
        triggerRefresh = false;
        isRefreshing = true;
        setDotRefresh();
        if (listener != null) {
            listener.beginHeadLoading();
        }
    }
    
    public void endRefresh() {
        // Slot 0 holds the image fading out and slot 1 the one fading in; the first call starts
        // from image 0, and later calls start from the previous incoming image.
        transitionDrawable = null;
        
        // double drawable animation for looping
        if (headerBgImageArray[0] == null) {
            headerBgImageArray[0] = res.getDrawable(headerBgImageIDArray[0]);
        } else {
            headerBgImageArray[0] = headerBgImageArray[1];
        }
        
        // Draws again until the index differs from the last one, so no image follows itself; with
        // five images each draw succeeds with a chance of 4 in 5.
        int index = getRandomObj().nextInt(5);
        while (lastDrawableIndex == index) {
            index = getRandomObj().nextInt(5);
        }
        lastDrawableIndex = index;
        
        headerBgImageArray[1] = res.getDrawable(headerBgImageIDArray[index]);
        transitionDrawable = new TransitionDrawable(headerBgImageArray);
        bgView.setImageDrawable(transitionDrawable);
        // Cross-fades from slot 0 to slot 1 over 1000 ms.
        transitionDrawable.startTransition(1000);
        setDotNormal();
        isRefreshing = false;
    }
    
    private void resetTimeTrackH(int bgViewH) {
        timeTrackParams = (FrameLayout.LayoutParams) timeTrack.getLayoutParams();
        int newH = bgViewH - timeTrackTopMargin;
        // Example: with headerHeight 300 and a track height of 100 the top margin is 200, so an
        // image 500 high gives a 300 track and one 250 high keeps the minimum of 100. The params
        // change in place and apply at the next layout pass.
        timeTrackParams.height = newH < timeTrackH ? timeTrackH : bgViewH - timeTrackTopMargin;
    }
    
    private void resetTimeTrackDotH(int bgViewH) {
        timeTrackDotParams = (FrameLayout.LayoutParams) timeTrackDot.getLayoutParams();
        // Given how setDotParams stores dotTopMargin, this equals the stretch plus the margin
        // passed there; for example, header 300, margin 20 and dot 16 store 264, and an image 400
        // high gives 120.
        timeTrackDotParams.bottomMargin = bgViewH - dotTopMargin - dotH;
    }
    
    /**
     * Set header view
     * @param headView
     */
    public void setHeadView(View headView) {
        this.headView = headView;
        this.bgView = (ImageView) this.headView.findViewById(R.id.listview_header);
        this.timeTrack = this.headView.findViewById(R.id.time_line_track);
        this.timeTrackDot = (ImageView) this.headView.findViewById(R.id.time_line_track_big_dot);
        // The dot's original image is kept so that setDotNormal can bring it back after a refresh.
        this.rDrawable = this.timeTrackDot.getDrawable();
        setDotNormal();
    }
    
    private void setDotNormal() {
        this.timeTrackDot.setBackgroundResource(R.drawable.clear);
        this.timeTrackDot.setImageDrawable(rDrawable);
    }
    
    private void setDotRefresh() {
        this.timeTrackDot.setImageDrawable(clear);
        // The image is cleared so that the looping background animation, started next, is visible.
        this.timeTrackDot.setBackgroundResource(R.anim.processbar_time_track);
        ((AnimationDrawable) this.timeTrackDot.getBackground()).start();
    }
    
    /**
     * Set header height
     * @param listViewHeaderHeight
     */
    public void setHeaderH(int listViewHeaderHeight) {
        headerHeight = listViewHeaderHeight;
    }
    
    /**
     * Set dot(track top dot) top margin and height
     * @param dotTopMargin
     * @param dotH
     */
    public void setDotParams(int dotTopMargin, int dotH) {
        // Stored as the dot's offset from the header top, so headerHeight must already be set.
        this.dotTopMargin = headerHeight - dotTopMargin - dotH;
        this.dotH = dotH;
    }
    
    /**
     * Set track's height
     * @param timeTrackH
     */
    public void setTrackHeight(int timeTrackH) {
        this.timeTrackH = timeTrackH;
        // The top margin is derived from headerHeight, which must be set first.
        timeTrackTopMargin = headerHeight - timeTrackH;
    }
    
    /**
     * Set refreshing status
     * @param bool
     */
    public void setRefreshStatus(boolean bool) {
        // Only the flag changes; the dot keeps whatever look refresh or endRefresh last gave it.
        this.isRefreshing = bool;
    }
    
    /**
     * Attach LoadingListener to this listview
     * @param listener
     */
    public void setOnLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }
    
    private Random getRandomObj() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }
    
    /**
     * Interface to listen for a refresh request
     *
     */
    public interface LoadingListener {
         
        /**
         * Called when the header view has triggered a refresh
         */
        void beginHeadLoading();
    }
    
    private void doJazziness(View view, int position, int scrollDirection) {
        ViewPropertyAnimator animator = ViewPropertyAnimator.animate(view)
                .setDuration(600)
                .setInterpolator(new DecelerateInterpolator());
        // Any positive direction becomes 1 and any other value becomes -1. The effect first places
        // the view for that direction, then adds its motion to the 600 ms decelerating animator.
        mTransitionEffect.initView(view, position, scrollDirection > 0 ? 1 : -1);
        mTransitionEffect.setupAnimation(view, position, scrollDirection >0 ? 1 : -1, animator);
        animator.start();
    }
    
    private void setTransitionEffect() {
        mTransitionEffect = JazzyAnimHelper.getTransitionEffect(JazzyAnimHelper.HOR_REVERSAL);
    }
}
