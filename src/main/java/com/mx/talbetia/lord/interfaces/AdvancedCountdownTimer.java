/*
 * Runs a countdown by posting one message to a main-looper Handler; each message handling either
 * ends the countdown or posts the next one. start() fixes an absolute stop time and starts the
 * chain, and cancel() sets a flag and drops pending messages. All three methods take the instance
 * lock, so start and cancel from another thread cannot interleave with a tick.
 */
package com.mx.talbetia.lord.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时：每隔 countDownInterval 毫秒回调一次 onTick(剩余毫秒, 已走过的百分比 0-100)，到点回调 onFinish。
 * 回调都在主线程 (主 Looper 的 Handler) 上执行。
 */
public abstract class AdvancedCountdownTimer {
	private static final int MSG = 1;

	private final long mMillisInFuture;// 总时长
	private final long mCountdownInterval;// 间隔
	private long mStopTimeInFuture;// 结束的时刻 (elapsedRealtime)
	private boolean mCancelled = false;

	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/** 停止倒计时，之后不再回调 */
	public synchronized final void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/** 开始 (或重新开始) 倒计时；总时长不大于 0 时直接 onFinish */
	public synchronized final AdvancedCountdownTimer start() {
		mCancelled = false;
		// Dropping pending messages first means restarting a running timer leaves only one message
		// chain, not two.
		mHandler.removeMessages(MSG);
		// Returning here also keeps percent() from ever dividing by zero, because a tick only
		// happens when mMillisInFuture is greater than 0.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		// elapsedRealtime is monotonic and keeps counting in deep sleep, so changes to the wall
		// clock do not stretch or shorten the countdown.
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();

	/** 已走过的百分比 */
	private int percent(long millisLeft) {
		// Example: a total of 10000 ms with 7500 ms left gives (10000 - 7500) * 100 / 10000 = 25;
		// the multiplication happens before the division so integer division does not round it to
		// 0.
		return (int) ((mMillisInFuture - millisLeft) * 100 / mMillisInFuture);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The cancelled check comes first so that a message already dequeued before cancel()
			// still produces no callback.
			synchronized (AdvancedCountdownTimer.this) {
				if (mCancelled) {
					return;
				}
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// 剩余不足一个间隔：不再 tick，等到结束
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft, percent(millisLeft));
					// 扣掉 onTick 自身的耗时；若 onTick 超过一个间隔，跳到下一个间隔
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					if (delay < 0) {
						// Example: with an interval of 1000 and an onTick that took 2300 ms, delay
						// = 1000 - 2300 = -1300; -1300 % 1000 = -300, plus 1000 = 700, so the next
						// tick lands on the following interval boundary. A non-positive interval
						// just uses 0.
						delay = mCountdownInterval > 0 ? delay % mCountdownInterval + mCountdownInterval : 0;
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
