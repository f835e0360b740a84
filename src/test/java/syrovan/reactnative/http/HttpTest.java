/*
 * Drives the HTTP module's request method against a local MockWebServer, checking both what
 * reached the server and what the module resolved or rejected. Each test sets the option fields,
 * calls request through the helpers, then reads the server's recorded requests in arrival order.
 * Responses must be enqueued before the call they answer, since the server hands them out first
 * in, first out.
 */
package syrovan.reactnative.http;

import static org.junit.Assert.*;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import expo.d.tangrenjie.TestApp;
import expo.d.tangrenjie.TestApp.RecordingPromise;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
  /**
   * As a JUnit rule the server starts before each test and shuts down after it, so queued
   * responses and request counts never carry over between tests.
   */
  @Rule
  public final MockWebServer server = new MockWebServer();
  private ReactNativeHttpModule http;

  @Before
  public void start() {
    TestApp.start();
    // The module is looked up in the React context after TestApp.start, so start must run first.
    http = TestApp.context().getNativeModule(ReactNativeHttpModule.class);
  }

  /**
   * JUnit builds a fresh instance per test method, so these options start at their defaults in
   * every test, and a change made mid-test applies to every later request in that test.
   */
  private double readTimeout;
  private boolean followRedirects = true, trustAll;
  private String customIp, dohHost, contentTypeKey = "Content-Type";
  private WritableMap proxy;

  /**
   * Every request carries these three headers; X-Number is put as an int, and the first test
   * expects it not to reach the server.
   */
  private RecordingPromise request(String method, String url, String body) {
    WritableMap headers = Arguments.createMap();
    headers.putString(contentTypeKey, "text/plain; charset=utf-8");
    headers.putString("X-Test", "yes");
    headers.putInt("X-Number", 1);
    var promise = new RecordingPromise();
    // The timeout, redirect, custom IP, DNS-over-HTTPS, proxy and trustAll options come from the
    // fields, so tests vary them by assignment.
    http.request(method, url, headers, body, 0, 0, readTimeout, followRedirects, customIp, dohHost, null, proxy,
        trustAll, promise);
    return promise;
  }

  private RecordingPromise get(String url) throws Exception {
    return request("GET", url, null).await(5);
  }

  private String url(String path) {
    return server.url(path).toString();
  }

  private String body(RecordingPromise promise) {
    // The resolved map holds the body under responseBlobData, which the module's own converter
    // turns back into text.
    return http.convertBlobDataToString(((ReadableMap) promise.value).getMap("responseBlobData"));
  }

  /**
   * Binds an ephemeral port and closes the socket on return, leaving a port number with nothing
   * listening.
   */
  private static int closedPort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test
  public void requestsWithEachMethod() throws Exception {
    server.enqueue(new MockResponse().setBody("hello").addHeader("X-Reply", "1"));
    var got = get(url("/get"));
    var request = server.takeRequest();
    assertEquals("yes", request.getHeader("X-Test"));
    assertNull(request.getHeader("X-Number"));
    var response = (ReadableMap) got.value;
    assertEquals(200, response.getInt("status"));
    assertEquals(url("/get"), response.getString("responseURL"));
    // Index 1 is X-Reply because the mock response already lists Content-Length at index 0.
    var header = response.getArray("responseHeaders").getArray(1);
    assertEquals("X-Reply: 1", header.getString(0) + ": " + header.getString(1));
    // Request headers are reported in the order they were put: Content-Type, then X-Test.
    assertEquals("X-Test", response.getArray("requestHeaders").getArray(1).getString(0));
    assertEquals("hello", body(got));

    // Each body-carrying method must send the UTF-8 text, ä included, unchanged and with the
    // caller's Content-Type.
    for (String method : new String[] {"POST", "PUT", "PATCH"}) {
      server.enqueue(new MockResponse());
      request(method, url("/"), "d\u00e4ta").await(5);
      request = server.takeRequest();
      assertEquals(method, request.getMethod());
      assertEquals("d\u00e4ta", request.getBody().readUtf8());
      assertEquals("text/plain; charset=utf-8", request.getHeader("Content-Type"));
    }
    // A lowercase content-type key must still reach the server as the caller's Content-Type value.
    contentTypeKey = "content-type";
    server.enqueue(new MockResponse());
    request("POST", url("/"), "x").await(5);
    assertEquals("text/plain; charset=utf-8", server.takeRequest().getHeader("Content-Type"));
    server.enqueue(new MockResponse());
    request("DELETE", url("/"), null).await(5);
    assertEquals(0, server.takeRequest().getBodySize());
    server.enqueue(new MockResponse().addHeader("Content-Length", "5"));
    // A HEAD reply has no body even when it announces Content-Length 5, so the converted body is
    // empty.
    assertEquals("", body(request("HEAD", url("/"), null).await(5)));

    // A connection dropped mid-body must reject rather than resolve with a partial body.
    server.enqueue(new MockResponse().setBody("cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
    assertNotNull(get(url("/")).rejection);
    assertEquals("Unsupported method TRACE", request("TRACE", url("/"), null).rejection);
    int port = closedPort();
    // The failure message for a refused connection must name the port that was tried.
    assertTrue(get("http://127.0.0.1:" + port + "/").rejection.contains(String.valueOf(port)));
    assertNull(http.convertBlobDataToString(null));
  }

  @Test
  public void followsRedirectsOnlyWhenAsked() throws Exception {
    // With redirects on, the 302 to /next is followed and responseURL reports the final URL, not
    // the one requested.
    server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/next"));
    server.enqueue(new MockResponse().setBody("landed"));
    var followed = get(url("/"));
    assertEquals(url("/next"), ((ReadableMap) followed.value).getString("responseURL"));
    assertEquals("landed", body(followed));

    server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/next"));
    followRedirects = false;
    // With redirects off the 302 itself is resolved; nothing is queued for /next.
    assertEquals(302, ((ReadableMap) get(url("/")).value).getInt("status"));
  }

  @Test
  public void readTimeoutIsInSecondsBelow1000() throws Exception {
    // A value of 1 must mean seconds: a 1-second limit outlasts the 300 ms header delay, so the
    // request succeeds.
    server.enqueue(new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS));
    readTimeout = 1;
    assertNull(get(url("/")).rejection);
    server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
    // A value of 1000 must mean milliseconds: that 1-second limit is shorter than the 2-second
    // delay, so the request fails.
    readTimeout = 1000;
    assertNotNull(get(url("/")).rejection);
  }

  @Test
  public void looksUpNamesByCustomIpOrDnsOverHttps() throws Exception {
    server.enqueue(new MockResponse().setBody("found"));
    String url = "http://app.example.com:" + server.getPort() + "/";
    // The custom IP sends the made-up host name to the local server, while the Host header keeps
    // the name and port from the URL.
    customIp = "127.0.0.1";
    assertEquals("found", body(get(url)));
    assertEquals("app.example.com:" + server.getPort(), server.takeRequest().getHeader("Host"));

    // A bare socket plays the DNS-over-HTTPS server: it accepts the lookup connection and closes
    // it at once, so resolution fails.
    try (ServerSocket doh = new ServerSocket(0)) {
      customIp = null;
      dohHost = "127.0.0.1:" + doh.getLocalPort();
      // The request starts before accept so there is a connection to take; accept waits at most
      // 5000 ms.
      var promise = request("GET", url, null);
      doh.setSoTimeout(5000);
      doh.accept().close();
      doh.close();
      assertNotNull(promise.await(5).rejection);
    }
    // Only the custom-IP request reached the mock server; the failed lookup never connected to it.
    assertEquals(1, server.getRequestCount());
  }

  @Test
  public void goesThroughProxies() throws Exception {
    // The mock server is the proxy itself: the 407 makes the client retry with credentials, and
    // the second response answers that retry.
    server.enqueue(new MockResponse().setResponseCode(407));
    server.enqueue(new MockResponse().setBody("proxied"));
    proxy = Arguments.createMap();
    proxy.putString("type", "http");
    proxy.putString("host", "127.0.0.1");
    proxy.putInt("port", server.getPort());
    proxy.putString("username", "user");
    proxy.putString("password", "secret");
    assertEquals("proxied", body(get("http://app.example.com/page")));
    // The absolute URL in the request line shows the request went through an HTTP proxy.
    assertEquals("GET http://app.example.com/page HTTP/1.1", server.takeRequest().getRequestLine());
    // The retry carries Basic credentials built from the map's username and password.
    assertEquals(Credentials.basic("user", "secret"), server.takeRequest().getHeader("Proxy-Authorization"));

    proxy.putString("type", "socks");
    // A SOCKS proxy on a closed port must reject, and the count staying at 2 shows the queued
    // response was never taken.
    proxy.putInt("port", closedPort());
    server.enqueue(new MockResponse());
    assertNotNull(get(url("/")).rejection);
    assertEquals(2, server.getRequestCount());
  }

  @Test
  public void trustsAllCertificatesOnlyWhenAsked() throws Exception {
    // A freshly generated certificate for localhost that the default certificate check does not
    // accept, so the first request must fail its handshake.
    var certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
    server.enqueue(new MockResponse().setBody("secure"));
    String url = url("/");
    assertNotNull(get(url).rejection);
    trustAll = true;
    assertEquals("secure", body(get(url)));
  }
}
