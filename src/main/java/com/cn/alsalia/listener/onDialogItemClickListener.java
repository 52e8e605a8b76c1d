/*
 * The flag's meaning is set by whichever dialog invokes this callback.
 */
package com.cn.alsalia.listener;

/**
 *  Dialog条目点击时触发该回调
 *
 */
public interface onDialogItemClickListener {
	void onItemClick(int flag);
}
