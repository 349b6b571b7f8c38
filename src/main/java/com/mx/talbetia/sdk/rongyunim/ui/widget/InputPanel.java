package com.mx.talbetia.sdk.rongyunim.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.obdevel.R;

/**
 * The chat input line of a live room: a text field and a send button (or the keyboard's send
 * key). A send hands the trimmed text to the listener and empties the field; blank text, or no
 * listener yet, sends nothing and leaves the field as it is.
 */
public class InputPanel extends LinearLayout {

	public interface InputPanelListener {
		void onSendClick(String text);
	}

	private final EditText editor;
	private InputPanelListener listener;

	public InputPanel(Context context) {
		// Panels built in code go through the layout constructor, so both share the same views and
		// listeners.
		this(context, null);
	}

	public InputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.widget_input_panel, this);
		editor = (EditText) findViewById(R.id.input_editor);
		findViewById(R.id.input_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the send action is taken here. Other editor actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					return true;
				}
				return false;
			}
		});
	}

	public void setPanelListener(InputPanelListener listener) {
		this.listener = listener;
	}

	/** Puts the caret in the field and brings up the keyboard. */
	public void requestInput() {
		editor.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Takes the keyboard away; the text stays. */
	public void dismissInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden through the field's window token, then focus is cleared so
			// the caret leaves the field as well.
			imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		}
		editor.clearFocus();
	}

	private void send() {
		// Text is trimmed before the check: "  hi " sends "hi", and spaces alone send nothing.
		String text = editor.getText().toString().trim();
		if (text.length() == 0 || listener == null) {
			return;
		}
		listener.onSendClick(text);
		// The field is cleared only after the listener has run, so a refused send keeps what was
		// typed.
		editor.setText("");
	}
}
