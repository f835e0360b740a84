/*
 * Performs one HTTP request per call from JavaScript by deriving a fresh OkHttp client from a
 * shared base client and shaping it with the caller's DNS, proxy, certificate, timeout and
 * redirect options. It then sends the request asynchronously. A successful exchange resolves the
 * Promise with the status, the final URL, the response and request headers as name and value
 * pairs, and a blob descriptor for the body stored in React Native's blob module. Transport
 * failures, unsupported methods and body read errors reject the Promise instead. A blocking
 * synchronous method turns such a descriptor back into a UTF-8 string.
 */
package syrovan.reactnative.http;

import android.annotation.SuppressLint;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.dnsoverhttps.DnsOverHttps;

public class ReactNativeHttpModule extends ReactNativeHttpSpec {

    public static final String NAME = "ReactNativeHttp";
    /**
     * Kept so the blob module can be looked up when converting between bytes and blob descriptors.
     */
    private ReactApplicationContext reactContext;
    /**
     * Base for each per-request client and also the client that DNS over HTTPS lookups go through.
     * Clients made with newBuilder share its connection pool and dispatcher, so it is built once
     * per module instance.
     */
    private OkHttpClient bootstrapClient;

    ReactNativeHttpModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        bootstrapClient = new OkHttpClient.Builder().build();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    @ReactMethod
    public void request(String method, String url, ReadableMap headers, String body, double connectTimeout, double writeTimeout, double readTimeout, boolean followRedirects, String customIp, String dohHost, String bootstrapIp, ReadableMap proxy, boolean trustAllCertificates, Promise promise) {
        // Starting from a copy of the base builder keeps per-request settings below from changing
        // the shared client.
        OkHttpClient.Builder builder = bootstrapClient.newBuilder();

        Request.Builder requestBuilder = new Request.Builder().url(url);
        // A Content-Type header, if present, also sets the body's media type; without one the body
        // is created with a null media type.
        String contentType = headers.hasKey("Content-Type") ? headers.getString("Content-Type") : null;
        MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
        switch (method) {
            case "GET":
                requestBuilder.get();
                break;
            case "PUT":
                requestBuilder.put(RequestBody.create(mediaType, body));
                break;
            case "POST":
                requestBuilder.post(RequestBody.create(mediaType, body));
                break;
            case "DELETE":
                // DELETE may carry a body; with a null body a bodiless DELETE is sent.
                if (body != null) {
                    requestBuilder.delete(RequestBody.create(mediaType, body));
                } else {
                    requestBuilder.delete();
                }
                break;
            case "HEAD":
                requestBuilder.head();
                break;
            case "PATCH":
                requestBuilder.patch(RequestBody.create(mediaType, body));
                break;
            // The match is case-sensitive, so any other string, including lowercase "get", rejects
            // here and returns before a client is built, and the Promise is settled only once.
            default:
                promise.reject(
                        "error",
                        "Unsupported method " + method
                );
                return;
        }

        // Only string-valued headers are copied; numbers, booleans, maps and other types are
        // dropped without notice. addHeader keeps duplicate names rather than replacing them.
        ReadableMapKeySetIterator iterator = headers.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = headers.getType(key);
            switch (type) {
                case String:
                    requestBuilder.addHeader(key, headers.getString(key));
                    break;
                default:
                    break;
            }
        }
        // A custom IP takes precedence over DNS over HTTPS: every hostname the client looks up,
        // including hosts reached after redirects, resolves to that one address.
        if (customIp != null) {
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    return Arrays.asList(InetAddress.getByName(customIp));
                }
            });
        } else if (dohHost != null) {
            try {
                DnsOverHttps.Builder dohBuilder = new DnsOverHttps.Builder();
                dohBuilder.client(bootstrapClient);
                dohBuilder.url(HttpUrl.get("https://" + dohHost + "/dns-query"));
                if (bootstrapIp != null) {
                    dohBuilder.bootstrapDnsHosts(InetAddress.getByName(bootstrapIp));
                }
                DnsOverHttps dns = dohBuilder.build();
                builder.dns(dns);
            }
            catch (Exception e) {
                // If building the resolver fails, the error is only logged and the request
                // continues with the client's default DNS.
                Log.v("Kvell", e.getMessage());
            }
        }
        // Reads type, host and port from the map. Type "http" gives an HTTP proxy, and any other
        // type value gives a SOCKS proxy.
        if (proxy != null) {
            String type = proxy.getString("type");
            String host = proxy.getString("host");
            int port = proxy.getInt("port");
            if (type.equals("http")) {
                SocketAddress socketAddress = new InetSocketAddress(host, port);
                builder.proxy(new Proxy(Proxy.Type.HTTP, socketAddress));
                String username = proxy.getString("username");
                String password = proxy.getString("password");
                // Credentials are used only when both username and password are non-empty. OkHttp
                // calls this authenticator when the proxy challenges, and it retries the request
                // with a Basic Proxy-Authorization header.
                if (username != null && !username.equals("") && password != null && !password.equals("")) {
                    builder.proxyAuthenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            String credential = Credentials.basic(username, password);
                            return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                        }
                    });
                }
            } else {
                // No authenticator is set on this branch, so the username and password are not
                // read for SOCKS proxies.
                SocketAddress socketAddress = new InetSocketAddress(host, port);
                builder.proxy(new Proxy(Proxy.Type.SOCKS, socketAddress));
            }
        }
        // When enabled, the trust manager below accepts any server chain and the hostname verifier
        // accepts any host, so the TLS handshake completes without certificate or name checks. If
        // this setup throws, the client keeps its default TLS settings.
        if (trustAllCertificates) {
            try {
                final X509TrustManager x509TrustManager = new X509TrustManager() {
                    @SuppressLint("TrustAllX509TrustManager")
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] cert, String s) throws CertificateException {
                    }

                    @SuppressLint("TrustAllX509TrustManager")
                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] cert, String s) throws CertificateException {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return true;
                    }
                });
            } catch (Exception e) {
            }
        }

        // All three timeouts follow the same unit rule: below 1000 the value is read as seconds,
        // 1000 or more as milliseconds, and zero or negative leaves OkHttp's default. For example,
        // 30 gives 30 seconds, 5000 gives 5000 ms, and 999.9 truncates to 999 seconds.
        if (connectTimeout > 0) {
            int timeoutInt = (int) connectTimeout;
            if (timeoutInt < 1000) {
                builder.connectTimeout(timeoutInt, TimeUnit.SECONDS);
            } else {
                builder.connectTimeout(timeoutInt, TimeUnit.MILLISECONDS);
            }
        }
        if (writeTimeout > 0) {
            int timeoutInt = (int) writeTimeout;
            if (timeoutInt < 1000) {
                builder.writeTimeout(timeoutInt, TimeUnit.SECONDS);
            } else {
                builder.writeTimeout(timeoutInt, TimeUnit.MILLISECONDS);
            }
        }
        if (readTimeout > 0) {
            int timeoutInt = (int) readTimeout;
            if (timeoutInt < 1000) {
                builder.readTimeout(timeoutInt, TimeUnit.SECONDS);
            } else {
                builder.readTimeout(timeoutInt, TimeUnit.MILLISECONDS);
            }
        }

        // OkHttp follows redirects by default, so only the false case needs setting.
        if (!followRedirects) {
            builder.followRedirects(false);
        }

        // The built client serves this single call only.
        OkHttpClient client = builder.build();
        Call call = client.newCall(requestBuilder.build());
        // enqueue runs the call on the dispatcher's threads, so the callbacks below settle the
        // Promise off the JavaScript thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection, DNS, TLS and timeout errors land here; HTTP error statuses such as
                // 404 do not, and they resolve normally with their code.
                promise.reject(
                        "error",
                        e.getMessage()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WritableMap resolveMap = Arguments.createMap();
                resolveMap.putInt("status", response.code());
                // Taken from the request attached to the response, so after followed redirects it
                // is the last URL rather than the one passed in.
                resolveMap.putString("responseURL", response.request().url().toString());

                // An array of two-string arrays is used instead of a map, so repeated names such
                // as Set-Cookie keep every value in order.
                WritableArray responseHeaderList = Arguments.createArray();
                Headers responseHeaders = response.headers();
                for (int i = 0; i < responseHeaders.size(); i++) {
                    WritableArray keyValueList = Arguments.createArray();
                    keyValueList.pushString(responseHeaders.name(i));
                    keyValueList.pushString(responseHeaders.value(i));
                    responseHeaderList.pushArray(keyValueList);
                }
                resolveMap.putArray("responseHeaders", responseHeaderList);

                WritableArray requestHeaderList = Arguments.createArray();
                // Built the same way from the request attached to the response, so the caller sees
                // the headers of the request that produced this response.
                Headers requestHeaders = response.request().headers();
                for (int i = 0; i < requestHeaders.size(); i++) {
                    WritableArray keyValueList = Arguments.createArray();
                    keyValueList.pushString(requestHeaders.name(i));
                    keyValueList.pushString(requestHeaders.value(i));
                    requestHeaderList.pushArray(keyValueList);
                }
                resolveMap.putArray("requestHeaders", requestHeaderList);

                // HEAD responses carry no body, so an empty descriptor with size 0 is returned
                // without reading one.
                if (method.equals("HEAD")) {
                    resolveMap.putMap("responseBlobData", convertBytesToBlobData(new byte[0]));
                } else {
                    try {
                        // The whole body is read into memory before it is stored. A read failure
                        // goes to onFailure, and the early return stops the Promise from also
                        // being resolved.
                        resolveMap.putMap("responseBlobData", convertBytesToBlobData(response.body().bytes()));
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                }
                promise.resolve(resolveMap);
            }
        });
    }

    /**
     * Runs synchronously on the JavaScript thread. It returns null when there is no descriptor or
     * context, and otherwise decodes the referenced bytes as UTF-8 regardless of the response's
     * charset.
     */
    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String convertBlobDataToString(ReadableMap blobData) {
        byte[] bytes = convertBlobDataToBytes(blobData);
        if (bytes == null) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Stores the bytes in the blob module and describes them as the whole blob: offset 0, size
     * equal to the byte count, a generic binary type, and the current time in ms as lastModified.
     * For example, a 1024-byte body yields size 1024.
     */
    private WritableMap convertBytesToBlobData(byte[] bytes) {
        BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
        WritableMap resolveBlobData = Arguments.createMap();
        resolveBlobData.putString("blobId", blobModule.store(bytes));
        resolveBlobData.putInt("offset", 0);
        resolveBlobData.putInt("size", bytes.length);
        resolveBlobData.putString("type", "application/octet-stream");
        resolveBlobData.putDouble("lastModified", System.currentTimeMillis());
        return resolveBlobData;
    }

    /**
     * Reverses a descriptor: the blob module returns size bytes starting at offset within the blob
     * with the given id. It returns null when the context or descriptor is missing.
     */
    private byte[] convertBlobDataToBytes(ReadableMap blobData) {
        if (reactContext == null || blobData == null) {
            return null;
        }

        BlobModule blobModule = reactContext.getNativeModule(BlobModule.class);
        return blobModule.resolve(blobData.getString("blobId"), blobData.getInt("offset"), blobData.getInt("size"));
    }
}
