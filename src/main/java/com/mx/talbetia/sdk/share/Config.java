/*
 * Fixed settings for the voice search dialog: theme, recognition type, and the start, end and tip
 * sounds, plus a Mandarin language tag returned by getCurrentLanguage.
 */
package com.mx.talbetia.sdk.share;

/**
 * 语音搜索对话框的设置：主题、识别类型、语言和提示音
 */
public class Config {
	/** 对话框主题（蓝色浅底） */
	public static final int DIALOG_THEME = 0;
	/** 识别类型：输入法 */
	public static final int CURRENT_PROP = 20000;
	public static final boolean PLAY_START_SOUND = true;
	public static final boolean PLAY_END_SOUND = true;
	public static final boolean DIALOG_TIPS_SOUND = true;
	/** 普通话 */
	private static final String LANGUAGE = "cmn-Hans-CN";

	public static String getCurrentLanguage() {
		return LANGUAGE;
	}
}
