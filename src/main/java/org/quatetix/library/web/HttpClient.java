/*
 * Builds one Apache CloseableHttpClient with a single-connection BasicHttpClientConnectionManager,
 * passes requests to it, and shuts it down on close. Only the http scheme is registered in the
 * connection registry, so https URLs find no socket factory. An instance is made with newInstance,
 * used through execute, then closed; close prints an IOException to stderr instead of throwing it.
 */
package org.quatetix.library.web;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 对Apache HttpClient的简单包装，每次请求新建一个，用完close
 */
public class HttpClient {

	private CloseableHttpClient mClient;

	private HttpClient(CloseableHttpClient client) {
		this.mClient = client;
	}

	/**
	 * @param timeOut
	 *            连接与读取的超时（毫秒），不大于0时使用默认值
	 */
	public static HttpClient newInstance(int timeOut) {
		RequestConfig.Builder config = RequestConfig.custom();
		if (timeOut > 0) {
			// One value sets all three limits: 5000 gives 5 s to connect, 5 s to lease a
			// connection from the manager and 5 s between reads.
			config.setConnectTimeout(timeOut).setConnectionRequestTimeout(timeOut).setSocketTimeout(timeOut);
		}
		// Plain http only: Android's own org.apache.http.conn.ssl classes would clash with the
		// SSL socket factory that HttpClients builds by default.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return new HttpClient(HttpClients.custom().setDefaultRequestConfig(config.build())
				.setConnectionManager(new BasicHttpClientConnectionManager(registry)).build());
	}

	public org.apache.http.HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
