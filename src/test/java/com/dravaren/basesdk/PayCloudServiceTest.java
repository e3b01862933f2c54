/*
 * Drives each IPayCloudService call obtained from VTServiceManager against StubServer's billing,
 * and funnels every callback into one queue through the inner Sink. setUp initializes the SDK
 * extension, attaches the manager and fetches the service, and tearDown detaches the manager. One
 * test follows an order from creation through both pay channels and state queries, marking it paid
 * on the server in between. It then reads the activation code and goods info and gets a refused
 * licence. The other test checks that an unknown order ID fails.
 */
package com.dravaren.basesdk;

import static com.dravaren.basesdk.RecognitionTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/** The pay cloud as VTServiceManager hands it out, against the stand-in billing. */
@RunWith(RobolectricTestRunner.class)
public class PayCloudServiceTest {
    /** Successes queue their entity, failures "fail CODE msg". */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * One Sink serves as every callback type, so each call's result lands in results in call
     * order.
     */
    private final Sink sink = new Sink();
    private StubServer server;
    private IPayCloudService pay;

    @Before
    public void setUp() {
        server = StubServer.startShared();
        VTBaseSDKManagerExt.getInstance().initialize(RuntimeEnvironment.getApplication());
        VTBaseSDKManager.getInstance().attach(RuntimeEnvironment.getApplication());
        pay = (IPayCloudService) VTServiceManager.getService(IPayCloudService.class);
    }

    @After
    public void tearDown() {
        // Undoes the attach from setUp on the singleton manager so the next test starts detached.
        VTBaseSDKManager.getInstance().detach();
    }

    @Test
    public void nineCallsReachTheirCallbacks() throws Exception {
        pay.createOrder(1001, sink);
        // Every call is followed by next(results), which waits up to 10 s. Calls therefore run
        // strictly one at a time, and each cast matches the callback just triggered.
        String orderId = ((PreOrderInfoEntity) next(results)).getOrderId();
        assertNotNull(orderId);
        pay.aliScanCodePay(orderId, sink);
        // The pay info text embeds the order ID, tying the response to this order.
        assertTrue(((PreOrderInfoEntity) next(results)).getPayInfo().contains(orderId));
        pay.weChatScanCodePay(orderId, sink);
        assertTrue(((PayCodeOrderInfoEntity) next(results)).getCodeUrl().contains(orderId));
        pay.aliAppPay(orderId, sink);
        assertEquals(orderId, ((PreOrderInfoEntity) next(results)).getOrderId());
        pay.weChatAppPay(orderId, sink);
        assertEquals(orderId, ((PreOrderInfoEntity) next(results)).getOrderId());

        pay.getOrderState(orderId, sink);
        assertEquals(0, ((PayOrderStatusEntity) next(results)).getOrderState());
        // State 0 before and 1 after setOrderPaid shows the query reads the server's current order
        // state.
        server.setOrderPaid(orderId);
        pay.getOrderState(orderId, sink);
        assertEquals(1, ((PayOrderStatusEntity) next(results)).getOrderState());

        // The stand-in answers the activation code only with the interceptor's deviceId header.
        pay.getQrCodeInfo(sink);
        assertNotNull(((ActivationCodeEntity) next(results)).getActivationCode());
        pay.getQRCodeGoodsInfo(sink);
        assertEquals(19900, ((GoodsInfoEntity) next(results)).getPrice());
        pay.getLicenseInfo(sink);
        // The licence call ends in onGetLicenseInfoFailure with code 40303 rather than in success.
        assertEquals("fail 40303 license refused", next(results));
    }

    @Test
    public void unknownOrderFails() throws Exception {
        pay.getOrderState("no-such-order", sink);
        // Both the state query and an app-pay call on an unknown ID bring the server's 4004 error
        // to their failure callbacks.
        assertEquals("fail 4004 unknown order", next(results));
        pay.aliAppPay("no-such-order", sink);
        assertEquals("fail 4004 unknown order", next(results));
    }

    /**
     * Implements six callback interfaces at once so one object can be passed to every pay call;
     * being an inner class, it writes straight into the test's queue.
     */
    private class Sink implements PreOrderCallback, PayCodeOrderInfoCallback, OrderStateCallback,
            QRCodeInfoCallback, LicenseInfoCallback, GoodsInfoCallback {
        private void fail(int code, String msg) {
            results.add("fail " + code + " " + msg);
        }

        @Override
        public void onPreOrderSuccess(PreOrderInfoEntity entity) {
            results.add(entity);
        }

        @Override
        public void onPreOrderFailure(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onPayCodeOrderInfoSuccess(PayCodeOrderInfoEntity entity) {
            results.add(entity);
        }

        @Override
        public void onPayCodeOrderInfoFail(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onGetOrderStateSuccess(PayOrderStatusEntity entity) {
            results.add(entity);
        }

        @Override
        public void onGetOrderStateFail(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onGetGoodInfoSuccess(ActivationCodeEntity entity) {
            results.add(entity);
        }

        @Override
        public void onGetGoodInfoFail(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onGetLicenseInfoSuccess(LicenseInfoEntity entity) {
            results.add(entity);
        }

        @Override
        public void onGetLicenseInfoFailure(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onGetGoodsInfoSuccess(GoodsInfoEntity entity) {
            results.add(entity);
        }

        @Override
        public void onGetGoodsInfoFail(int code, String msg) {
            fail(code, msg);
        }
    }
}
