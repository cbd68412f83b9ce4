/*
 * Sends GET or JSON POST requests through one OkHttp client with 10-second connect, read and write
 * timeouts, and returns the body and status code as a two-element array. When the boolean resource
 * self_signed_cert is true, the constructor opens a certificate file from the app assets. Each
 * later HTTPS request then installs that certificate, through installCertificates, as the only
 * trusted one. Headers given to setHeaders stay on the instance and are added to every POST.
 * Network and read failures are swallowed and reach callers as null entries in the result array.
 */
package quatetix.saas.mobileshield.sdk.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import android.content.Context;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;

/**
 * Wrapper for the OkHttpClient.
 */
class HttpClientWrapper {
    /**
     * installCertificates replaces this client's SSL socket factory, and the new factory then
     * applies to every later request made with it.
     */
    private final OkHttpClient client;
    private static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * Kept across calls and applied to each sendPost until replaced.
     */
    private Map<String,String> headers=null;
    /**
     * Opened once in the constructor; stays null when self-signed trust is off or the asset cannot
     * be opened.
     */
    private InputStream certStream;
    private boolean selfSignedEnabled;

    HttpClientWrapper(Context context) {
        try {
            // A missing resource or any other failure leaves self-signed trust off.
            selfSignedEnabled=context.getResources().getBoolean(R.bool.self_signed_cert);
        } catch (Exception e) {
            selfSignedEnabled=false;
        }
        if(selfSignedEnabled){
            // Default asset name, replaced by the sdk_trust_cert_filename string resource when
            // that resource exists.
            String trust="xxx.cer";
            try {
                trust=context.getResources().getString(R.string.sdk_trust_cert_filename);
            } catch (Exception e) {
            }
            try {
                certStream = context.getAssets().open(trust);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        client=new OkHttpClient();
        client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds an empty in-memory KeyStore of the default type and adds each stream as an X.509
     * certificate under the aliases "0", "1" and so on. It then initialises a TLS SSLContext whose
     * trust managers trust only that store, and sets its socket factory on the client. Each stream
     * is closed after it is read. Any exception is printed, and because the socket factory is set
     * last, the client keeps its previous factory.
     */
    private void installCertificates(InputStream... certificates){
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry throws on a KeyStore that
            // was never loaded.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            client.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void setHeaders(Map<String,String> headers){
        this.headers=headers;
    }

    /**
     * Returns null when an HTTPS URL needs the self-signed certificate but none was loaded.
     * Otherwise it returns a two-element array whose entries are filled only for a 2xx reply. For
     * example, a 404 or an IOException from execute gives {null, null}, while a 200 gives {body,
     * "200"}.
     */
    String[] sendGet(String url) throws EOFException {
        Request request = new Request.Builder().url(url).get().build();
        Response response = null;
        String result[]=new String[2];
        // The certificate is installed before every HTTPS call, so the trust setup runs again on
        // each request.
        if(request.isHttps()&&selfSignedEnabled){
            if(certStream!=null){
                installCertificates(certStream);
            }else {
                return null;
            }
        }
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
        }
        if (response != null && response.isSuccessful()) {
            try {
                // If reading the body fails, result[0] stays null while result[1] still gets the
                // code.
                result[0]=response.body().string();
            } catch (IOException e) {
            }
            result[1]=String.valueOf(response.code());
        }
        return result;
    }

    /**
     * Follows the same return rules as sendGet, but posts content as JSON with a UTF-8 charset and
     * adds every stored header.
     */
    String[] sendPost(String url, String content) throws EOFException {
        String result[]=new String[2];
        RequestBody body =RequestBody.create(JSON_MEDIA_TYPE,content);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);
        if(headers!=null&&headers.size()>0){
            for (Map.Entry<String,String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(),entry.getValue());
            }
        }
        Request request =builder.build();
        Response response = null;
        if(request.isHttps()&& selfSignedEnabled){
            if(certStream!=null){
                installCertificates(certStream);
            }else {
                return null;
            }
        }
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
        }

        if (response != null && response.isSuccessful()) {
            try {
                result[0]=response.body().string();
            } catch (IOException e) {
                System.out.println(e.getMessage() );
            }
            result[1]=String.valueOf(response.code());
        }
        return result;
    }

}
