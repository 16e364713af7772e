/*
 * Runs one request model in the background, making up to three attempts, and reports the outcome
 * to the listener and its optional ServerCallback. start builds a TaskParams holder and executes
 * the task under the actionId. doInBackground calls tryRequest again while it asks for a retry.
 * tryRequest gets a session when the protocol mode needs one, sends a POST or GET, and lets
 * handleResponse parse the value and judge session expiry. The same TaskParams carries context,
 * request, response, entity and resultCode through every step into onPostExecute, which dispatches
 * success or error, then finish, or cancel.
 */
package org.quatetix.derive.web.normal;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.Protocol;
import org.quatetix.derive.web.RequestModel;
import org.quatetix.derive.web.RequestTask;
import org.quatetix.derive.web.ResultCode;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.derive.web.ServerCallback;
import org.quatetix.library.json.JsonUtil;
import org.quatetix.library.log.Log;
import org.quatetix.library.web.HttpConnectionHelper;
import org.quatetix.library.web.exception.HttpException;
import org.quatetix.library.web.exception.NetworkDisconnectedExecption;
import org.quatetix.library.web.exception.UnParseableResponseDataException;

public class NormalRequestTask<T> extends RequestTask<T> {

	/**
	 * This counts total attempts, not extra retries: a value of 3 sends the request at most three
	 * times.
	 */
	private static final int MAX_RETRY_COUNT = 3;

	@Override
	public <T> void start(Context context, String serverUrl,
			RequestModel requestModel, OnReceiveListener<T> listener) {
		// The actionId is appended with no separator, so a base ending in a slash plus actionId 12
		// yields base + "12".
		TaskParams<T> taskParams = new TaskParams<T>(context, serverUrl + requestModel.actionId,// 输出path格式的URL，只拼接一次
				requestModel, listener);
		this.execute(String.valueOf(requestModel.actionId), taskParams);
	}

	@Override
	public Object doInBackground(Object... params) {
		TaskParams<T> param = (TaskParams<T>) params[0];
		// tryRequest only asks for another attempt after an IOException or a session-expired
		// reply; every other outcome ends the loop.
		for (int i = 0; i < MAX_RETRY_COUNT; i++) {
			boolean isRetry = tryRequest(param);
			if (!isRetry)
				break;
		}
		// resultCode, response and entity describe only the last attempt.
		return param;
	}

	/**
	 * 实现请求
	 * 
	 * @param param
	 *            请求参数
	 * @return 是否需要重试
	 */
	private boolean tryRequest(TaskParams<T> param) {
		boolean isRetry = false;
		Context context = param.context;
		OnReceiveListener<T> listener = param.listener;
		ServerCallback<T> callback = listener != null ? listener.getServerCallback() : null;
		// With no listener, or a cancelled one, nothing is sent, no retry is asked for, and
		// resultCode stays UNKNOW.
		if (listener != null && !listener.isCancel()) {
			try {
				byte[] sessionId = null;
				RequestModel requestModel = param.requestModel;
				// The session is fetched on every attempt, so an attempt made after an expired
				// session was dropped gets a fresh one; anything getSessionId throws falls to the
				// catch clauses below.
				if (ServerAPI.getProtocolMode() == Protocol.Mode.NORMAL_WITHSESSION) {
					sessionId = SessionProvider.getInstance()
							.getSessionId(context);
					requestModel.sessionId = new String(sessionId);
				}
				if (callback != null) {
					try {
						// Callback failures are only logged so they cannot abort the request; the
						// callback sees the model after sessionId is filled in.
						callback.onPrepareInBackground(context, requestModel);
					} catch (Exception e) {
						Log.LOG_E("warn s onPrepareInBackground:", e.getMessage());
					}
				}
				// The request is rebuilt on each attempt so it serializes the current model,
				// including a renewed sessionId.
				param.request = new NormalRequest(requestModel);

				if (requestModel.requestType == RequestModel.RequestType.POST) {
					Log.LOG_E("", "param.serverUrl==" + param.serverUrl);
					// A response of any type other than NormalResponse raises ClassCastException,
					// which ends up as REQUEST_EXCEPTION.
					param.response = (NormalResponse) HttpConnectionHelper
							.getInstance().post(context, param.serverUrl,
									param.request, null);
				} else {

					param.response = (NormalResponse) HttpConnectionHelper
							.getInstance().get(context, param.serverUrl,
									param.request, null);
				}
				isRetry = handleResponse(context, sessionId, param);
			} catch (NetworkDisconnectedExecption e) {
				// 网络不通,放弃重试
				param.resultCode = ResultCode.NET_DISCONNECTED;
			} catch (UnParseableResponseDataException e) {
				// 解析也存在不匹配的情况，也应该放弃
				param.resultCode = ResultCode.DATA_PARSE_ERROR;
			} catch (IOException e) {
				// IOException is the only exception that leads to another attempt.
				param.resultCode = ResultCode.NET_IO_ERROR;
				isRetry = true;
			} catch (HttpException e) {
				// HttpException shares the NET_IO_ERROR code but is not retried.
				param.resultCode = ResultCode.NET_IO_ERROR;
			} catch (Exception e) {
				param.resultCode = ResultCode.REQUEST_EXCEPTION;
				e.printStackTrace();
			}
		}
		return isRetry;
	}

	/**
	 * 处理请求结果
	 * 
	 * @param context
	 * @param sessionId
	 * @param param
	 * @return 是否需要再次重试
	 */
	private boolean handleResponse(Context context, byte[] sessionId,
			TaskParams<T> param) {
		boolean isRetry = false;
		// 处理回来的原始请求
		param.resultCode = ResultCode.getEnum(param.response.errorMsg);
		OnReceiveListener<T> listener = param.listener;
		ServerCallback<T> callback = listener.getServerCallback();
		if (listener != null && !listener.isCancel()) {
			String bodyJson = param.response.getJson();
			// An empty payload, or one starting with "[]" or "{}", or equal to "null" after
			// trimming and ignoring case, is skipped and leaves entity null; for example " NULL "
			// is skipped.
			if (!TextUtils.isEmpty(bodyJson)
					&& !bodyJson.startsWith("[]")
					&& !bodyJson.toLowerCase().trim().equals("null")
					&& !bodyJson.startsWith("{}")) {
				try {
					param.entity = JsonUtil.fromJson(bodyJson, listener.type);
					if (callback != null) {
						try {
							callback.onResponseInBackground(param.context,
									param.entity, param.response);
						} catch (Exception e) {
							Log.LOG_E("warn s onFinishInBackground:",
									e.getMessage());
						}
					}
				} catch (Exception e) {
					// A parse failure sets DATA_PARSE_ERROR and returns without retrying, skipping
					// the session-expiry check.
					e.printStackTrace();
					param.resultCode = ResultCode.DATA_PARSE_ERROR;
					return isRetry;
				}
			}
			if (ServerAPI.getProtocolMode() == Protocol.Mode.NORMAL_WITHSESSION) {
				// Only the session this attempt used is dropped, so a session another thread has
				// already renewed is kept; the next attempt then fetches a new one.
				if (TextUtils.equals(param.response.errorMsg, ResultCode.SESSION_EXPREE.errorMsg)) {
					isRetry = true;

					// session过期，作废后重试
					SessionProvider.getInstance().deprecateSession(context,sessionId);
					android.util.Log.w("warn::", " SESSION_EXPREE："
							+ param.requestModel.actionId);
				}
			}

		}
		return isRetry;
	}

	@Override
	public void onPostExecute(Object result, String taskid) {
		TaskParams<T> taskParams = (TaskParams<T>) result;
		OnReceiveListener<T> listener = taskParams.listener;
		ServerCallback<T> callback = listener != null ? listener.getServerCallback() : null;
		if (listener != null) {
			if (!listener.isCancel()) {
				NormalResponse response = taskParams.response;
				NormalRequest request = taskParams.request;
				T entity=taskParams.entity;
				// A resultCode still at UNKNOW here means the server's own message should be
				// reported instead.
				String errorMsg = taskParams.resultCode.errorMsg;
				// When the code is still UNKNOW and a response exists, the raw server message is
				// reported instead, unless the response carries none.
				if (response != null
						&& errorMsg == ResultCode.UNKNOW.errorMsg) {
					errorMsg = TextUtils.isEmpty(response.errorMsg) ? ResultCode.UNKNOW.errorMsg : response.errorMsg;
					// Any non-null message, even an empty one, overrides the line above, so only a
					// null message keeps UNKNOW's text.
					errorMsg = response.errorMsg != null ? response.errorMsg : errorMsg;//为了区分从服务器获取数据为空
				}
				
				// Success is decided by comparing with OK's message; in each branch the callback
				// runs before the listener, and finish follows both.
				if (errorMsg.equals(ResultCode.OK.errorMsg)) {
					if (callback != null) {
						callback.onSucceed(entity, response);
					}
					listener.onSucceed(entity, response);
				} else {
					if (callback != null) {
						callback.onError(entity, response, errorMsg);
					}
					listener.onError(entity, errorMsg);
				}

				if (callback != null) {
					callback.onFinish(entity, request, response, errorMsg);
				}
				listener.onFinish(entity, errorMsg);

			} else {
				// A cancelled task gets only onCancel, with no error or finish calls.
				if (callback != null) {
					callback.onCancel();
				}
				listener.onCancel();
			}
		}

	}

	/**
	 * Mutable per-task holder that is written in the background and read in onPostExecute.
	 */
	static class TaskParams<T> {
		private ResultCode resultCode;
		private Context context;
		private String serverUrl;
		private RequestModel requestModel;

		private NormalResponse response;
		private NormalRequest request;

		private OnReceiveListener<T> listener;
		private T entity;
		{
			// Starts as UNKNOW so that onPostExecute falls back to the server's message when no
			// other code was set.
			resultCode = ResultCode.UNKNOW;
		}

		private TaskParams(Context context, String serverUrl,
				RequestModel requestModel, OnReceiveListener<T> listener) {
			super();
			this.context = context;
			this.serverUrl = serverUrl;
			this.requestModel = requestModel;
			this.listener = listener;
		}

	}

}
