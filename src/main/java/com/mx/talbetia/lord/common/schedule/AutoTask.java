/*
 * Base for a runnable job whose scheduling handle is attached afterwards with setScheduledFuture;
 * status queries and stop delegate to that handle, and with no handle the job counts as done and
 * cancelled.
 */
package com.mx.talbetia.lord.common.schedule;

import java.util.concurrent.ScheduledFuture;

public abstract class AutoTask implements Runnable{	
	private ScheduledFuture<?> scheduledFuture;
	
	public void setScheduledFuture(ScheduledFuture<?> scheduledFuture){
		this.scheduledFuture=scheduledFuture;
	}
	
	public boolean isDone(){
		return scheduledFuture!=null?scheduledFuture.isDone():true;
	}
	
	public boolean isCancelled(){
		return scheduledFuture!=null?scheduledFuture.isCancelled():true;
	}
	
	/**停止计划
	 * @param stopRunningTask 是否中断当前正在执行的任务
	 *
	 */
	public void stop(boolean stopRunningTask){
		if(scheduledFuture!=null)
			scheduledFuture.cancel(stopRunningTask);
		// Clearing the handle makes later isDone and isCancelled calls return true, and a repeated
		// stop does nothing.
		scheduledFuture=null;
	}
}
