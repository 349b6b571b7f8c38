/*
 * Shows a user's numbers in a dialog, four per row, with matching numbers highlighted, plus the
 * total count and a message. A Builder collects the message, the comma-separated numbers, the
 * lucky number and a button listener; create() inflates the layout, writes the count, adds one
 * inflated row view per group of four and returns the dialog without showing it. The context must
 * be an Activity, because create() casts it to get the row inflater.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.obdevel.R;

public class CustomDialogPBNumList extends Dialog {

	public CustomDialogPBNumList(Context context) {
		super(context);
	}

	public CustomDialogPBNumList(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * Compared by string equality with each number; null, or a value not in the list, means
		 * nothing is highlighted.
		 */
		private String luckyNum;
		/**
		 * Split on commas with no trimming, so "5, 12" yields " 12", which does not match a lucky
		 * number of "12".
		 */
		private String myNumber;
		private String positiveButtonText;
		DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// The cast to String assumes the resource is plain text, since getText returns a
			// CharSequence.
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setLuckyNum(String luckyNum) {
			this.luckyNum = luckyNum;
			return this;
		}
		
		public Builder setLuckyNum(int luckyNum) {
			this.luckyNum = (String) context.getText(luckyNum);
			return this;
		}
		
		public Builder setMyNumber(String myNumber) {
			this.myNumber = myNumber;
			return this;
		}
		
		public Builder setMyNumber(int myNumber) {
			this.myNumber = (String) context.getText(myNumber);
			return this;
		}
		
		

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		/**
		 * Create the custom dialog
		 */
		public CustomDialogPBNumList create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialogPBNumList dialog = new CustomDialogPBNumList(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_pbnum_list_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			TextView messagetext = (TextView) layout.findViewById(R.id.message);
			TextView the_participate_in = (TextView) layout.findViewById(R.id.the_participate_in);
			LinearLayout luckynum_lay = (LinearLayout) layout.findViewById(R.id.luckynum_lay);
			// Without both text and listener the button gets no click handler; the text is not
			// applied to the button in this method, and a click does not dismiss the dialog by
			// itself.
			if (positiveButtonText != null && positiveButtonClickListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (message != null) {
				messagetext.setText(message);
			}
			String[] myNumberArray = null;
			int listnum=0;
			// Null or empty myNumber leaves listnum at 0, so no rows are built, the null array is
			// never indexed and the count view keeps its layout text.
			if (myNumber != null && !myNumber.equals("")) {
				myNumberArray=myNumber.split(",");
				the_participate_in.setText(new StringBuilder().append(myNumberArray.length).append("").toString());
				// four numbers per row
				listnum=myNumberArray.length/4;
				if(myNumberArray.length%4!=0){
					listnum++;
				}
			}
			// Throws ClassCastException if the Builder was made with a non-Activity context.
			LayoutInflater mLayoutInflater = ((Activity) context)
					.getLayoutInflater();
			// Clears any existing children of the row container before the rows are added.
			luckynum_lay.removeAllViews();

			for (int i = 0; i < listnum; i++) {
				View listviews = mLayoutInflater.inflate(
						R.layout.dialog_pbnum_list_tiem, null);
				TextView numb = (TextView) listviews.findViewById(R.id.numb);
				TextView numb2 = (TextView) listviews.findViewById(R.id.numb2);
				TextView numb3 = (TextView) listviews.findViewById(R.id.numb3);
				TextView numb4 = (TextView) listviews.findViewById(R.id.numb4);
				
				// For five numbers, row 1 tries k=4, then k=5; since 5 > 4 the loop breaks, so
				// numb2 to numb4 in that last row keep their layout text.
				for (int j = 0; j < 4; j++) {
					int k=i*4+j;
					if (k > myNumberArray.length-1) {
						break;
					}else{
						if(j==0){
							numb.setText(myNumberArray[k]);
							// A match is drawn in a red shade and every other number in grey; each
							// entry equal to luckyNum is highlighted, so duplicates are all
							// marked.
							if(myNumberArray[k].equals(luckyNum)){
								numb.setTextColor(Color.rgb(248, 37, 82));
							}else{
								numb.setTextColor(Color.rgb(119, 116, 118));
							}
						}
						if(j==1){
							numb2.setText(myNumberArray[k]);
							if(myNumberArray[k].equals(luckyNum)){
								numb2.setTextColor(Color.rgb(248, 37, 82));
							}else{
								numb2.setTextColor(Color.rgb(119, 116, 118));
							}
							}
						if(j==2){
							numb3.setText(myNumberArray[k]);
							if(myNumberArray[k].equals(luckyNum)){
								numb3.setTextColor(Color.rgb(248, 37, 82));
							}else{
								numb3.setTextColor(Color.rgb(119, 116, 118));
							}
							}
						if(j==3){
							numb4.setText(myNumberArray[k]);
							if(myNumberArray[k].equals(luckyNum)){
								numb4.setTextColor(Color.rgb(248, 37, 82));
							}else{
								numb4.setTextColor(Color.rgb(119, 116, 118));
							}
						}
					}
				}
				luckynum_lay.addView(listviews);
			}
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
