/*
 * Sends HTTP and HTTPS GET and POST requests, either blocking on the calling thread or as tasks on
 * a shared thread pool that report through HttpRequestListener. onCreate must run before any
 * request, because it builds the hostname verifier, TLS context and executor that every request
 * method uses; onDestroy shuts the pool and backup thread down. Each request first checks for an
 * active network, then opens the connection with 10-second timeouts, optionally writes a plain or
 * GZIP-compressed string body (which buildRequestParams can build from a map), and treats 200 and
 * 206 as success. Other status codes are retried by recursion until the retry count reaches zero,
 * and async POST alternates between two proxy hosts when both are configured. Tasks the pool
 * cannot accept are posted to a lazily started backup HandlerThread.
 */
package com.galnotra.uni.sdk.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.uni.sdk.ItemHolder;
import com.galnotra.uni.sdk.UniSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpsEngine {
	private static final String TAG = "HttpsEngine";
	
	/**
	 * Lazily created by getInstance; the same object is reused across onCreate and onDestroy
	 * cycles.
	 */
	private static HttpsEngine instance = null;
	private SSLContext mSSLContext = null;
	private HostnameVerifier mHostnameVerifier = null;
	/**
	 * Created in onCreate and read by the async methods without a null check, so calling an async
	 * request before onCreate throws a NullPointerException on the caller's thread.
	 */
	private ThreadPoolExecutor mExcutor = null;
	/**
	 * The backup thread and its handler are created by the rejection handler on first overflow and
	 * reset to null by onCreate whenever a fresh pool is built.
	 */
	private HandlerThread mBackupHandlerThread = null;
	private Handler mBackupHandler = null;
	/**
	 * Volatile because it is written by onCreate and onDestroy but read by the rejection handler
	 * on whichever thread submitted the overflowing task.
	 */
	private volatile boolean bDestroyed = false;

	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 10 * 1000;


    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two racing threads from each constructing one.
     */
    public static HttpsEngine getInstance() {
		if (instance == null) {
			synchronized (HttpsEngine.class) {
				if (instance == null) {
					instance = new HttpsEngine();
				}
			}
		}
		return instance;
	}

    /**
     * Runs whenever the pool refuses a task, which happens when all six threads are busy (the
     * SynchronousQueue holds nothing) and after shutdown.
     */
    private final class LocalRejectedExecutionHandler implements RejectedExecutionHandler {

        @Override
        public synchronized void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After onDestroy the rejected task is dropped without running, so its listener is
            // never called.
            if (!bDestroyed) {
                // The backup thread is started only once, together with its handler; later
                // overflows reuse the handler and run one at a time in posting order on that
                // single looper.
                if (mBackupHandler == null) {
                    if (mBackupHandlerThread == null) {
                        mBackupHandlerThread = new HandlerThread("lilith_uni_sdk_back_up");
                    }
                    mBackupHandlerThread.start();
                    mBackupHandler = new Handler(mBackupHandlerThread.getLooper());
                }
                if (mBackupHandler != null) {
                    // The listener callbacks of a task posted here run on the backup thread, not
                    // on a pool thread.
                    mBackupHandler.post(r);
                }
            }
        }
    }

    /**
     * 构建请求字符串(默认需要转码)
     * @param params
     * @return
     */
    public static String buildRequestParams(Map<String, String> params) {
        return buildRequestParams(params, false, true);
    }


    /**
     * 构建请求字符串
     * @param params
     * @param bQuoteParamValue 是否需要双引号参数值
     * @param bNeedEncoding 是否需要转码
     * @return
     */
    public static synchronized String buildRequestParams(Map<String, String> params, boolean bQuoteParamValue, boolean bNeedEncoding) {

        // A null map gives null, while an empty map falls through and gives an empty string.
        if (params == null) {
        	return null;
        }
        Set<String> keys = params.keySet();
        if (keys == null) {
        	return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            boolean bFirstPut = true;
            // Pairs follow the map's own key iteration order. For example {"a": "1 2", "b": null}
            // with encoding gives "a=1+2&b". Null keys are skipped, and a null value writes the
            // key without "=".
            for (String key : keys) {
                if (key != null) {
                    if (bFirstPut) {
                        bFirstPut = false;
                    } else {
                        body.append("&");
                    }
                    //添加字段名之前进行URL编码
                    if (bNeedEncoding) {
                        try {
                            body.append(URLEncoder.encode(key, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        body.append(key);
                    }

                    String value = params.get(key);
                    if (value != null) {
                        body.append("=");
                        //按需为参数值加双引号并进行URL编码
                        if (bQuoteParamValue) {
                            body.append("\"");
                        }
                        if (bNeedEncoding) {
                            try {
                                body.append(URLEncoder.encode(value, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            body.append(value);
                        }

                        if (bQuoteParamValue) {
                            body.append("\"");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }



    /**
     * 将字符串写入流
     *
     * @param content
     * @param out
     */
    private void writeStringToStream(String content, OutputStream out) {
        // An empty or null body writes nothing and leaves the stream open; the request is still
        // sent with an empty body.
        if (TextUtils.isEmpty(content) || out == null) {
            return;
        }
        // No charset is given, so the platform default charset is used to encode the text.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the writer also closes the connection's output stream, which ends the
                // request body.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 将字符串经GZIP压缩后写入流
     *
     * @param content
     * @param out
     */
    private void writeStringToStreamWithGzip(String content, OutputStream out) {
        if (TextUtils.isEmpty(content) || out == null) {
            return;
        }
        BufferedWriter writer = null;
        try {
            // The text is encoded with the default charset, then compressed before it reaches the
            // connection.
            writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(out)));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    // close, not just flush, is what finishes the GZIP stream and writes its
                    // trailer, so the body would be incomplete without it.
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //输入流转为字符串
    private String handleInputStream(InputStream inputStream) {
        if (inputStream == null)
            return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        try {
            String line = "";
            // readLine drops line terminators and nothing is put back, so a body of "a\nb" comes
            // back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields null, which callers pass on as the message just as they would
            // a real body.
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }


    /**
     * Returns null when no Application is held or when the system reports no active network; a
     * non-null result is not checked for being connected.
     */
    private NetworkInfo getNetworkInfo(){
        Application application = ItemHolder.getInstance().getApplication();
        if (application == null){
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 异步HTTP请求(http否是https由URL中的协议决定)
     *
     * @param url
     * @param data  请求参数
     * @param extra 携带的额外信息
     * @param listener
     * @return
     */
    public boolean postHttpRequestAsync(final URL url, final String data, final Bundle extra, final HttpRequestListener listener, final int retryCount, final boolean bZipContent) {
        // Returns false without calling the listener for a null URL or negative retry count; for
        // no network it calls onFail with -2 on the caller's thread and also returns false.
        if (url == null || retryCount < 0){
            return false;
        }
        //判断下网络是否可用，不可用的话直接返回
        NetworkInfo netInfo = getNetworkInfo();
        if (netInfo == null){
            if (listener != null){
                listener.onFail(-2, null, extra);
            }
            return false;
        }

        // true only means the task was handed to the pool (or the backup thread); results come
        // later through the listener on a worker thread.
        mExcutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // Only HTTPS connections get the context and verifier built in onCreate; plain
                    // HTTP URLs skip this.
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection)
                                .setSSLSocketFactory(mSSLContext.getSocketFactory());
                        ((HttpsURLConnection) connection)
                                .setHostnameVerifier(mHostnameVerifier);
                    }

                    connection.setRequestMethod("POST");
					// An empty Accept-Encoding header is set on every request before it is sent.
					connection.setRequestProperty("Accept-Encoding", "");
					connection.setUseCaches(false);
					connection.setConnectTimeout(CONNECTION_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);
                    connection.setDoOutput(true);

                    OutputStream out = connection.getOutputStream();
                    // The body is written before the response code is read, and getResponseCode is
                    // what waits for the server's reply.
                    if (bZipContent){
                        writeStringToStreamWithGzip(data, out);
                    } else {
                        writeStringToStream(data, out);
                    }

                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    // Only 200 and 206 count as success; every other status, including other 2xx
                    // codes and redirects the connection did not follow, goes to the retry path.
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL){
                        Log.e(TAG, "Http request to " + url.getPath() +" error, code=" + responseCode);
                        //如果配置了复关IP则使用复关IP重试
                        if (!TextUtils.isEmpty(UniSDK.getInstance().getProxy().getFinalHost())
                                && !TextUtils.isEmpty(UniSDK.getInstance().getProxy().getRetryHost())) {
                            URL retryUrl;
                            // Alternates hosts while keeping protocol, port and path: with
                            // retryCount 2 and the final host in the URL, the attempts go to the
                            // final host, then the retry host, then the final host again, and then
                            // onFail gets the last status code.
                            if (UniSDK.getInstance().getProxy().getFinalHost().equals(url.getHost())) {
                                //如果配置了复关IP则使用复关IP重试
                                retryUrl = new URL(url.getProtocol(), UniSDK.getInstance().getProxy().getRetryHost(), url.getPort(), url.getFile());
                            } else {
                                // 否则切回主地址重试
                                retryUrl = new URL(url.getProtocol(), UniSDK.getInstance().getProxy().getFinalHost(), url.getPort(), url.getFile());
                            }

                            if (retryCount > 0) {
                                // The retry is a new pool task, so it rechecks the network and can
                                // itself be rejected to the backup thread; its boolean result is
                                // ignored.
                                postHttpRequestAsync(retryUrl, data, extra, listener, retryCount - 1, bZipContent);
                            } else {
                                if (listener != null) {
                                    listener.onFail(responseCode, null, extra);
                                }
                            }
                        } else {
                            //重试
                            if (retryCount > 0) {
                                postHttpRequestAsync(url, data, extra, listener, retryCount - 1, bZipContent);
                            } else {
                                if (listener != null) {
                                    listener.onFail(responseCode, null, extra);
                                }
                            }
                        }
                    } else {
                        // Get the data from the server.
                        String message = handleInputStream(connection.getInputStream());

                        if (listener != null){
                            listener.onSuccess(responseCode, message, extra);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(-1, e, extra);
                    }
                }finally {
                    if (connection != null){
                        connection.disconnect();
                    }
                }
            }
        });

        return true;
    }

    /**
     * 同步POST请求(http还是https由URL中的协议决定)
     * @param url
     * @param data
     * @param extra
     * @return
     */
    public Response postHttpRequestSync(URL url, String data, Bundle extra, int retryCount, boolean bZipContent) {
        // Blocks the caller for up to the connect and read timeouts on each attempt, so it must
        // not run on the main thread.
        if (url == null || retryCount < 0){
            return null;
        }

        //判断下网络是否可用，不可用的话直接返回
        NetworkInfo netInfo = getNetworkInfo();
        // A null result means bad arguments or no network; callers must check for null before
        // using the Response.
        if (netInfo == null){
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection)
                        .setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) connection)
                        .setHostnameVerifier(mHostnameVerifier);
            }

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);

            OutputStream out = connection.getOutputStream();
            if (bZipContent){
                writeStringToStreamWithGzip(data, out);
            } else {
                writeStringToStream(data, out);
            }

            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL){
                Log.e(TAG, "Http request to " + url.getPath() +" error, code=" + responseCode);
                //重试
                if (retryCount > 0){
                    // Unlike async POST, the sync variant always retries the same URL and never
                    // switches to the proxy hosts.
                    return postHttpRequestSync(url, data, extra, retryCount -1, bZipContent);
                } else {
                    return new Response(responseCode, null, extra, null);
                }
            } else {
                // Get the data from the server.
                String message = handleInputStream(connection.getInputStream());

                return new Response(responseCode, message, extra, null);
            }


        } catch (IOException e) {
            e.printStackTrace();
            // Here -2 marks an I/O failure, not missing network as in the async methods, and the
            // caller's extra is not carried into this Response.
            return new Response(-2, null, null, e);
        }finally {
            if (connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * 异步GET请求(http否是https由URL中的协议决定)
     *
     * @param url
     * @param extra 携带的额外信息
     * @param listener
     * @return
     */
    public boolean getHttpRequestAsync(final URL url, final Bundle extra, final HttpRequestListener listener, final int retryCount) {
        // Same early checks and listener contract as the async POST method; any query string must
        // already be part of the URL.
        if (url == null || retryCount < 0){
            return false;
        }

        //判断下网络是否可用，不可用的话直接返回
        NetworkInfo netInfo = getNetworkInfo();
        if (netInfo == null){
            if (listener != null){
                listener.onFail(-2, null, extra);
            }
            return false;
        }


        // No body is written, so the request goes out on connect with only the headers set below.
        mExcutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection)
                                .setSSLSocketFactory(mSSLContext.getSocketFactory());
                        ((HttpsURLConnection) connection)
                                .setHostnameVerifier(mHostnameVerifier);
                    }

                    connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept-Encoding", "");
					connection.setUseCaches(false);
					connection.setConnectTimeout(CONNECTION_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);

                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL){
                        Log.e(TAG, "Http request to " + url.getPath() +" error, code=" + responseCode);
                        //重试
                        if (retryCount > 0) {
                            // Retries re-request the identical URL; there is no host switching for
                            // GET.
                            getHttpRequestAsync(url, extra, listener, retryCount -1);
                        } else {
                            if (listener != null) {
                                listener.onFail(responseCode, null, extra);
                            }
                        }
                    } else {
                        // Get the data from the server.
                        String message = handleInputStream(connection.getInputStream());

                        if (listener != null){
                            listener.onSuccess(responseCode, message, extra);
                        }
                    }

                } catch (IOException e) {
                    // Reported as -1 with the exception, without retry and without printing the
                    // stack trace.
                    if (listener != null) {
                        listener.onFail(-1, e, extra);
                    }
                }finally {
                    if (connection != null){
                        connection.disconnect();
                    }
                }
            }
        });

        return true;
    }

    /**
     * 同步GET请求(http还是https由URL中的协议决定)
     * @param url
     * @param extra
     * @param retryCount
     * @return
     */
    public Response getHttpRequestSync(URL url, Bundle extra, int retryCount){
        // Blocking GET counterpart of postHttpRequestSync, with the same null, retry and -2
        // conventions.
        if (url == null || retryCount < 0){
            return null;
        }

        //判断下网络是否可用，不可用的话直接返回
        NetworkInfo netInfo = getNetworkInfo();
        if (netInfo == null){
            return null;
        }


        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection)
                        .setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) connection)
                        .setHostnameVerifier(mHostnameVerifier);
            }

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL){
                Log.e(TAG, "Http request to " + url.getPath() +" error, code=" + responseCode);
                //重试
                if (retryCount > 0) {
                    // Each failed status costs one recursive call, so retryCount n gives at most n
                    // + 1 attempts.
                    return getHttpRequestSync(url, extra, retryCount - 1);
                } else {
                    return new Response(responseCode, null, extra, null);
                }
            } else {
                // Get the data from the server.
                String message = handleInputStream(connection.getInputStream());

                return new Response(responseCode, message, extra, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The caller's extra is dropped on an I/O failure, as in postHttpRequestSync.
            return new Response(-2, null, null, e);
        }finally {
            if (connection != null){
                connection.disconnect();
            }
        }
    }


    /**
     * Result of a synchronous request: a status code or -2, the body only on success, the caller's
     * extra except on I/O failure, and the exception only for -2.
     */
    public static final class Response {
        private int responseCode;
        private String responseMsg;
        private Bundle extra;
        private Exception exception;

        public Response(int responseCode, String responseMsg, Bundle extra, Exception exception){
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
            this.extra = extra;
            this.exception = exception;
        }

        /**
         * Uses the same 200-or-206 rule the request methods use to choose between success and
         * retry.
         */
        public boolean isSuccess(){
            return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL;
        }


        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }

        public void setResponseMsg(String responseMsg) {
            this.responseMsg = responseMsg;
        }

        public Bundle getExtra() {
            return extra;
        }

        public void setExtra(Bundle extra) {
            this.extra = extra;
        }


        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * onFail codes are -2 when no active network was found, -1 for an I/O error or malformed URL
     * (with the exception set), and otherwise the HTTP status once retries are used up.
     */
    public interface HttpRequestListener{
        void onSuccess(int responseCode, String msg, Bundle extra);
        void onFail(int errorCode, Exception exception, Bundle extra);
    }


    /**
     * Builds the URL from its parts and posts the map as a URL-encoded body with no retries and no
     * compression; a port of -1 makes URL use the protocol's default port.
     */
    public boolean postHttpRequestAsync(String protocol, String host, int port, String file,
                                        Map<String, String> data, Bundle extra,
                                        HttpRequestListener listener){
        if (TextUtils.isEmpty(protocol)
                || TextUtils.isEmpty(host)
                || TextUtils.isEmpty(file)){
            return false;
        }

        boolean ret = false;
        try {
			URL url = new URL(protocol, host, port, file);
			// A null map gives a null body, which is written as an empty one.
			ret = postHttpRequestAsync(url, buildRequestParams(data), extra, listener, 0, false);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (listener != null){
                listener.onFail(-1, e, extra);
            }
        }
        return ret;
    }

    /**
     * Same as the overload above but passes retryCount through, so failed statuses can be retried
     * with host switching.
     */
    public boolean postHttpRequestAsync(String protocol, String host, int port, String file,
                                        Map<String, String> data, Bundle extra, int retryCount,
                                        HttpRequestListener listener){
        if (TextUtils.isEmpty(protocol)
                || TextUtils.isEmpty(host)
                || TextUtils.isEmpty(file)
                || retryCount < 0){
            return false;
        }

        boolean ret = false;
        try {
            URL url = new URL(protocol, host, port, file);
            ret = postHttpRequestAsync(url, buildRequestParams(data), extra, listener, retryCount, false);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (listener != null){
                listener.onFail(-1, e, extra);
            }
        }
        return ret;
    }


    /**
     * Sends the map as a query string on a GET with no retries, reporting a bad URL through onFail
     * with -1.
     */
    public boolean getHttpRequestAsync(String protocol, String host, int port, String file,
                                       Map<String, String> data, Bundle extra,
                                       HttpRequestListener listener){
        if (TextUtils.isEmpty(protocol)
                || TextUtils.isEmpty(host)
                || TextUtils.isEmpty(file)){
            return false;
        }

        boolean ret = false;
        try {
            String params = buildRequestParams(data);
            String targetFile;
            // An empty or null map leaves the path unchanged instead of ending it with a bare "?".
            if (TextUtils.isEmpty(params)){
                targetFile = file;
            } else {
                targetFile = file + "?" + params;
            }

            URL url = new URL(protocol, host, port, targetFile);
            ret = getHttpRequestAsync(url, extra, listener, 0);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (listener != null){
                listener.onFail(-1, e, extra);
            }
        }
        return ret;
    }


	/**
	 * Must run before any request; it can run again after onDestroy to rebuild the pool.
	 */
	public void onCreate() {
		try {
			mHostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// The platform's normal check is tried first, so ordinary hosts are verified
					// as usual.
					HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
					if (defaultVerifier.verify(hostname, session)) {
						return true;
					}
					//复关IP按主地址校验证书
					String finalHost = UniSDK.getInstance().getProxy().getFinalHost();
					String retryHost = UniSDK.getInstance().getProxy().getRetryHost();
					// Accepts the retry host only when both proxy hosts are set and the presented
					// certificate would pass for the final host, so requests sent to the retry
					// host use the final host's certificate.
					return !TextUtils.isEmpty(finalHost)
							&& !TextUtils.isEmpty(retryHost)
							&& retryHost.equals(hostname)
							&& defaultVerifier.verify(finalHost, session);
				}
			};

			// 使用系统默认的证书校验
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform defaults, so server
			// certificates are checked against the system trust store.
			sslContext.init(null, null, new SecureRandom());
			mSSLContext = sslContext;
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		if (mExcutor == null || mExcutor.isShutdown()) {
			// Core 2 threads, at most 6, and extra idle threads end after 60 seconds. Each task is
			// handed straight to a thread, so a seventh concurrent request goes to
			// LocalRejectedExecutionHandler. After onDestroy a new pool and, when needed, a new
			// backup thread replace the ones that were shut down.
			mExcutor = new ThreadPoolExecutor(2, 6, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
					new LocalRejectedExecutionHandler());
			// The old backup thread is not reused with a new pool; the rejection handler creates
			// and starts a new one when needed.
			mBackupHandlerThread = null;
			mBackupHandler = null;
		}
		// Cleared last so the rejection handler accepts overflow tasks again once the new pool
		// exists.
		bDestroyed = false;
	}

	public void onDestroy() {
		// Set before shutdown so tasks rejected by the closing pool are dropped, not posted to the
		// backup thread.
		bDestroyed = true;
		if (mExcutor != null){
            // Running requests finish and deliver their callbacks; new submissions are rejected
            // and dropped.
            mExcutor.shutdown();
        }
		if (mBackupHandlerThread != null){
            // Quitting the looper discards tasks still waiting on the backup thread, so their
            // listeners are never called.
            mBackupHandlerThread.quit();
        }
	}
}
