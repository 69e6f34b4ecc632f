/*
 * Describes a moment picture by file type plus large and small image URLs. An instance can be
 * built from those fields directly or parsed from JSON with org.json. The two getInfo methods
 * convert between an instance and JSON text with fastjson.
 */
package com.soltetec.im.moments.Entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：朋友圈图片Model<br>
 */
public class MovingPic implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 文件类型 */
	public String typefile;
	/** 大图 */
	public String urllarge;
	/** 小图 */
	public String urlsmall;

	public MovingPic(String urlsmall, String filetype) {
		super();
		this.urlsmall = urlsmall;
		this.typefile = filetype;
	}

	public MovingPic(String urllarge, String urlsmall, String filetype) {
		super();
		this.urllarge = urllarge;
		this.urlsmall = urlsmall;
		this.typefile = filetype;
	}

	/**
	 * Gives fastjson, used in getInfo(String), a no-argument constructor to instantiate.
	 */
	public MovingPic() {
		super();
	}

	/**
	 * Null or empty input leaves every field null, and only keys that are present and non-null are
	 * copied. Malformed JSON is printed and leaves the fields null.
	 */
	public MovingPic(String json){
		super();
		if(json != null && !json.equals("")){
			try {
  				JSONObject jo = new JSONObject(json);
				if(!jo.isNull("typefile")){
					this.typefile = jo.getString("typefile");
				}
				if(!jo.isNull("urllarge")){
					this.urllarge = jo.getString("urllarge");
				}
				if(!jo.isNull("urlsmall")){
					this.urlsmall  = jo.getString("urlsmall");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static MovingPic getInfo(String infoStr) {
		MovingPic info = null;
		try {
			// Any parse exception is printed, and null is returned instead.
			info = com.alibaba.fastjson.JSONObject.parseObject(infoStr, MovingPic.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	public static String getInfo(MovingPic info) {
		return com.alibaba.fastjson.JSONObject.toJSON(info).toString();
	}
}
