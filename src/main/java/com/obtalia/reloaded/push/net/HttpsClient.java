package com.obtalia.reloaded.push.net;

import android.content.Context;

import com.obtalia.reloaded.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * HTTP client for the push server's https links: it trusts the certificates in the app's trust
 * store (raw/push_truststore, PKCS12), and only those.
 */
public class HttpsClient extends DefaultHttpClient {

    private static final String TRUSTSTORE_TYPE = "PKCS12";
    private static final String TRUSTSTORE_PASSWORD = "truststore";

    private final Context context;

    public HttpsClient(Context context) {
        this.context = context;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", newSslSocketFactory(), 443));
        return new ThreadSafeClientConnManager(getParams(), registry);
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance(TRUSTSTORE_TYPE);
            InputStream in = context.getResources().openRawResource(R.raw.push_truststore);
            try {
                trustStore.load(in, TRUSTSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            return new SSLSocketFactory(trustStore);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Push trust store unusable", e);
        } catch (IOException e) {
            throw new IllegalStateException("Push trust store unreadable", e);
        }
    }
}
