/*
 * Callback contract that separates network failures, other errors and normal completion of an
 * operation.
 */
package com.cn.alsalia.listener;

public interface NetOperationListener {
	void onNetError(String errorMsg);
	void onError(String errorMsg);
	void onComplete();
}
