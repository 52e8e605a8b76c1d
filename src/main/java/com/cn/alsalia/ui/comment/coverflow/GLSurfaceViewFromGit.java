package com.cn.alsalia.ui.comment.coverflow;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The platform GLSurfaceView under the name the tasks use; its requestRender may be called from any
 * thread.
 */
public class GLSurfaceViewFromGit extends GLSurfaceView {

	public GLSurfaceViewFromGit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
