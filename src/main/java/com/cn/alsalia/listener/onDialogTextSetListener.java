/*
 * Single callback carrying the submitted string; it has no failure path.
 */
package com.cn.alsalia.listener;

/**
 * 输入框Dialog提交文字时触发该回调
 *
 */
public interface onDialogTextSetListener {
	void setSuccess(String text);
}
