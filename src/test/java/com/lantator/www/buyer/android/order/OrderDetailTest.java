/*
 * Tests the order detail screen for unpaid, paid and shipped orders, and the payment flow through
 * the PayChannel stub. order logs in and places an order through the Retrofit client. It uses
 * field map as both request body and accumulator, so the order number the callback stores is what
 * it returns, and paid adds a confirmPay call. open keeps its ActivityController in a field so a
 * test can pause and resume the same screen to reload it. Each dialog answer is checked through
 * the server's status string for the order.
 */
package com.lantator.www.buyer.android.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lantator.stub.pay.PayChannel;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.ShopTestBase;
import com.lantator.www.buyer.android.activity.CalcCenterActivity;
import com.lantator.www.buyer.android.activity.OrderDetailActivity;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.bean.OrderDetail;
import com.lantator.www.buyer.android.bean.User;
import com.lantator.www.buyer.android.fragment.NewOrderDetailFragment;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends ShopTestBase {

    /**
     * Shared by login, submitOrder and confirmPay, so each request also carries the keys added
     * before it; for example, submitOrder receives loginName and password too.
     */
    private final Map<String, Object> map = new HashMap<>();
    /**
     * A one-slot array lets the anonymous callback store its result; non-null marks confirmPay as
     * answered.
     */
    private final Object[] got = new Object[1];

    /** Logs in and places an order for one product through the server's submitOrder; paid confirms it. */
    private String order(boolean paid) throws Exception {
        map.put("loginName", "13800000001");
        map.put("password", "123456");
        RetrofitUtils.getInstance().login(ParamUtils.getParam(map), new HttpBack<User>() {
            public void onSuccess(User user) {
                UserUtils.saveLoginInfo(user);
            }
        });
        waitFor(UserUtils::isLogin);
        Map<String, Object> item = new HashMap<>();
        item.put("saleProductId", 102);
        item.put("cartNum", 1);
        // One unit of product 102 to address 1 in community 1; the success screen later shows
        // "¥14.90" for this order.
        map.put("cartInfo", Collections.singletonList(item));
        map.put("addressId", 1);
        map.put("communityId", 1);
        RetrofitUtils.getInstance().submitOrder(ParamUtils.getParam(map), new HttpBack<OrderDetail>() {
            public void onSuccess(OrderDetail detail) {
                map.put("saleOrderNo", detail.getOrderBaseInfo().getSaleOrderNo());
            }
        });
        // Blocks until the submit callback has stored the order number in map.
        waitFor(() -> map.containsKey("saleOrderNo"));
        if (paid) {
            // Confirms payment on the server; shippedOrderConfirmsReceipt needs a paid order
            // before shipOrder.
            map.put("payResult", "paid");
            RetrofitUtils.getInstance().confirmPay(ParamUtils.getParam(map), new HttpBack<BaseModel>() {
                public void onSuccess(BaseModel data) {
                    got[0] = data;
                }
            });
            waitFor(() -> got[0] != null);
        }
        return (String) map.get("saleOrderNo");
    }

    private ActivityController<OrderDetailActivity> controller;

    private OrderDetailActivity open(String no) throws Exception {
        // The order number goes in as "orderCode". The controller is kept so tests can drive the
        // same activity's lifecycle.
        controller = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderCode", no));
        controller.setup();
        idleUntilQuiet();
        return controller.get();
    }

    private static Button button(OrderDetailActivity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    /**
     * Requires a showing dialog, clicks the view with the given text, then idles so the request
     * started by the click completes.
     */
    private static void clickInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findByText(dialog.getWindow().getDecorView(), text).performClick();
        idleUntilQuiet();
    }

    @Test
    public void unpaidOrderOffersPayAndCancelAndCancelsAfterAsking() throws Exception {
        String no = order(false);
        OrderDetailActivity activity = open(no);
        assertEquals("Pay now", button(activity, R.id.btn_confirm).getText().toString());
        assertTrue(button(activity, R.id.btn_cancel).isShown());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("香蕉"));
        // Cancel only asks: the status stays "1" until the dialog's OK, then becomes "6" and the
        // bottom bar hides.
        button(activity, R.id.btn_cancel).performClick();
        idleUntilQuiet();
        assertEquals("1", server.orderStatus(no));
        clickInDialog("OK");
        assertEquals("6", server.orderStatus(no));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void refusedPaymentShowsFailureAndLeavesOrderUnpaid() throws Exception {
        String no = order(false);
        OrderDetailActivity activity = open(no);
        button(activity, R.id.btn_confirm).performClick();
        // Without setAnswerPaid the payment is answered as not paid, so a failure toast shows, the
        // status stays "1" and no result screen starts.
        clickInDialog("Alipay");
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.orderStatus(no));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidPaymentShowsSuccessAndOrderReloadsPaidThenCancels() throws Exception {
        String no = order(false);
        OrderDetailActivity activity = open(no);
        button(activity, R.id.btn_confirm).performClick();
        // Paid answers are enabled only around this click, and finally restores the default for
        // other tests.
        PayChannel.setAnswerPaid(true);
        try {
            clickInDialog("WeChat Pay");
        } finally {
            PayChannel.setAnswerPaid(false);
        }
        assertEquals("2", server.orderStatus(no));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalcCenterActivity.class.getName(), next.getComponent().getClassName());
        // Built from the very intent the detail screen started, so it shows this order's number
        // and amount. "View order" finishes it.
        CalcCenterActivity success = Robolectric.buildActivity(CalcCenterActivity.class, next).setup().get();
        View root = success.getWindow().getDecorView();
        assertNotNull(findByText(root, no));
        assertNotNull(findByText(root, "¥14.90"));
        findByText(root, "View order").performClick();
        assertTrue(success.isFinishing());
        // Pausing and resuming the kept activity makes it reload the now-paid order: confirm
        // becomes "Cancel order" and the cancel button hides.
        controller.pause().resume();
        idleUntilQuiet();
        assertEquals("Cancel order", button(activity, R.id.btn_confirm).getText().toString());
        assertFalse(button(activity, R.id.btn_cancel).isShown());
        button(activity, R.id.btn_confirm).performClick();
        clickInDialog("OK");
        assertEquals("6", server.orderStatus(no));
    }

    @Test
    public void paymentAnsweredAfterThePayScreenClosedIsConfirmed() throws Exception {
        String no = order(false);
        OrderDetailActivity activity = open(no);
        button(activity, R.id.btn_confirm).performClick();
        PayChannel.setAnswerPaid(true);
        try {
            synchronized (server) { // the pay string comes after the screen has closed
                findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WeChat Pay").performClick();
                activity.finish();
            }
            idleUntilQuiet();
        } finally {
            PayChannel.setAnswerPaid(false);
        }
        // The payment is still confirmed on the server even though the activity had finished
        // before the answer arrived.
        assertEquals("2", server.orderStatus(no));
    }

    @Test
    public void detailFragmentKeepsItsTabPagesToItself() throws Exception {
        String no = order(false);
        // Hosts the detail fragment in another activity. Its two tab pages live in its child
        // fragment manager, so removing it leaves the host's manager empty.
        CalcCenterActivity host = Robolectric.buildActivity(CalcCenterActivity.class).setup().get();
        NewOrderDetailFragment detail = new NewOrderDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("orderCode", no);
        detail.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        idleUntilQuiet();
        assertEquals(2, detail.getChildFragmentManager().getFragments().size());
        host.getSupportFragmentManager().beginTransaction().remove(detail).commitNow();
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void shippedOrderConfirmsReceipt() throws Exception {
        String no = order(true);
        // A paid then shipped order offers only "Confirm receipt", which acts without a dialog:
        // the status becomes "5" and the bottom bar hides.
        server.shipOrder(no);
        OrderDetailActivity activity = open(no);
        assertEquals("Confirm receipt", button(activity, R.id.btn_confirm).getText().toString());
        assertFalse(button(activity, R.id.btn_cancel).isShown());
        button(activity, R.id.btn_confirm).performClick();
        idleUntilQuiet();
        assertEquals("5", server.orderStatus(no));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }
}
