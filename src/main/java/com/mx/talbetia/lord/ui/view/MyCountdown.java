/*
 * Shows a countdown as days, hours, minutes and seconds in four TextViews, recomputing all four
 * from the remaining milliseconds on each tick and writing zeros when it finishes.
 */
package com.mx.talbetia.lord.ui.view;

import android.widget.TextView;

import com.mx.talbetia.lord.interfaces.AdvancedCountdownTimer;

public class MyCountdown extends AdvancedCountdownTimer{
	private TextView mday;
	private TextView mhour;
	private TextView mminute;
	private TextView msecond;
	
	
	/**
	 * Leaves all four views null, yet onTick and onFinish write to them, so display use needs the
	 * six-argument constructor.
	 */
	public MyCountdown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public MyCountdown(long millisInFuture, long countDownInterval,TextView day,TextView hour,TextView minute,TextView second) {
		super(millisInFuture, countDownInterval);
		this.mday = day;
		this.mhour = hour;
		this.mminute = minute;
		this.msecond=second;
		
	}
	@Override
	public void onFinish() {
		mday.setText("0");
		mhour.setText("00");
		mminute.setText("00");
		msecond.setText("00");
	}
	@Override
	public void onTick(long millisUntilFinished, int percent) {
		// Example: 93,784,000 ms is 93,784 s, giving hour = 26, days 1, hour-of-day 2, minutes
		// (93784-93600)/60 = 3 and seconds 4, shown as 1, 02, 03, 04. Minutes and seconds subtract
		// total hours, not just the hour-of-day.
		long hour = (millisUntilFinished / 1000) / 3600;
		long myday=hour/24;
		long myhour = hour-(24*myday);
		long myminute = ((millisUntilFinished / 1000) - (hour * 3600)) / 60;
		long mysecond = (millisUntilFinished / 1000) - (hour * 3600) - (myminute * 60);
		mday.setText(Long.toString(myday));
		// Hours, minutes and seconds are zero-padded to two digits; days are shown unpadded.
		if(myhour<10){
			mhour.setText("0"+Long.toString(myhour));
		}else{
			mhour.setText(Long.toString(myhour));
		}
		if(myminute<10){
			mminute.setText("0"+Long.toString(myminute));
		}else{
			mminute.setText(Long.toString(myminute));
		}
		if(mysecond<10){
			msecond.setText("0"+Long.toString(mysecond));
		}else{
			msecond.setText(Long.toString(mysecond));
		}
	}

}
