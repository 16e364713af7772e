/*
 * Holds the status code, headers and raw body of one response; subclasses override parse to read
 * mBytesEntity, and getJson returns the body as text.
 */
package org.quatetix.library.web;

import java.util.LinkedHashMap;
import java.util.Map;

import org.quatetix.library.web.exception.UnParseableResponseDataException;

/**
 * http连接返回的数据包装对象，子类在parse中解析mBytesEntity
 */
public class HttpResponse {

	protected int mStatusCode;

	/**
	 * Insertion order is kept; adding the same name twice keeps the later value in the first
	 * position.
	 */
	protected Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	protected byte[] mBytesEntity;

	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void setBytesEntity(byte[] bytesEntity) {
		this.mBytesEntity = bytesEntity;
	}

	/**
	 * 解析mBytesEntity，基类不做处理
	 */
	public void parse() throws UnParseableResponseDataException {
	}

	/**
	 * 基类返回UTF-8文本形式的响应数据
	 */
	public String getJson() {
		// With no body set, null is returned.
		if (mBytesEntity == null) {
			return null;
		}
		try {
			return new String(mBytesEntity, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(mBytesEntity);
		}
	}
}
