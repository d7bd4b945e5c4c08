/*
 * A Cordova plugin that turns two page actions into messages for the SpecialAreaFragment's
 * handler. addCart builds a SaleProduct and a two-int position, posts message 39, and keeps the
 * JavaScript callback open, passing its id inside the message. removeCart posts message 40 with
 * the product id and answers OK at once.
 */
package org.apache.cordova.customer;

import android.os.Bundle;
import android.os.Message;

import com.lantator.www.buyer.android.activity.SpecialAreaActivity;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.fragment.SpecialAreaFragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AddCartPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any action name other than these two falls through to return false.
        if ("addCart".equals(action)) {
            // The cast requires the plugin to run inside SpecialAreaActivity; any other host
            // activity throws ClassCastException.
            SpecialAreaActivity activity = (SpecialAreaActivity) cordova.getActivity();
            if (activity == null) {
                return false;
            }

            // The fragment must have been added under its simple class name as tag; if no fragment
            // has that tag, the action returns false.
            SpecialAreaFragment fragment = (SpecialAreaFragment) activity.getSupportFragmentManager().findFragmentByTag(SpecialAreaFragment.class.getSimpleName());
            if (fragment == null) {
                return false;
            }

            // Args layout: 0 product id, 1 stock number (used when > 0, else 2), 3 and 4 the
            // two-element int array in message.obj.
            Message message = new Message();
            message.what = 39;
            SaleProduct saleProduct = new SaleProduct();
            saleProduct.setSaleProductId(args.getInt(0));
            int stockNum = args.getInt(1);
            // Example: args [12, 0, 5, ...] give a stock of 5, because a stock of 0 or less falls
            // back to index 2.
            if(stockNum > 0) {
                saleProduct.setStockNum(stockNum);
            } else {
                saleProduct.setStockNum(args.getInt(2));
            }

            Bundle data = new Bundle();
            data.putSerializable("product", saleProduct);
            // The callback id travels with the product so the message handler can refer to this
            // same callback later.
            data.putString("pluginCallbackId", callbackContext.getCallbackId());
            message.setData(data);

            int[] location = new int[2];
            location[0] = args.getInt(3);
            location[1] = args.getInt(4);
            message.obj = location;

            // sendMessage only queues the message on the handler's looper, so it is handled after
            // execute has returned.
            fragment.getPluginHandler().sendMessage(message);

            // NO_RESULT with keepCallback leaves the JavaScript callback pending instead of
            // completing it.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true); //因为是异步处理
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if ("removeCart".equals(action)) {
            SpecialAreaActivity activity = (SpecialAreaActivity) cordova.getActivity();
            if (activity == null) {
                return false;
            }
            SpecialAreaFragment fragment = (SpecialAreaFragment) activity.getSupportFragmentManager().findFragmentByTag(SpecialAreaFragment.class.getSimpleName());
            if (fragment == null) {
                return false;
            }
            // getInt throws JSONException when index 0 is missing or not numeric, and execute
            // passes that exception on.
            Integer saleProductId = args.getInt(0);
            fragment.getPluginHandler().obtainMessage(40, saleProductId).sendToTarget();
            // Success is reported right away, before the queued message 40 has been handled.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }
        return false;
    }
}
