/*
 * Wraps a RequestModel as an HTTP request and builds its payload in one of two ways. For a body,
 * it serializes the model to JSON and passes both the model and the JSON to
 * RequestTask.buildFileEntity. For a URL, it turns the model into name-value pairs and appends
 * them as a UTF-8 encoded query string. Each call rebuilds its result from requestBean and stores
 * the intermediate value in a field.
 */
package org.quatetix.derive.web.normal;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.quatetix.derive.util.BasicNameValueUtil;
import org.quatetix.derive.web.RequestModel;
import org.quatetix.derive.web.RequestTask;
import org.quatetix.library.json.JsonUtil;
import org.quatetix.library.log.Log;
import org.quatetix.library.web.HttpRequest;

public class NormalRequest extends HttpRequest {

	private RequestModel requestBean;
	private String json;
	private List<BasicNameValuePair> basicParams;
	private List<NameValuePair> params;

	public NormalRequest(RequestModel requestBean) {
		this.requestBean = requestBean;
	}

	@Override
	public HttpEntity getEntity() {
		try {
			// If serialization throws, the error is only printed, and json keeps its earlier value
			// (null on a first call), which is still passed on.
			json = JsonUtil.toJson(requestBean);
			Log.LOG_E("", ">>>>原始request数据>>>" + json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RequestTask.buildFileEntity(requestBean, json);
	}

	@Override
	public String getEntity(String url) {
		// sendurl is only extended after encoding succeeds, so any exception returns the bare url.
		String sendurl  = url;
		try {
			basicParams = BasicNameValueUtil.toNameValue(requestBean);
			// A null pair list means there is no query, so the url is returned unchanged.
			if (basicParams == null) {
				return url;
			}
			// For example, pairs a=1 and b="x y" give "url?a=1&b=x+y", because this encoder writes
			// a space as '+'.
			String encodeBasicParams = URLEncodedUtils.format(basicParams,
					"UTF-8");
			sendurl += "?" + encodeBasicParams;
			Log.LOG_E("", ">>>>原始request数据>>>" + "\"" + sendurl + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sendurl;
	}

}
