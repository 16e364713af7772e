/*
 * Holds the headers and optional body entity that HttpConnectionHelper attaches to an outgoing
 * request, and lets a subclass rewrite the GET url.
 */
package org.quatetix.library.web;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * http连接发起请求时包装数据的对象
 */
public class HttpRequest {
	protected HttpEntity mEntity;
	protected List<Header> mHeaders;
	
	public void addHeader(String name, String value) {
		// The list is created on first add, so getHeaders returns null until then.
		if (mHeaders == null) {
			mHeaders = new LinkedList<Header>();
		}
		
		mHeaders.add(new BasicHeader(name, value));
	}
	
	public List<Header> getHeaders() {
		return mHeaders;
	}
	
	public void setEntity(HttpEntity entity) {
		this.mEntity = entity;
	}
	
	public HttpEntity getEntity() {
		return this.mEntity;
	}
	
	public String getEntity(String url) {
	    return url;
	}
}
