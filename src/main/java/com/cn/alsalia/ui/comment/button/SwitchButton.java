/*
 * A two-state toggle view that draws a rounded track with a border and a circular knob, and flips
 * state on each click. onMeasure derives the knob radius, knob centre and track rectangle from the
 * measured size. onDraw reuses one Paint, switching its style, colour and shader for the track
 * fill, the border and the knob. Clicks and setChecked both change the status, recompute the knob
 * centre (which drops the cached knob gradient) and request a redraw; only clicks notify the
 * listener.
 */
package com.cn.alsalia.ui.comment.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SwitchButton extends View implements View.OnClickListener {

	private Paint paint;
	private PaintFlagsDrawFilter filter;
	private Shader indicatorShader;

	private RectF bgRectF;
	private int bgWidth, bgHeight;
	private int indicatorCX, indicatorRadius;
	private SwitcherStatus status = SwitcherStatus.ON;
	private OnChangedListener listener;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		paint = new Paint();
		filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bgRectF = new RectF();
		setPaint();
		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 得到控件可用界面高度
		bgHeight = MeasureSpec.getSize(heightMeasureSpec);
		// 得到控件可用界面宽度
		bgWidth = MeasureSpec.getSize(widthMeasureSpec);
		// 指示点半径
		indicatorRadius = (bgHeight >> 1) - 4;
		// Must run after the sizes above are read, since the knob centre depends on both. For a
		// 100x40 view: radius 16, ON centre 100-20-1=79, OFF centre 21.
		calculateCenterX();
		// The 2-px inset keeps the 2-px stroke, which straddles the path, inside the view bounds.
		bgRectF.set(2f, 2f, bgWidth - 2, bgHeight - 2);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 抗锯齿
		canvas.setDrawFilter(filter);
		super.onDraw(canvas);
		// 绘制背景
		changePaintStyle(Paint.Style.FILL);
		setPaintBgColor();
		// A corner radius of half the height gives the track semicircular ends.
		canvas.drawRoundRect(bgRectF, bgHeight >> 1, bgHeight >> 1, paint);
		// 绘制边框
		changePaintStyle(Paint.Style.STROKE);
		setPaintStrokeColor();
		canvas.drawRoundRect(bgRectF, bgHeight >> 1, bgHeight >> 1, paint);
		// 绘制指示点
		changePaintStyle(Paint.Style.FILL);
		setPaintIndicatorColor();
		canvas.drawCircle(indicatorCX, bgHeight >> 1, indicatorRadius, paint);
	}

	/**
	 * 设置画笔参数，配置抗锯齿，及其描边宽度
	 */
	private void setPaint() {
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2f);
	}

	/**
	 * 改变画笔样式
	 */
	private void changePaintStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	/**
	 * 设置背景颜色
	 */
	private void setPaintBgColor() {
		// The knob's gradient shader would otherwise stay on the paint and override this colour on
		// the next draw.
		paint.setShader(null);
		if (this.status == SwitcherStatus.ON)
			paint.setColor(Color.rgb(127, 83, 198));
		else if (this.status == SwitcherStatus.OFF)
			paint.setColor(Color.rgb(230, 230, 230));

	}

	/**
	 * 设置边框颜色
	 */
	private void setPaintStrokeColor() {
		paint.setShader(null);
		if (this.status == SwitcherStatus.ON)
			paint.setColor(Color.rgb(155, 155, 155));
		else if (this.status == SwitcherStatus.OFF)
			paint.setColor(Color.rgb(210, 210, 210));
	}

	/**
	 * 设置指示点颜色
	 */
	private void setPaintIndicatorColor() {
		if (indicatorShader == null) {
			// The gradient uses the center and radius current at the first draw after the center
			// moved. For a radius of 16, the gradient radius is 0.8 * 32 = 25.6.
			indicatorShader = new RadialGradient(indicatorCX, bgHeight >> 1, 0.8f * (indicatorRadius << 1), Color.rgb(
					255, 255, 255), Color.rgb(240, 240, 240), Shader.TileMode.CLAMP);
		}
		paint.setShader(indicatorShader);
	}

	/**
	 * 设置文本颜色
	 */
	private void setPaintTextColor() {
		paint.setShader(null);
		paint.setColor(Color.rgb(190, 190, 190));
	}

	@Override
	public void onClick(View v) {
		// Adding one modulo two alternates between the two constants: ON (0) becomes OFF (1), and
		// OFF becomes ON.
		status = SwitcherStatus.values()[(status.ordinal() + 1) % 2];
		calculateCenterX();
		invalidate();
		// The listener gets true when the new status is ON, and is called after the redraw is
		// requested.
		if (listener != null) listener.OnChanged(this, status == SwitcherStatus.ON);
	}

	/**
	 * 计算指示点横坐标
	 */
	private void calculateCenterX() {
		if (status == SwitcherStatus.ON)
			indicatorCX = bgWidth - (bgHeight >> 1) - 1;
		else if (status == SwitcherStatus.OFF)

			indicatorCX = (bgHeight >> 1) + 1;
		// The gradient is centred on the indicator, so it is built again for the new centre.
		indicatorShader = null;
	}

	/**
	 * Callback for click-driven changes, receiving this view and whether it is now ON.
	 */
	public interface OnChangedListener {
		public void OnChanged(SwitchButton v, boolean checkState);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(SwitcherStatus status) {
		// Setting the current status again does nothing, so no redraw or gradient rebuild happens.
		if (this.status != status) {
			this.status = status;
			calculateCenterX();
			invalidate();
		}
	}

	public static enum SwitcherStatus {

		ON, OFF

	}

	public SwitcherStatus getStatus() {
		return this.status;
	}
}
