package org.quatetix.derive.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdevex.easyimproveclient.account.entity.AccountBean;
import com.evdevex.easyimproveclient.account.serverapi.AccountAction;
import com.evdevex.easyimproveclient.account.serverapi.AccountRequestModel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.library.web.HttpResponse;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request task's outcomes over real HTTP on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

	private HttpServer mHttp;
	private int mStatus;
	private String mBody;
	private String mPath;

	private String mError;
	private AccountBean mEntity;
	private boolean mFinished;

	@Before
	public void setUp() throws Exception {
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mHttp.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				mPath = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
				byte[] body = mBody.getBytes("UTF-8");
				exchange.sendResponseHeaders(mStatus, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mHttp.start();
	}

	@After
	public void tearDown() {
		mHttp.stop(0);
	}

	@Test
	public void okEnvelopeReachesOnSucceedWithTheParsedEntity() {
		answer(200, "{\"message\":\"OK\",\"value\":{\"hostAddress\":\"127.0.0.1:1\",\"CompanyName\":\"示例\"}}");
		assertNull(mError);
		assertEquals("示例", mEntity.CompanyName);
		assertEquals("/ygs/inf/register?authCode=EASY2024", mPath);
	}

	@Test
	public void otherMessagesAndStatusesReachOnError() {
		answer(200, "{\"message\":\"授权码错误\",\"value\":null}");
		assertEquals("授权码错误", mError);

		answer(500, "{}");
		assertEquals(ResultCode.NET_IO_ERROR.errorMsg, mError);
		assertNull(mEntity);

		// Fewer part names than files: the request fails rather than going out without the files.
		answer(200, "{\"message\":\"OK\",\"value\":null}", new File("pom.xml"), new File("README.md"));
		assertEquals(ResultCode.REQUEST_EXCEPTION.errorMsg, mError);
	}

	private void answer(int status, String body, File... uploads) {
		mStatus = status;
		mBody = body;
		mError = null;
		mEntity = null;
		mFinished = false;
		AccountRequestModel model = new AccountRequestModel(AccountAction.REGISTER);
		model.authCode = "EASY2024";
		if (uploads.length > 0) {
			model.requestType = RequestModel.RequestType.POST;
			model.uploadFiles = Arrays.asList(uploads);
			model.uploadFileNames = Arrays.asList("kaizenImageBefore");
		}
		ServerAPI.postAsync(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + mHttp.getAddress().getPort(), model,
				new OnReceiveListener<AccountBean>() {
					@Override
					public void onSucceed(AccountBean entity, HttpResponse response) {
						mEntity = entity;
					}

					@Override
					public void onError(AccountBean entity, String errorMsg) {
						mError = errorMsg;
					}

					@Override
					public void onFinish(AccountBean entity, String errorMsg) {
						mFinished = true;
					}
				});
		long end = System.currentTimeMillis() + 20000;
		while (!mFinished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(true, mFinished);
	}
}
