/*
 * Loads the raw resource region as text, and parses one JSON object into a Place. pullJsonData
 * copies the stream in chunks into memory and decodes the bytes as GB2312. getName maps the name,
 * rid, identity and type keys onto the Place setters.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;

import com.mx.talbetia.lord.ui.activity.qiniu.bean.Place;
import com.mx.obdevel.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PullJsonUtil {

	public static String pullJsonData(Context context){
		ByteArrayOutputStream baos=new ByteArrayOutputStream(1024);
		//定义数组
		byte[]buffer=new byte[1024];
		//定义数组长度
		int len=0;
		//输入流
		InputStream is=context.getResources().openRawResource(R.raw.region);
		String placseString = null;
		//判读输入流中的数据是否已经读完
		try {
			// read returns -1 at end of stream; each pass writes only the len bytes actually
			// filled.
			while((len=is.read(buffer))!=-1){
				//数据输出
				baos.write(buffer, 0, len);
			}
			baos.close();
		is.close();
		byte[] data=baos.toByteArray();
		 // If reading throws an IOException, placseString keeps its null start value and the
		 // method returns null.
		 placseString=new String(data, "GB2312");
	} catch (IOException e) {
		e.printStackTrace();
	}
		return placseString;
	}
    
	//JSON-->Place  JSON解析
	public static Place getName(String str){
		Place place = new Place();
		String name;
		String rid;
		int indentity;
		int type;
		try {
			// If str is not valid JSON, the stack trace is printed and a Place is returned without
			// any setter called.
			JSONObject jsonObject = new JSONObject(str);
			// opt getters return defaults for missing keys instead of throwing; the JSON key
			// "identity" feeds setIndentity.
			name = jsonObject.optString("name");
			rid = jsonObject.optString("rid");
			indentity = jsonObject.optInt("identity");
			type = jsonObject.optInt("type");
			place.setRid(rid);
			place.setIndentity(indentity);
			place.setName(name);
			place.setType(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return place;
	}
}
