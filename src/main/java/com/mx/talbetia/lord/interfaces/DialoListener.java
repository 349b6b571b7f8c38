/*
 * Two-button dialog callback: yes() and no() are each invoked for one of the dialog's buttons.
 */
package com.mx.talbetia.lord.interfaces;

/**
 * 对话框按钮回调
 */
public interface DialoListener {
	public void yes();

	public void no();
}
