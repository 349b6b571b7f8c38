package com.mx.talbetia.sdk.rongyunim.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.obdevel.R;
import com.mx.talbetia.sdk.rongyunim.ui.widget.InputPanel;

/**
 * The bottom bar of the watching screen: a button that opens the chat input, and the input
 * (InputPanel) in its place once opened. Declared in the layout with a fragment tag.
 */
public class BottomPanelFragment extends Fragment {
	private View buttons;
	private InputPanel inputPanel;
	/**
	 * The listener is kept so that one set before onCreateView still reaches the panel once it is
	 * inflated.
	 */
	private InputPanel.InputPanelListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bottombar, container, false);
		buttons = root.findViewById(R.id.bottom_buttons);
		inputPanel = (InputPanel) root.findViewById(R.id.input_panel);
		inputPanel.setPanelListener(listener);
		root.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInput();
			}
		});
		return root;
	}

	/** Where typed text goes on send; until one is set, nothing is sent. */
	public void setInputPanelListener(InputPanel.InputPanelListener listener) {
		this.listener = listener;
		// Before onCreateView the panel is null, and the stored listener is applied there instead.
		if (inputPanel != null) {
			inputPanel.setPanelListener(listener);
		}
	}

	/** Closes the input if it is open, back to the buttons; true when there was something to close. */
	public boolean onBackAction() {
		// A closed input is GONE, so the back press goes on to the caller.
		if (inputPanel == null || inputPanel.getVisibility() != View.VISIBLE) {
			return false;
		}
		showInputBtn();
		return true;
	}

	/** Shows the bar with its input button, the input closed. */
	public void showInputBtn() {
		if (inputPanel == null) {
			return;
		}
		// The keyboard is put away only when the input was open. The typed text stays.
		if (inputPanel.getVisibility() == View.VISIBLE) {
			inputPanel.dismissInput();
		}
		inputPanel.setVisibility(View.GONE);
		buttons.setVisibility(View.VISIBLE);
	}

	private void openInput() {
		// The panel is made visible before it asks for focus, because a GONE view cannot take
		// focus.
		buttons.setVisibility(View.GONE);
		inputPanel.setVisibility(View.VISIBLE);
		inputPanel.requestInput();
	}
}
