/*
 * Singleton that caches one session string, fetches a new one from the server when none is cached,
 * and drops it when a request reports expiry. getSessionId and deprecateSession synchronize on the
 * instance, so concurrent tasks wait while one fetches. Only the session that actually expired is
 * cleared. It also keeps the offset in seconds between local and server clocks.
 */
package org.quatetix.derive.web.normal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.quatetix.derive.MicorApplication;
import org.quatetix.derive.web.ResultCode;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.derive.web.SessionException;
import org.quatetix.library.json.JsonUtil;
import org.quatetix.library.web.HttpConnectionHelper;
import org.quatetix.library.web.exception.NetworkDisconnectedExecption;

/**
 * 1<br>
 * 提供session，供外界获取,统一session控制,单例java<br>
 * 2<br>
 * 对于过期的token内部会进行刷新，外部无需关注。
 * 
 */
public class SessionProvider {

	/**
	 * Exceptions from requestSessionId leave the loop at once, so repeats only happen when the
	 * server answers OK but without a session.
	 */
	private static final int MAX_RETRY_TIMES = 3;
	private static SessionProvider sInstance;

	private static final String DEFUALT_SESSION_ID = "00000000000000000000000000000000";

	/** 当前缓存的session */
	private String mSessionId;

	/** 与服务器的时间间隔如：本地时间加上这个时间间隔就是服务器时间 */
	private int timeInterval;

	/**
	 * The instance is created lazily on first use inside a class-level lock.
	 */
	static SessionProvider getInstance() {
		if (sInstance == null) {
			synchronized (SessionProvider.class) {
				if (sInstance == null) {
					sInstance = new SessionProvider();
				}
			}
		}
		return sInstance;
	}

	private SessionProvider() {
	}

	/**
	 * 提供session
	 * 
	 * @param context
	 * @return session
	 * @throws SessionException
	 * @throws NetworkDisconnectedExecption
	 */
	synchronized byte[] getSessionId(Context context) throws SessionException,
			NetworkDisconnectedExecption {
		byte[] sessionId;
		// An empty cached string counts as no session.
		if (TextUtils.isEmpty(mSessionId)) {
			sessionId = null;
		} else {
			sessionId = mSessionId.getBytes();
		}
		if (sessionId == null) {

			for (int i = 0; i < MAX_RETRY_TIMES; i++) {
				SessionModel sessionResponse = requestSessionId(context);
				if (sessionResponse != null
						&& !TextUtils.isEmpty(sessionResponse.sessionId)) {
					sessionId = sessionResponse.sessionId.getBytes();
					break;
				}
			}

			// If every attempt gave no session, SessionException carries UNKNOW's message.
			if (sessionId == null) {
				Log.w("warn s session:", "NULL");
				throw new SessionException(ResultCode.UNKNOW.errorMsg);
			}

			// The cache is set only after a fetch succeeds.
			mSessionId = new String(sessionId);
		}

		return sessionId;
	}

	/**
	 * 请求服务器，这里要注意线程同步
	 * 
	 * @param context
	 * @return
	 * @throws SessionException
	 * @throws NetworkDisconnectedExecption
	 */
	private SessionModel requestSessionId(Context context)
			throws SessionException, NetworkDisconnectedExecption {
		try {
			SessionModel sessionRequest = generateRequestSessionModel(context);
			// The action field is copied from actionId before the model is serialized.
			sessionRequest.action = sessionRequest.actionId;
			NormalRequest request = new NormalRequest(sessionRequest);
			// Posts to the bare server URL, without appending actionId as NormalRequestTask.start
			// does.
			NormalResponse response = (NormalResponse) HttpConnectionHelper
					.getInstance().post(context, ServerAPI.getServerUrl(),
							request, null);
			// A non-OK message becomes a SessionException carrying the server's text.
			if (!TextUtils.equals(response.errorMsg, ResultCode.OK.errorMsg)) {
				Log.w("warn::", " 请求session服务器错误，错误信息："
						+ response.errorMsg);
				throw new SessionException(response.errorMsg);
			}
			SessionModel sessionResponse = JsonUtil.fromJson(
					response.getJson(), SessionModel.class);
			return sessionResponse;
		} catch (NetworkDisconnectedExecption ne) {
			throw new NetworkDisconnectedExecption("Network Disconnected!");
		} catch (SessionException se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure is wrapped with REQUEST_EXCEPTION's message and keeps the cause.
			throw new SessionException(ResultCode.REQUEST_EXCEPTION.errorMsg, e);
		}
	}

	/**
	 * 生成申请session的请求模本
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	private SessionModel generateRequestSessionModel(Context context)
			throws Exception {

		SessionModel sessionModel = new SessionModel();
		sessionModel.packageName = MicorApplication.getInstance().packageName;
		sessionModel.versionCode = MicorApplication.getInstance().versionCode;
		sessionModel.imei = MicorApplication.getInstance().getIMEI(context);
		sessionModel.mac = MicorApplication.getInstance().getMac(context);
		sessionModel.deviceSerial = MicorApplication.getInstance()
				.getDeviceSerial();
		sessionModel.androidId = MicorApplication.getInstance().getAndroidId(
				context);
		sessionModel.imsi = MicorApplication.getInstance().imsi;
		return sessionModel;
	}

	/**
	 * session过期则作废
	 * 
	 * @param context
	 * @param deprecateSessionId
	 */
	synchronized void deprecateSession(Context context,
			byte[] deprecateSessionId) {
		// The cache is cleared only if it still holds the expired id, so a session renewed
		// meanwhile survives; the argument must be non-null.
		if (TextUtils.equals(mSessionId, new String(deprecateSessionId))) {
			mSessionId = null;
		}

	}

	synchronized void clearSession() {
		mSessionId = null;
	}

	/**
	 * 保存服务器时间
	 * 
	 * @param serverTime
	 */
	synchronized void saveServerTime(int serverTime) {
		if (serverTime > 0) {
			// Offset = server seconds minus local seconds: server 1000 and local 990 give 10.
			// Non-positive times are ignored.
			timeInterval = (int) (serverTime - System.currentTimeMillis() / 1000);
		}
	}

	/**
	 * 获取服务器时间
	 * 
	 * @return 服务器时间
	 */
	synchronized int getServerTime() {
		// With offset 10 and local 995 this returns 1005; before any save the offset is 0.
		return (int) (System.currentTimeMillis() / 1000 + timeInterval);
	}

}
