/*
 * Builds an Apache HttpClient whose pooled connection manager sends http through the stock plain
 * socket factory and https through a nested factory that adds TLS from the default SSLContext.
 * getHttpClient registers both schemes, so httpType does not change the client it builds. For
 * https the pool calls connectSocket, which opens the TCP connection and passes it to
 * createLayeredSocket. That method turns on HTTPS host name checking and finishes the handshake
 * before the socket is handed back.
 */
package com.cyvotec.framework.net;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class NASSLFactory {

    // httpType : "http" / "https" (또는 "http://" / "https://"). 만든 클라이언트는 두 프로토콜을 모두 처리한다.
    // Android 에 들어 있는 예전 org.apache.http.conn.ssl 클래스와 부딪히지 않도록
    // https 는 시스템 기본 SSLContext(인증서 검증, 호스트 이름 검증)로 직접 연결한다.
    public static HttpClient getHttpClient(String httpType) {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory())
                .build();
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .build();
    }

    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // A null sock from the caller is replaced by a new unconnected socket, so bind and
            // connect always work on a real socket.
            Socket socket = sock != null ? sock : createSocket(context);
            if (localAddress != null) {
                socket.bind(localAddress);
            }
            socket.connect(remoteAddress, connectTimeout);
            // The requested host name, not the resolved address, is passed on so the endpoint
            // check set in createLayeredSocket compares the certificate with the name the caller
            // asked for.
            return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket sslSocket;
            try {
                // autoClose true means closing the SSL socket also closes the wrapped plain
                // socket.
                sslSocket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(socket, target, port, true);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            SSLParameters params = sslSocket.getSSLParameters();
            // Without an endpoint identification algorithm, SSLSocket checks only the certificate
            // chain and not whether the certificate belongs to target.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
            // Handshaking here makes certificate or name failures surface as an IOException from
            // connect, before any request bytes are written.
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
