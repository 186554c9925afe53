package com.obtalia.reloaded.networking;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request and its result. The download succeeds when an HTTP answer arrives, whatever its
 * status code; only a missing answer is a failure.
 */
public class HttpDownload {

    /** Result code when no answer arrived (connection refused, timeout, I/O error). */
    private static final int RESULT_NO_ANSWER = -1;
    /** Result code when the download was terminated (its thread was interrupted). */
    private static final int RESULT_TERMINATED = -2;

    private static final int TIMEOUT_MILLIS = 30000;
    private static final String CHARSET = "UTF-8";

    private final HttpClient client;
    private final HttpDownloadRequest request;
    /** True when the client was created here and must be shut down after use. */
    private final boolean ownClient;

    public HttpDownload(HttpClient client, HttpDownloadRequest request) {
        this.client = client;
        this.request = request;
        this.ownClient = false;
    }

    /**
     * Uses a DefaultHttpClient of its own, closed when the download ends.
     */
    public HttpDownload(HttpDownloadRequest request) {
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(defaultClient.getParams(), TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(defaultClient.getParams(), TIMEOUT_MILLIS);
        this.client = defaultClient;
        this.request = request;
        this.ownClient = true;
    }

    /**
     * Runs the request on the calling thread and returns when the whole answer is read.
     */
    public HttpDownloadResult startSync() {
        if (Thread.currentThread().isInterrupted())
            return new HttpDownloadResult(false, RESULT_TERMINATED, null, null, null);

        HttpRequestBase httpRequest = null;
        try {
            httpRequest = request.build();
            HttpResponse response = client.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            byte[] data = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            if (Thread.currentThread().isInterrupted())
                return new HttpDownloadResult(false, RESULT_TERMINATED, null, null, null);
            return new HttpDownloadResult(true, response.getStatusLine().getStatusCode(), data,
                    charsetOf(entity), response);
        } catch (IOException e) {
            if (httpRequest != null)
                httpRequest.abort();
            return new HttpDownloadResult(false, isTermination(e) ? RESULT_TERMINATED : RESULT_NO_ANSWER,
                    null, null, null);
        } catch (RuntimeException e) {
            // e.g. a link without a host
            if (httpRequest != null)
                httpRequest.abort();
            return new HttpDownloadResult(false, RESULT_NO_ANSWER, null, null, null);
        } finally {
            if (ownClient)
                client.getConnectionManager().shutdown();
        }
    }

    /**
     * An interrupted thread, or an interrupted I/O that is not a timeout, means terminated.
     */
    private static boolean isTermination(IOException e) {
        if (Thread.currentThread().isInterrupted())
            return true;
        return e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)
                && !(e instanceof ConnectTimeoutException);
    }

    private static Charset charsetOf(HttpEntity entity) {
        try {
            ContentType type = entity == null ? null : ContentType.get(entity);
            if (type != null && type.getCharset() != null)
                return type.getCharset();
        } catch (RuntimeException e) {
            // unreadable or unknown charset: fall back to UTF-8
        }
        return Charset.forName(CHARSET);
    }

    /**
     * What to download: a link, a method (1 GET, 2 POST), form parameters and headers. POST
     * parameters go in a UTF-8 form body; for GET they are appended to the link as a query.
     */
    public static class HttpDownloadRequest {

        private static final short METHOD_POST = 2;

        private final String url;
        private final short method;
        private final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        private final List<NameValuePair> headerParams = new ArrayList<NameValuePair>();

        public HttpDownloadRequest(String url, short method) {
            this.url = url;
            this.method = method;
        }

        public void addPostParam(String name, String value) {
            postParams.add(new BasicNameValuePair(name, value));
        }

        public void addHeaderParam(String name, String value) {
            headerParams.add(new BasicNameValuePair(name, value));
        }

        private HttpRequestBase build() throws IOException {
            HttpRequestBase httpRequest;
            if (method == METHOD_POST) {
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(postParams, CHARSET));
                httpRequest = post;
            } else {
                String link = url;
                if (!postParams.isEmpty())
                    link += (link.contains("?") ? "&" : "?") + URLEncodedUtils.format(postParams, CHARSET);
                httpRequest = new HttpGet(link);
            }
            for (NameValuePair header : headerParams)
                httpRequest.addHeader(header.getName(), header.getValue());
            return httpRequest;
        }
    }

    /**
     * The outcome of a download. On success the result code is the HTTP status code; otherwise it
     * is negative: -1 no answer, -2 terminated.
     */
    public static class HttpDownloadResult {

        private final boolean success;
        private final int resultCode;
        private final byte[] data;
        private final Charset charset;
        private final HttpResponse httpResponse;

        private HttpDownloadResult(boolean success, int resultCode, byte[] data, Charset charset,
                                   HttpResponse httpResponse) {
            this.success = success;
            this.resultCode = resultCode;
            this.data = data;
            this.charset = charset;
            this.httpResponse = httpResponse;
        }

        public boolean getSuccess() {
            return success;
        }

        public int getResultCode() {
            return resultCode;
        }

        /** The body as text, or null when no answer arrived. */
        public String getStringData() {
            return data == null ? null : new String(data, charset);
        }

        /** The body as bytes, or null when no answer arrived. */
        public byte[] getData() {
            return data;
        }

        /** The answer (status line, headers); its body is already read. Null when none arrived. */
        public HttpResponse getHttpResponse() {
            return httpResponse;
        }
    }
}
