/*
 * Sends GET and POST requests through one shared instance, either synchronously on the caller's
 * thread or asynchronously through a PlusAsyncTask, and turns each reply into an HttpResponse
 * object. Every public get, post, getAsync and postAsync overload ends in executeRequest or
 * executeRequestAsync. Both first require some connected network and then call doExecuteRequest,
 * which builds and runs the request, records status and headers, and parses the body. Settings
 * stored on the shared instance (server url, timeout, attempt count, default response class) apply
 * to every later call from any caller. Only the async path retries.
 */
package org.quatetix.library.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.quatetix.library.async.PlusAsyncTask;
import org.quatetix.library.log.Log;
import org.quatetix.library.web.exception.HttpException;
import org.quatetix.library.web.exception.NetworkDisconnectedExecption;
import org.quatetix.library.web.exception.UnParseableResponseDataException;

/**
 * 
 * 网络连接的Helper类
 * 
 *          <p>
 *          用于连接服务器
 *          </p>
 */
public class HttpConnectionHelper
{
    /**
     * Target for every overload that takes no url argument, so setServerUrl must be called before
     * using those overloads.
     */
    private String mServerUrl = "";

    /**
     * Number of attempts the async task makes before it reports an error; setMaxConnectCount never
     * lets it drop below 3. The synchronous path ignores it and tries once.
     */
    private int mConnectCount = 3;

    /**
     * Passed unchanged to HttpClient.newInstance for each request; it stays 0 until setTimeOut is
     * called.
     */
    private int mTimeOut;

    /**
     * Created lazily by getInstance; all callers share it and its settings.
     */
    private static HttpConnectionHelper mHttpConnectionHelper;

    private Class<? extends HttpRequest> mRequestClass;

    /**
     * Default response type that is instantiated when a call passes no responseClass of its own.
     */
    private Class<? extends HttpResponse> mResponseClass;

    private HttpConnectionHelper()
    {
    }

    /**
     * Sets the response class that doExecuteRequest falls back to; a per-call responseClass still
     * takes precedence over it.
     */
    public void setClass(Class<? extends HttpRequest> requestClass, Class<? extends HttpResponse> responseClass)
    {
        this.mRequestClass = requestClass;
        this.mResponseClass = responseClass;
    }

    /**
     * 获取该对象的唯一实例
     * 
     * @return 该对象的实例
     */
    public static synchronized HttpConnectionHelper getInstance()
    {
        // The method is synchronized, so two threads calling it for the first time together cannot
        // create two instances.
        if (mHttpConnectionHelper == null)
        {
            mHttpConnectionHelper = new HttpConnectionHelper();
        }
        return mHttpConnectionHelper;
    }

    /**
     * 设置最大尝试连接的次数
     * 
     * @param maxCount
     */
    public void setMaxConnectCount(int maxCount)
    {
        // Values below 3, including zero and negatives, are raised to 3; for example 1 becomes 3,
        // while 5 stays 5.
        if (maxCount < 3)
        {
            maxCount = 3;
        }
        mConnectCount = maxCount;
    }

    /**
     * 设置基本路径
     * 
     * @param serverUrl
     */
    public void setServerUrl(String serverUrl)
    {
        this.mServerUrl = serverUrl;
    }

    /**
     * 设置超时时间
     * 
     * @param timeOut
     */
    public void setTimeOut(int timeOut)
    {
        this.mTimeOut = timeOut;
    }

    /**
     * 同步发送Get请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @return
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse get(Context context, HttpRequest httpRequest) throws NetworkDisconnectedExecption,
            UnParseableResponseDataException, IOException, HttpException
    {
        // A null response class defers the choice to the default set through setClass.
        return this.get(context, httpRequest, null);
    }

    /**
     * 同步发送Get请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @return 解析后的响应
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse get(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
            throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException, HttpException
    {
        // Substitutes mServerUrl as the target address.
        return this.get(context, this.mServerUrl, httpRequest, responseClass);
    }

    /**
     * 同步发送Get请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @return 解析后的响应
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse get(Context context, String url, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
            throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException, HttpException
    {
        // Makes a single attempt with no retry. Failures from the client surface as IOException,
        // and a non-200 status surfaces as HttpException.
        return this.executeRequest(context, url, httpRequest, "GET", responseClass);
    }

    /**
     * 异步发送get请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param listener
     *            监听器，用于监听连接状态和返回的数据
     */
    public void getAsync(Context context, HttpRequest httpRequest, IHttpReceiveListener listener)
    {
        this.getAsync(context, httpRequest, null, listener);
    }

    /**
     * 异步发送get请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param listener
     *            监听器，用于监听连接状态和返回的数据
     */
    public void getAsync(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass,
            IHttpReceiveListener listener)
    {
        this.getAsync(context, this.mServerUrl, httpRequest, responseClass, listener);
    }

    /**
     * 异步发送get请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @param listener
     *            监听器，用于监听连接状态和返回的数据
     */
    public void getAsync(Context context, String url, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass,
            IHttpReceiveListener listener)
    {
        // Returns at once; the outcome reaches the listener later through onReceive or onError.
        this.executeRequestAsync(context, url, httpRequest, "GET", responseClass, listener);
    }

    /**
     * 同步发送Post请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @return
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse post(Context context, HttpRequest httpRequest) throws NetworkDisconnectedExecption,
            UnParseableResponseDataException, IOException, HttpException
    {
        return this.post(context, httpRequest, null);
    }

    /**
     * 同步发送Post请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @return 解析后的响应
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse post(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
            throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException, HttpException
    {
        return this.post(context, this.mServerUrl, httpRequest, responseClass);
    }

    /**
     * 同步发送Post请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @return 解析后的响应
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse post(Context context, String url, HttpRequest httpRequest,
            Class<? extends HttpResponse> responseClass) throws NetworkDisconnectedExecption,
            UnParseableResponseDataException, IOException, HttpException
    {
        // Same path as GET, except that the request's entity becomes the POST body.
        return this.executeRequest(context, url, httpRequest, "POST", responseClass);
    }

    /**
     * 异步发送post请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param listener
     *            监听器，用于监听连接状态和返回的数据
     */
    public void postAsync(Context context, HttpRequest httpRequest, IHttpReceiveListener listener)
    {
        this.postAsync(context, httpRequest, null, listener);
    }

    /**
     * 异步发送post请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @param listener
     *            监听器，用于监听连接状态和返回的数据
     */
    public void postAsync(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass,
            IHttpReceiveListener listener)
    {
        this.postAsync(context, this.mServerUrl, httpRequest, responseClass, listener);
    }

    /**
     * 异步发送post请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param responseClass
     *            响应的子类类名
     * @param listener
     *            监听器，用于监听连接状态和返回的数据
     */
    public void postAsync(Context context, String url, HttpRequest httpRequest,
            Class<? extends HttpResponse> responseClass, IHttpReceiveListener listener)
    {
        this.executeRequestAsync(context, url, httpRequest, "POST", responseClass, listener);
    }

    /**
     * 同步执行各种类型的网络请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param methodName
     *            请求类型，POST或者GET
     * @param responseClass
     *            响应的子类类名
     * @return 解析后的响应
     * @throws HttpException
     * @throws IOException
     * @throws UnParseableResponseDataException
     * @throws NetworkDisconnectedExecption
     */
    public HttpResponse executeRequest(Context context, String url, HttpRequest httpRequest, String methodName,
            Class<? extends HttpResponse> responseClass) throws NetworkDisconnectedExecption,
            UnParseableResponseDataException, IOException, HttpException
    {
        // Any connected network counts. A null context also yields null here and is therefore
        // reported as disconnected.
        NetworkInfo networkInfo = getNetworkStatus(context);
        if (networkInfo == null)
        {
            throw new NetworkDisconnectedExecption("Network Disconnected!");
        }

        // No progress listener is passed, so this path never fires onReceiveResponseSucceed or
        // onParseResponseSucceed.
        return this.doExecuteRequest(url, httpRequest, methodName, null, responseClass);
    }

    /**
     * 异步执行各种类型的网络请求
     * 
     * @param context
     *            上下文环境
     * @param httpRequest
     *            请求
     * @param methodName
     *            请求类型，POST或者GET
     * @param responseClass
     *            响应的子类类名
     * @param listener
     */
    public void executeRequestAsync(Context context, String url, HttpRequest httpRequest, String methodName,
            Class<? extends HttpResponse> responseClass, IHttpReceiveListener listener)
    {
        NetworkInfo networkInfo = getNetworkStatus(context);
        if (networkInfo == null)
        {
            // When offline, the error is delivered synchronously on the calling thread before this
            // method returns, and no task starts; with a null listener the request is dropped
            // without any notice.
            if (listener != null)
            {
                listener.onError(new NetworkDisconnectedExecption("Network Disconnected!"));
            }
        }
        else
        {
            // Arguments travel to the task as an Object array that doInBackground and
            // onProgressUpdate cast back by position, so their order must match those casts.
            new HttpRequsetTask().execute(null, url, httpRequest, listener, methodName, responseClass);
        }
    }

    /**
     * Builds, runs and parses one request and returns the filled response; any failure propagates
     * as an exception, not as a partly filled result. The response object is created before any
     * network traffic, so a bad response class fails early.
     */
    private HttpResponse doExecuteRequest(String url, HttpRequest httpRequest, String methodName,
            IHttpResponseListener listener, Class<? extends HttpResponse> responseClass) throws IOException,
            UnParseableResponseDataException, HttpException
    {
        HttpResponse resultResponse = null;

        try
        {
            // Precedence is the per-call responseClass, then the class from setClass, then the
            // base HttpResponse with a warning. Each needs an accessible no-argument constructor;
            // otherwise the reflection error is rethrown as an unchecked IllegalStateException.
            if (responseClass != null)
            {
                resultResponse = responseClass.newInstance();
            }
            else if (this.mResponseClass != null)
            {
                resultResponse = this.mResponseClass.newInstance();
            }
            else
            {
                Log.LOG_W(this, "responseClass is null");
                resultResponse = new HttpResponse();
            }
        }
        catch(IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
        catch(InstantiationException ex)
        {
            throw new IllegalStateException(ex);
        }

        HttpUriRequest httpUrlRequest = null;
        HttpClient httpClient = null;
        try
        {
            // methodName is compared case-sensitively, so only the exact strings POST and GET
            // select a request type.
            if ("POST".equals(methodName))
            {
                HttpPost httpPost = new HttpPost(url);
                HttpEntity httpEntity = httpRequest.getEntity();
                if (httpEntity != null)
                {
                    httpPost.setEntity(httpEntity);
                }
                httpUrlRequest = httpPost;
            }
            else if ("GET".equals(methodName))
            {
                // The url passes through httpRequest.getEntity(url), which a subclass can override
                // to build the GET address; the base version returns it unchanged.
                httpUrlRequest = new HttpGet(httpRequest.getEntity(url));
            }

            httpClient = HttpClient.newInstance(this.mTimeOut);
            List<Header> headers = httpRequest.getHeaders();
            if (headers != null)
            {
                for (Header header : headers)
                {
                    // setHeader replaces any earlier header with the same name, so if a request
                    // lists one name twice, only the last value is sent.
                    httpUrlRequest.setHeader(header);
                }
            }

            org.apache.http.HttpResponse httpResponse = httpClient.execute(httpUrlRequest);

            // 发送请求成功
            if (httpResponse != null && listener != null)
            {
                listener.onReceiveResponseSucceed();
            }

            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            // Status code and headers are copied onto the result before the status check, so they
            // are recorded even when the call then throws.
            resultResponse.setStatusCode(statusCode);

            // 获取所有Header数据
            Header[] allHeaders = httpResponse.getAllHeaders();
            for (Header header : allHeaders)
            {
                resultResponse.addHeader(header.getName(), header.getValue());
            }

            // Any code other than 200, including other 2xx codes such as 204, is treated as a
            // failure with code -6.
            if (statusCode != HttpStatus.SC_OK)
            {
                Log.LOG_E(this, "server error: statusCode=", statusCode);
                throw new HttpException(-6, "server status code error, code=" + statusCode);
            }

            HttpEntity httpEntity = httpResponse.getEntity();

            // The whole body is read into memory here, before the finally block releases the
            // request; parse then works only from these bytes.
            byte[] resultBytes = EntityUtils.toByteArray(httpEntity);

            resultResponse.setBytesEntity(resultBytes);
            resultResponse.parse();

            // 解析数据成功
            if (listener != null)
            {
                listener.onParseResponseSucceed();
            }
        }
        finally
        {
            // Runs on success and on failure alike, so the request is aborted and the client
            // created for this call is closed even when the status check or parsing throws.
            if (httpUrlRequest != null)
            {
                httpUrlRequest.abort();
            }
            if (httpClient != null)
            {
                httpClient.close();
            }
        }
        return resultResponse;
    }

    /**
     * 请求任务类
     * 
     */
    private class HttpRequsetTask extends PlusAsyncTask
    {
        /**
         * Progress states passed as the first element of each publishProgress payload; they tell
         * onProgressUpdate whether a response or an exception follows.
         */
        private static final int STATE_SUCCEED = 1;

        private static final int STATE_ERROR = 2;

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.quatetix.library.async.PlusAsyncTask#doInBackground(java.lang.Object
         * [])
         */
        @Override
        public Object doInBackground(Object... params)
        {
            // Parameters are read by position: url, request, listener, method name, then response
            // class.
            String url = (String)params[0];
            final HttpRequest httpRequest = (HttpRequest)params[1];
            final IHttpReceiveListener listener = (IHttpReceiveListener)params[2];
            final String methodName = (String)params[3];
            final Class<? extends HttpResponse> responseClass = (Class<? extends HttpResponse>)params[4];

            // Each exception is caught and the loop tries again; only the failure of the last
            // attempt is reported. With the default of 3, failures on attempts 0 and 1 stay
            // silent, and a failure on attempt 2 publishes STATE_ERROR with that exception.
            for (int i = 0; i < mConnectCount; i++)
            {
                try
                {
                    HttpResponse httpResponse = doExecuteRequest(url, httpRequest, methodName, null, responseClass);
                    if (httpResponse.getStatusCode() == HttpStatus.SC_OK)
                    {
                        publishProgress(STATE_SUCCEED, httpRequest, httpResponse, listener);
                    }
                    else
                    {
                        publishProgress(STATE_ERROR, httpRequest, null, listener, new HttpException(-6,
                                "server status code error, code=" + httpResponse.getStatusCode()));
                    }
                    // Any attempt that completes ends the loop whatever its status code, so only
                    // exceptions cause another attempt.
                    break;
                }
                catch (Exception ex)
                {
                    if (i == mConnectCount - 1)
                    {
                        Log.LOG_W(this, "HttpConnection Retry Error:", ex.getClass().getSimpleName());
                        publishProgress(STATE_ERROR, httpRequest, null, listener, ex);
                    }
                    continue;
                }
            }
            // Results reach the listener only through publishProgress, so nothing is returned.
            return null;
        }

        @Override
        public void onProgressUpdate(Object... params)
        {
            super.onProgressUpdate(params);
            final int state = (Integer)params[0];
            final HttpRequest httpRequest = (HttpRequest)params[1];
            final HttpResponse httpResponse = (HttpResponse)params[2];
            final IHttpReceiveListener listener = (IHttpReceiveListener)params[3];

            // The payload holds state, request, response (null on error) and listener, and for
            // STATE_ERROR the exception at index 4.
            Exception error = null;
            if (STATE_ERROR == state)
            {
                error = (Exception)params[4];
            }
            
            if (listener != null)
            {
                // A non-null response takes priority and goes to onReceive. Otherwise the
                // published exception goes to onError, and if there is none, a generic
                // HttpException with code -1 is reported instead.
                if (httpResponse != null)
                {
                    listener.onReceive(httpRequest, httpResponse);
                }
                else if (error != null)
                {
                    // 其他错误
                    listener.onError(error);
                }
                else
                {
                    listener.onError(new HttpException(-1, "http error"));
                }
            }
        }
    }

    /**
     * Returns the first network reported as connected, or null when none is or the context is
     * null; callers treat null as offline.
     */
    private NetworkInfo getNetworkStatus(Context context)
    {
        if (context != null)
        {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = conMan.getAllNetworkInfo();
            for (NetworkInfo info : networkInfos)
            {
                if (info.isConnected())
                {
                    return info;
                }
            }
            return null;
        }
        return null;
    }
}
