/*
 * Posts a form-encoded request over HttpsURLConnection and returns the trimmed reply body as a
 * string, or the exception message on failure. getUserBooksForDownload sends user_id and exclude
 * to the books-for-download endpoint. On older Android versions it swaps in the socket factory of
 * an OkHttp client, which getOkHttpClient builds to trust a CA certificate shipped in the app's
 * assets. The open connection lives in the public static field conn, shared by every call.
 */
package com.obdelia.reader.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class WebService {

    public static HttpsURLConnection conn = null;

    private static final int timeout = 15000;
    /**
     * Thirty seconds, used for both the connect and read timeouts of the download-list request.
     */
    private static final int timeoutLong = 30000;

    public static String getUserBooksForDownload(long userId, String strBooksToExclude, Context context) {
        String result = "";

        String enteredURL = Url.URL + Url.GET_USER_BOOKS_FOR_DOWNLOAD;

        StringBuilder stringBuffer = new StringBuilder();
        // Builds the form body user_id=<id>&exclude=<list>; for userId 7 and exclude 3,5 it is
        // user_id=7&exclude=3,5.
        stringBuffer.append("user_id=").append(userId).append("&");
        stringBuffer.append("exclude=").append(strBooksToExclude);
        Timber.d(stringBuffer.toString());

        try {
            URL url = new URL(enteredURL);
            // The cast holds because the base URL uses https; each call overwrites the shared
            // static conn.
            conn = (HttpsURLConnection) url.openConnection();

            // The OkHttp socket factory is used only on Android N and older, only with a non-null
            // context and only when getOkHttpClient succeeds; otherwise the connection keeps the
            // platform default.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (context != null) {
                    OkHttpClient okHttpClient = getOkHttpClient(context);
                    if (okHttpClient != null) {
                        conn.setSSLSocketFactory(okHttpClient.sslSocketFactory());
                    }
                }
            }

            // setDoOutput must be true for getOutputStream to work, which is how the form body is
            // sent.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(timeoutLong);
            conn.setReadTimeout(timeoutLong);
            conn.setRequestMethod("POST");

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(stringBuffer.toString());
            wr.flush();

            // Sends the request and waits for the reply; an HTTP status of 400 or above makes this
            // throw, so control goes to the catch.
            InputStream in = conn.getInputStream();

            wr.close();

            BufferedReader bin = new BufferedReader(new InputStreamReader(in), 4096);
            StringBuilder stringContent = new StringBuilder();
            String buff;
            // readLine drops line breaks, so a multi-line reply is joined into one line with no
            // separator.
            while ((buff = bin.readLine()) != null)
                stringContent.append(buff);
            bin.close();

            result = stringContent.toString();
            result = result.trim();

            // Clears the shared field after success; on failure the catch disconnects but leaves
            // conn set.
            conn.disconnect();
            conn = null;

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            // The caller receives the exception message in place of a body, and getMessage may
            // also return null.
            result = e.getMessage();
            Timber.e("error: %s", result);
            // Disconnecting also releases the writer's and the reader's streams.
            if (conn != null) conn.disconnect();
        }

        return result;
    }

    /**
     * Loads one CA certificate from the app's assets, puts it in an empty in-memory KeyStore, and
     * builds an OkHttp client whose TLS trusts only that store; any failure returns null.
     */
    public static OkHttpClient getOkHttpClient(Context context) {
        Timber.e("getOkHttpClient");

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate ca;

            InputStream caInput = new BufferedInputStream(context.getAssets().open("cert/www-marketingservices-onlinebookclub-org.pem"));
            try {
                ca = cf.generateCertificate(caInput);
                Timber.d(((X509Certificate) ca).getSubjectDN().toString());
            } finally {
                // finally closes the asset stream even when the certificate fails to parse.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs.
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null initialises an empty key store, which must happen before
            // setCertificateEntry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Create an SSLContext that uses our TrustManager.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            @SuppressLint("CustomX509TrustManager") TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) {
                            try {
                                trustManager.checkClientTrusted(chain, authType);
                            }catch (CertificateException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) {
                            try {
                                trustManager.checkServerTrusted(chain, authType);
                            }catch (CertificateException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return trustManager.getAcceptedIssuers();
                        }

                    }
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The context is initialised with the factory's trust managers, so the key store
            // holding the single CA decides trust.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            // Build the client with a SocketFactory from our SSLContext.
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // OkHttp's builder is given both the socket factory and the X509TrustManager taken
            // from the same factory.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



}
