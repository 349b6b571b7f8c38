/*
 * Mutable holder for an async task's outcome: the success flag, the callback to notify, and any
 * exception caught.
 */
package com.mx.talbetia.lord.network;

import com.mx.talbetia.lord.interfaces.TaskCallback;

/**
 * 异步任务的执行结果
 */
public class MsgResult {
	public boolean successed = false;
	public TaskCallback taskCallback = null;
	public Exception exception = null;
}
