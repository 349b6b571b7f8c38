/*
 * Completion callback for network tasks; callers pass it to task.execute and read the task's
 * result fields in onSucceed.
 */
package com.mx.talbetia.lord.interfaces;

/**
 * 网络任务完成后的回调
 */
public interface TaskCallback {
	public void onSucceed();

	public void onFailed();
}
