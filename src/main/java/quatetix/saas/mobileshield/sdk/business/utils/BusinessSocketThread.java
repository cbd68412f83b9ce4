/*
 * Runs one request/response exchange with the business server on a background thread and reports
 * the outcome to an Android Handler. The constructor resolves host, port and the TLS switch from
 * AddressConfig, app resources or built-in defaults. Callers then chain setHandler,
 * setResponseClass and setRequest before start(). run calls exchange, which opens a plain or TLS
 * socket through createSocket, writes the request as one line and reads one line back. The reply
 * is checked through SocketResponseForm and, on success, reparsed into the caller's class; each
 * failure path posts a SocketResponseData carrying a message and a code.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import com.google.gson.Gson;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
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

public class BusinessSocketThread extends Thread {

    /**
     * Stays null until setHandler is called, and while it is null postResult drops every outcome
     * without notice.
     */
    private Handler handler = null;
    private final Context context;
    private String host;
    private int port;
    private boolean sslEnabled;
    /**
     * Set through the chained setters, which must be called before start(), because run reads
     * these fields on the new thread.
     */
    private Class responseClass = null;
    private String request = "";

    public BusinessSocketThread(Context context) {
        this.context = context;
        // Without a configured address, fall back to the resource value, then to the built-in default
        String temp = AddressConfig.business_ip;
        if (temp == null) {
            try {
                host = this.context.getResources().getString(R.string.business_ip);
            } catch (Exception ee) {
                host = "203.0.113.10";
            }
        } else {
            host = temp;
        }
        int portTemp = AddressConfig.business_port;
        // A port of zero or below counts as unset, so the resource value is tried next and 14000
        // is used if that fails.
        if (portTemp <= 0) {
            try {
                port = this.context.getResources().getInteger(R.integer.business_port);
            } catch (Exception ee) {
                port = 14000;
            }
        } else {
            port = portTemp;
        }
        // The resource flag selects TLS over a plain socket; if the resource is missing, TLS stays
        // off.
        try {
            sslEnabled = this.context.getResources().getBoolean(R.bool.without_safe_flag);
        } catch (Exception ee) {
            sslEnabled = false;
        }
    }

    /**
     * Returns an unconnected socket, or null if building the TLS context fails for any reason;
     * exchange treats null as a communication failure. In TLS mode the trust managers are built
     * from the BKS keystore in the raw resource, so the server chain must lead to a certificate
     * held there.
     */
    private Socket createSocket() {
        Socket socket = null;
        try {
            if (sslEnabled == false) {
                socket = new Socket();
            } else {
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance("X509");
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(
                        context.getResources()
                                .openRawResource(R.raw.rootrsa),
                        "KEYSTORE_PASSWORD".toCharArray());
                trustManagerFactory.init(keyStore);
                sslContext.init(null, trustManagerFactory.getTrustManagers(),
                        null);
                SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket();
                // 校验服务端证书中的主机名
                SSLParameters sslParameters = sslSocket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParameters);
                socket = sslSocket;
            }
        } catch (Exception e1) {
            socket = null;
        }
        return socket;
    }

    /**
     * Each outcome becomes one Message that the Handler delivers on its own looper thread, where
     * UI code can consume it.
     */
    private void postResult(int what , Object object)
    {
        if(handler != null)
        {
            Message message = new Message();
            message.what = what;
            message.obj = object;
            handler.sendMessage(message);
        }
    }
    /**
     * Performs one line-based round trip: connect with a 20-second timeout, write the request plus
     * a line separator, then read a single line. Returns null if connecting, reading or closing
     * fails, or if the reply is empty; run reports null as a communication error.
     */
    private String exchange() {
        Socket socket = createSocket();
        if (socket == null) {
            return null;
        }
        StringBuilder responseTemp = new StringBuilder("");
        try {
            // Set before connect so that the 20-second limit also bounds the blocking readLine
            // below.
            socket.setSoTimeout(20 * 1000);
        } catch (SocketException e) {
            closeSocket(socket);
            return null;
        }
        BufferedReader br;
        PrintStream ps;
        try {
            socket.connect(new InetSocketAddress(host, port), 20 * 1000);
            br = new BufferedReader(new InputStreamReader(
                    socket.getInputStream()));
            ps = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            closeSocket(socket);
            return null;
        }
        String response;
        // PrintStream swallows IOExceptions, so a failed write, or a failed TLS handshake
        // triggered by this first write, shows up only as a failed or empty read below.
        ps.println(request);
        try {
            response = br.readLine();
        } catch (IOException e) {
            closeSocket(socket);
            return null;
        }
        if (response == null || response.isEmpty()) {
            closeSocket(socket);
            return null;
        }
        responseTemp.append(response);

        try {
            br.close();
        } catch (IOException e) {
            closeSocket(socket);
            return null;
        }
        ps.close();
        try {
            socket.close();
        } catch (IOException e) {
            return null;
        }
        return responseTemp.toString();
    }

    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public BusinessSocketThread setHandler(Handler handler)
    {
        this.handler = handler;
        return this;
    }

    public BusinessSocketThread setResponseClass(Class responseClasst)
    {
        this.responseClass = responseClasst;
        return this ;
    }

    public BusinessSocketThread setRequest(String requestTemp)
    {
        this.request = requestTemp;
        return this;
    }
    @Override
    public void run() {
        super.run();
        // Any exception is caught below and posted as a data error rather than escaping the
        // thread, including a JSON syntax error or a reply without a Data object.
        try {
            String responseTemp = exchange();
            if(TextUtils.isEmpty(responseTemp))
            {
                SocketResponseForm.SocketResponseData socketResponseData = new SocketResponseForm.SocketResponseData();
                socketResponseData.msg = "网络通讯异常";
                socketResponseData.result = "0X00100000";
                // What 100000 marks failure and 100001 marks success; the result code set here
                // differs from the one in the catch, so a receiver can tell a missing reply from
                // one that could not be parsed.
                postResult(100000, socketResponseData );

            }else {
                Gson gson = new Gson();
                SocketResponseForm socketResponseForm = gson.fromJson(responseTemp, SocketResponseForm.class);
                // The reply is parsed twice: first into SocketResponseForm only to read
                // Data.result, then, if that string matches exactly, including case, into the
                // caller's class.
                if("0x00000000".equals(socketResponseForm.Data.result))
                {
                    postResult(100001, gson.fromJson(responseTemp, responseClass));
                }else
                {
                    SocketResponseForm.SocketResponseData socketResponseData = socketResponseForm.Data;
                    postResult(100000, socketResponseData );
                }
            }
        }catch (Exception exce){
            SocketResponseForm.SocketResponseData socketResponseData = new SocketResponseForm.SocketResponseData();
            socketResponseData.msg = "网络数据异常";
            socketResponseData.result = "0X00110000";
            postResult(100000, socketResponseData );
        }
    }
}
