/*
 * Sends one line of request text over a plain or TLS socket to a business server and turns the
 * one-line JSON reply into an object of a type the caller picks. The constructor resolves host,
 * port and the TLS choice once: it uses AddressConfig values when they are set, otherwise
 * application resources, otherwise built-in defaults. Callers chain setRequestData and
 * setResponseType, then call fetch. fetch calls sendRequest, which calls createSocket. Every
 * failure reaches the caller as a SyncMobileShieldException that carries a result code.
 */
package quatetix.saas.mobileshield.sdk.business.sync.util;

import com.google.gson.Gson;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

/**
 *          Socket请求辅助类
 */

public class BusinessSocketClient {
    /**
     * Used to read the host, port, TLS flag and trust store from application resources.
     */
    private final Context context;
    private String businessHost;
    private int businessPort;
    private Class responseType = null;
    private String requestData = "";
    private boolean useSsl;

    public BusinessSocketClient(Context context) {
        this.context = context;
        // A null AddressConfig.business_ip means it is unset, so the resource value is tried and
        // the built-in default is kept only if that lookup throws.
        if (AddressConfig.business_ip == null) {
            this.businessHost = "203.0.113.10";
            try {
                this.businessHost = context.getResources().getString(R.string.business_ip);
            } catch (Exception e) {

            }
        } else {
            this.businessHost = AddressConfig.business_ip;
        }
        // A port of zero or less counts as unset; for example -1 falls back to the resource value,
        // and to 14000 if the resource is missing.
        if (AddressConfig.business_port <= 0) {
            this.businessPort = 14000;
            try {
                this.businessPort = context.getResources().getInteger(R.integer.business_port);
            } catch (Exception e) {

            }
        } else {
            this.businessPort = AddressConfig.business_port;
        }
        try {
            // If this resource is missing, the client uses a plain, unencrypted socket.
            this.useSsl = context.getResources().getBoolean(R.bool.without_safe_flag);
        } catch (Exception e) {
            useSsl = false;
        }
    }

    /**
     * Returns a connected socket, or null on any failure, so callers must check for null instead
     * of catching exceptions.
     */
    private Socket createSocket() {
        Socket socket = null;
        if (useSsl) {
            try {
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                // Only certificates in this BKS store from the raw resource are trusted. No key
                // managers are passed, so the client presents no certificate of its own.
                KeyStore store = KeyStore.getInstance("BKS");
                InputStream in = this.context.getResources().openRawResource(R.raw.rootrsa);
                store.load(in, "KEYSTORE_PASSWORD".toCharArray());
                factory.init(store);
                context.init(null, factory.getTrustManagers(), null);
                SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(this.businessHost, this.businessPort);
                // 校验服务端证书中的主机名
                SSLParameters sslParameters = sslSocket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParameters);
                socket = sslSocket;
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                socket = new Socket(this.businessHost, this.businessPort);
            } catch (Exception e) {
                return null;
            }
        }

        return socket;
    }

    /**
     * The exchange is line-delimited: one request line is written and exactly one reply line is
     * read. Any further reply text is ignored. Returns null on any I/O failure or an empty reply.
     */
    private String sendRequest() {

        Socket cSocket = createSocket();
        if (cSocket == null) {
            return null;
        }
        BufferedReader br = null;
        PrintStream out = null;
        StringBuilder sb = new StringBuilder("");
        String s = null;
        try {
            // Sets a 20000 ms read timeout. A slower reply makes readLine throw a timeout, which
            // is an IOException, so the method returns null.
            cSocket.setSoTimeout(1000 * 20);
        } catch (SocketException e1) {
            return null;
        }
        try {
            br = new BufferedReader(new InputStreamReader(cSocket.getInputStream()));
            out = new PrintStream(cSocket.getOutputStream());
        } catch (IOException e) {
            return null;
        }
        // println adds a line terminator, which marks the end of the request for the server.
        out.println(requestData);
        try {
            s = br.readLine();
        } catch (IOException e) {
            return null;
        }
        if (s == null || s.isEmpty()) {
            return null;
        }
        sb.append(s);
        try {
            br.close();
        } catch (IOException e) {
            return null;
        }
        out.close();
        try {
            cSocket.close();
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }

    /**
     * Parses the reply twice: first into SocketResponseForm to check its status, then into the
     * caller's responseType. A null or empty reply gives code 0X00100000. Any other non-sync
     * exception, such as malformed JSON, gives code 0X00110000 with the cause attached.
     */
    public Object fetch() throws SyncMobileShieldException {
        try {
            String responseData = sendRequest();
            if (TextUtils.isEmpty(responseData)) {
                //组装AS错误信息
                SocketResponseForm.SocketResponseData socketResponseData = new SocketResponseForm.SocketResponseData();
                socketResponseData.msg = "网络通讯异常";
                socketResponseData.result = "0X00100000";
                throw new SyncMobileShieldException(socketResponseData.result, socketResponseData.msg);
            }
            Gson parser = new Gson();
            SocketResponseForm socketResponseForm = parser.fromJson(responseData, SocketResponseForm.class);
            // Success is an exact string match on "0x00000000". Any other result is thrown with
            // the server's own code and msg.
            if (!("0x00000000".equals(socketResponseForm.Data.result))) {//判断AS端返回的信息
                throw new SyncMobileShieldException(socketResponseForm.Data.result, socketResponseForm.Data.msg);
            }
            return parser.fromJson(responseData, this.responseType);
        } catch (Exception e) {
            // Rethrows as-is so network and server errors keep their own codes instead of being
            // rewrapped as data errors.
            if (e instanceof SyncMobileShieldException) {
                throw e;
            }
            //组装AS错误信息
            SocketResponseForm.SocketResponseData socketResponseData = new SocketResponseForm.SocketResponseData();
            socketResponseData.msg = "网络数据异常";
            socketResponseData.result = "0X00110000";
            throw new SyncMobileShieldException(socketResponseData.result, socketResponseData.msg, e);
        }
    }

    /**
     * Both setters return this for chaining and must be called before fetch.
     */
    public BusinessSocketClient setResponseType(Class responseType) {
        this.responseType = responseType;
        return this;
    }

    public BusinessSocketClient setRequestData(String request) {
        this.requestData = request;
        return this;
    }
}
