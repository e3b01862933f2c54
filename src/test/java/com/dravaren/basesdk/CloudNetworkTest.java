/*
 * Checks three network behaviours of the SDK against StubServer. First, a client built by
 * VTUrlManager moves past hosts that fail to resolve and keeps the one that works. Second,
 * BaseObserver sends a code-0 reply to onSuccess and other codes to onFailure, and maps each local
 * exception type to its own code. Third, licence checks made through initialize and getLicense are
 * refused and leave no login behind. The host test rewrites the vt.hostFormat system property and
 * UrlGenerator's static index, and puts the property back afterwards.
 */
package com.dravaren.basesdk;

import static com.dravaren.basesdk.RecognitionTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.NetworkErrorException;

import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.api.QRCodeAuthCallback;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import stubserver.StubServer;

/** Host switching, BaseObserver's codes and the refused licence checks. */
@RunWith(RobolectricTestRunner.class)
public class CloudNetworkTest {

    @Test
    public void unknownHostMovesToTheNextHost() throws Exception {
        StubServer server = StubServer.startShared();
        String stubFormat = System.getProperty("vt.hostFormat");
        // Only the port is taken from the stub URL; the host names are made up and resolved by the
        // custom Dns below.
        int port = URI.create(server.url("")).getPort();
        // Hosts h1.test, h2.test, h3.test; only h2.test resolves (to the stand-in).
        System.setProperty("vt.hostFormat", "http://h%2$d.test:" + port + "/%1$s-api%2$d/api-%3$s/");
        // Fixes the static host index that service URLs are built from before any client is made.
        ReflectionHelpers.setStaticField(UrlGenerator.class, "index", 1);
        try {
            // Any host but h2.test throws UnknownHostException, the failure the switching client
            // reacts to; h2.test resolves to loopback, where the stub listens.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().dns(host -> {
                if (!host.equals("h2.test")) {
                    throw new UnknownHostException(host);
                }
                return Collections.singletonList(InetAddress.getLoopbackAddress());
            });
            OkHttpClient client = VTUrlManager.getInstance().with("cloud", builder).build();
            // The URL is built once from the current host, so a response from h2.test shows the
            // client rewrote the request itself.
            Request request = new Request.Builder().url(UrlGenerator.getServiceHost("cloud") + "brs/bookInfo?alias=1").build();
            try (Response response = client.newCall(request).execute()) {
                assertEquals("h2.test", response.request().url().host());
                assertTrue(response.body().string().contains("\"bookId\":1"));
            }
            // The switch is remembered: later getServiceHost calls already return the working
            // host.
            assertTrue(UrlGenerator.getServiceHost("cloud").startsWith("http://h2.test:"));

            OkHttpClient offline = VTUrlManager.getInstance().with("cloud", new OkHttpClient.Builder().dns(host -> {
                throw new UnknownHostException(host);
            })).build();
            // When no host resolves, an UnknownHostException reaches the caller instead of the
            // client retrying forever.
            assertThrows(UnknownHostException.class, () -> offline.newCall(request).execute());
        } finally {
            System.setProperty("vt.hostFormat", stubFormat);
        }
    }

    @Test
    public void baseObserverMapsServerAndLocalCodes() {
        final List<String> seen = new ArrayList<>();
        // Records each callback as text so both paths can be checked in one list.
        BaseObserver<String> observer = new BaseObserver<String>() {
            @Override
            protected void onSuccess(BaseEntityT<String> t, long consumeMillis) {
                seen.add("ok " + t.getData());
            }

            @Override
            protected void onFailure(int code, String msg) {
                seen.add(code + " " + msg);
            }
        };
        Gson gson = new Gson();
        // Parses through a TypeToken so Gson keeps the generic String type of data.
        observer.onNext(gson.<BaseEntityT<String>>fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":\"d\"}",
                new TypeToken<BaseEntityT<String>>() { }.getType()));
        // There is no data field here; the nonzero code alone routes this reply to onFailure with
        // the server's message.
        observer.onNext(gson.<BaseEntityT<String>>fromJson("{\"code\":2001,\"msg\":\"page not found\"}",
                new TypeToken<BaseEntityT<String>>() { }.getType()));
        assertEquals("[ok d, 2001 page not found]", seen.toString());

        // Each row pairs an exception with the local code onFailure must receive. TimeoutException
        // shares 122 with SocketTimeoutException, and both JSON exception types give 125.
        Object[][] cases = {
                {new IllegalStateException("x"), 120}, {new ConnectException("c"), 121},
                {new SocketTimeoutException("t"), 122}, {new TimeoutException("t"), 122},
                {new NetworkErrorException("n"), 123}, {new UnknownHostException("u"), 124},
                {new JsonParseException("j"), 125}, {new JSONException("j"), 125},
                {new HttpException(retrofit2.Response.error(500, ResponseBody.create(null, ""))), 126},
                {new SSLHandshakeException("s"), 127}};
        for (Object[] c : cases) {
            seen.clear();
            Throwable error = (Throwable) c[0];
            observer.onError(error);
            // The expected text uses error.getMessage(), so it follows whatever message each
            // exception formats, including the one Retrofit builds for HttpException.
            assertEquals(c[1] + " " + error.getMessage(), seen.get(0));
        }
    }

    @Test
    public void licenceChecksAreRefused() throws Exception {
        StubServer server = StubServer.startShared();
        VTBaseSDKManagerExt ext = VTBaseSDKManagerExt.getInstance();
        VTBaseSDKManager sdk = VTBaseSDKManager.getInstance();
        ext.initialize(RuntimeEnvironment.getApplication());
        String deviceId = sdk.getDeviceID();
        // A second initialize must keep the same device ID, so the ID is read once before it and
        // compared after it.
        ext.initialize(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, sdk.getDeviceID());

        // Callbacks arrive off the test thread, so they go into a blocking queue that next()
        // reads, waiting up to 10 s.
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        sdk.initialize("stored-licence", new InitializeCallback() {
            @Override
            public void onInitFail(int errorCode, String msg) {
                results.add("init fail " + errorCode + " " + msg);
            }

            @Override
            public void onInitSuccess() {
                results.add("init ok");
            }
        });
        assertEquals("init fail 40301 license refused", next(results));
        ext.getLicense("AQ-HB0001", new QRCodeAuthCallback() {
            @Override
            public void onQRCodeAuthSuccess(String license) {
                results.add("licence " + license);
            }

            @Override
            public void onQRCodeAuthFail(int code, String errMsg) {
                results.add("licence fail " + code + " " + errMsg);
            }
        });
        assertEquals("licence fail 40302 license refused", next(results));

        // Both were real requests with the device id; nothing was stored.
        String requests = server.requests().toString();
        // Both URLs carry the device ID read above, showing the requests used the initialized
        // identity.
        assertTrue(requests.contains("/api-cloud/sdk/auth?appKey=stored-licence&deviceId=" + deviceId));
        assertTrue(requests.contains("/api-cloud/sdk/license?activeQrcode=AQ-HB0001&deviceId=" + deviceId));
        // A refused check must leave neither a login flag nor an open ID.
        assertFalse(LoginState.isLoggedIn());
        assertNull(sdk.getOpenID());
    }
}
