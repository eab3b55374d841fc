/*
 * Checks HttpService.requestMessage against an HttpServer on a free local port whose handler
 * echoes the request method, body and one request header as the response body. One service object
 * makes three requests in turn. The first is a GET with no params, checked with its status and a
 * response header; the second is a form POST carrying an X-Token header. The third is a GET sent
 * after the service has built a request for another host. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package kr.co.cyvotec.naongwscanner;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import kr.co.cyvotec.network.http.HttpRequest;
import kr.co.cyvotec.network.http.HttpService;
import kr.co.cyvotec.network.http.RequestPropertyItem;

import static org.junit.Assert.assertEquals;

/** HttpService.requestMessage against a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Test
    public void getAndFormPost() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is "<method> <body> <header>", echoing Host on the /host path and X-Token
            // elsewhere; a missing header prints as null.
            byte[] out = (ex.getRequestMethod() + " " + body + " " + ex.getRequestHeaders().getFirst(
                    ex.getRequestURI().getPath().equals("/host") ? "Host" : "X-Token"))
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-Answer", "yes");
            // Anything but GET gets 201, so getResponseCode shows the code came from the actual
            // reply.
            ex.sendResponseHeaders("GET".equals(ex.getRequestMethod()) ? 200 : 201, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/svc");
            // Exposes the protected requestUrlHttpGet and gives responseMessage an empty body.
            class Service extends HttpService {
                Service() { super(1); }
                @Override public void responseMessage(String message) { }
                void getFrom(String url) throws Exception { requestUrlHttpGet(url); }
            }
            Service service = new Service();

            // With no params the request is a GET with an empty body and no X-Token, hence two
            // spaces and then null.
            assertEquals("GET  null", service.requestMessage(new HttpRequest(url, null)));
            assertEquals(200, service.getResponseCode());
            assertEquals("yes", header(service.getResponseHeader(), "X-Answer"));

            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", "user1"));
            params.add(new BasicNameValuePair("name", "홍 길동"));
            HttpRequest post = new HttpRequest(url, params);
            post.getRequestPropertyList().add(new RequestPropertyItem("X-Token", "abc"));
            // Params are joined in order with & and form-encoded as UTF-8, with the second value's
            // space and non-ASCII characters percent-encoded.
            assertEquals("POST id=user1&name=%ED%99%8D%20%EA%B8%B8%EB%8F%99 abc", service.requestMessage(post));
            assertEquals(201, service.getResponseCode());

            // the host of a request built earlier for another host is not sent with this one
            service.getFrom("http://old.example/");
            URL host = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/host");
            assertEquals("GET  127.0.0.1:" + server.getAddress().getPort(), service.requestMessage(new HttpRequest(host, null)));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Matches names case-insensitively and returns null when the header is absent.
     */
    private static String header(Header[] headers, String name) {
        for (Header h : headers)
            if (h.getName().equalsIgnoreCase(name)) return h.getValue();
        return null;
    }
}
