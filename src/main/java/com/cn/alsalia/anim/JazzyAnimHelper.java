/*
 * Maps the integer codes 0 through 15 to JazzyEffect implementations. Each call builds a new
 * effect object, so no two callers share an instance. An unrecognised code throws
 * IllegalArgumentException instead of returning null.
 */
package com.cn.alsalia.anim;

import com.cn.alsalia.anim.jazzyanim.CardsEffect;
import com.cn.alsalia.anim.jazzyanim.CurlEffect;
import com.cn.alsalia.anim.jazzyanim.FadeEffect;
import com.cn.alsalia.anim.jazzyanim.FanEffect;
import com.cn.alsalia.anim.jazzyanim.FlipEffect;
import com.cn.alsalia.anim.jazzyanim.FlyEffect;
import com.cn.alsalia.anim.jazzyanim.GrowEffect;
import com.cn.alsalia.anim.jazzyanim.HelixEffect;
import com.cn.alsalia.anim.jazzyanim.HorReversal;
import com.cn.alsalia.anim.jazzyanim.JazzyEffect;
import com.cn.alsalia.anim.jazzyanim.ReverseFlyEffect;
import com.cn.alsalia.anim.jazzyanim.SlideInEffect;
import com.cn.alsalia.anim.jazzyanim.StandardEffect;
import com.cn.alsalia.anim.jazzyanim.TiltEffect;
import com.cn.alsalia.anim.jazzyanim.TwirlEffect;
import com.cn.alsalia.anim.jazzyanim.WaveEffect;
import com.cn.alsalia.anim.jazzyanim.ZipperEffect;

/**
 * JazzyEffect辅助类
 * 
 * 
 */
public class JazzyAnimHelper {

	/** 不动画 */
	public static final int STANDARD = 0;

	/** grow效果 */
	public static final int GROW = 1;

	/** Cards效果 */
	public static final int CARDS = 2;

	/** curl效果 */
	public static final int CURL = 3;

	/** wave效果 */
	public static final int WAVE = 4;

	/** flip效果 */
	public static final int FLIP = 5;

	/** fly效果 */
	public static final int FLY = 6;

	/** Reversefly效果 */
	public static final int REVERSE_FLY = 7;

	/** helix效果 */
	public static final int HELIX = 8;

	/** fan效果 */
	public static final int FAN = 9;

	/** tilt效果 */
	public static final int TILT = 10;

	/** zipper效果 */
	public static final int ZIPPER = 11;

	/** fade效果 */
	public static final int FADE = 12;

	/** twirl效果 */
	public static final int TWIRL = 13;

	/** slide效果 */
	public static final int SLIDE_IN = 14;

	/** 水平翻转效果 */
	public static final int HOR_REVERSAL = 15;

	/**
	 * 获取动画类.
	 * 
	 * @param jazzyEffect
	 *            JazzyEffect
	 * @return JazzyEffect
	 */
	public static JazzyEffect getTransitionEffect(int jazzyEffect) {
		JazzyEffect jazzyEffectResult = null;
		// Each constant needs a matching case here. A code without one falls to the default branch
		// and throws.
		switch (jazzyEffect) {
		// STANDARD gives an effect whose methods do nothing, which makes it the choice for showing
		// items without animation.
		case STANDARD:
			jazzyEffectResult = new StandardEffect();
			break;
		case GROW:
			jazzyEffectResult = new GrowEffect();
			break;
		case CARDS:
			jazzyEffectResult = new CardsEffect();
			break;
		case CURL:
			jazzyEffectResult = new CurlEffect();
			break;
		case WAVE:
			jazzyEffectResult = new WaveEffect();
			break;
		case FLIP:
			jazzyEffectResult = new FlipEffect();
			break;
		case FLY:
			jazzyEffectResult = new FlyEffect();
			break;
		case REVERSE_FLY:
			jazzyEffectResult = new ReverseFlyEffect();
			break;
		case HELIX:
			jazzyEffectResult = new HelixEffect();
			break;
		case FAN:
			jazzyEffectResult = new FanEffect();
			break;
		case TILT:
			jazzyEffectResult = new TiltEffect();
			break;
		case ZIPPER:
			jazzyEffectResult = new ZipperEffect();
			break;
		case FADE:
			jazzyEffectResult = new FadeEffect();
			break;
		case TWIRL:
			jazzyEffectResult = new TwirlEffect();
			break;
		case SLIDE_IN:
			jazzyEffectResult = new SlideInEffect();
			break;
		// The class for HOR_REVERSAL is named without the Effect suffix that the other effect
		// classes use.
		case HOR_REVERSAL:
			jazzyEffectResult = new HorReversal();
			break;
		// Any value outside the listed constants, such as -1 or 16, throws here.
		default:
			throw new IllegalArgumentException(
					"illegal value of JazzyEffect!");
		}
		// This is never null, because every branch that does not throw assigns a new effect.
		return jazzyEffectResult;
	}

}
