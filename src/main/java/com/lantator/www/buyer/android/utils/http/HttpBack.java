/*
 * Retrofit callback that decodes a Base64 result into a MsgBean and sends it to a handler chosen
 * by its message code. success calls getMsg, which decodes the result, parses the envelope with
 * Gson, then parses the entity field again against the subclass's declared type argument. Code 1
 * goes to onSuccess, 2 to onNoLogin and 3 to an app update check; any other code goes to onFailure
 * with the server message. failure hides the app's loading indicator, then maps a network error to
 * onTimeOut and every other kind to onFailure(null). getMsg casts getGenericSuperclass to
 * ParameterizedType, so instances must come from a subclass that names T, such as new
 * HttpBack<Foo>() {}.
 */
package com.lantator.www.buyer.android.utils.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.utils.Logger;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.update.UpdateManager;
import com.lantator.www.library.android.bean.MsgBean;
import com.lantator.www.library.android.common.Base64Utils;
import com.lantator.www.library.android.common.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class HttpBack<T> implements Callback<CallbackBean> {
    private Context context = BuyerApp.getInstance().getBaseContext();

    @Override
    public void success(CallbackBean callbackBean, Response response) {
        MsgBean<T> msgBean = getMsg(callbackBean);
        Logger.d("请求的Url地址信息：" + response.getUrl());
        Logger.d("请求返回成功的接口数据：" + new Gson().toJson(msgBean));
        // When getMsg returns null, no callback runs at all.
        if (msgBean != null) {
            switch (msgBean.getMsgCode()) {
                case 1:
                    onSuccess(msgBean.getEntity());
                    break;
                case 2: //未登录
                    onNoLogin();
                    break;
                case 3: //版本需要更新
                    // Code 3 runs only the update check and calls none of the subclass callbacks.
                    UpdateManager.getUpdateManager().checkAppUpdate(context, null);
                    break;
                default:
                    onFailure(msgBean.getMsg());
                    break;
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Logger.d("请求的Url地址信息：" + error.getUrl());
        Logger.e("网络请求失败，失败信息：" + error.getKind() + " - " + error.getMessage());
        // The loading indicator is hidden before dispatch, so any failure handler sees it already
        // gone.
        BuyerApp.getInstance().removeLoading();
        switch (error.getKind()) {
            case NETWORK: //请求超时
                onTimeOut();
                break;
            case UNEXPECTED:
            case HTTP:
            case CONVERSION:
            default:
                // A null message makes onFailure show the generic http_failure string.
                onFailure(null);
                break;
        }
    }

    public abstract void onSuccess(T data);

    /**
     * This is the overridable default: the server message is shown when present, otherwise a fixed
     * string.
     */
    public void onFailure(String msg) {
        if (msg == null) {
            ToastUtils.show(context, R.string.http_failure);
        } else {
            ToastUtils.show(context, msg);
        }
    }

    /**
     * By default only the stored login is cleared; subclasses override this to react further.
     */
    public void onNoLogin() {
        UserUtils.clearLoginInfo();
    }

    public void onTimeOut() {
        ToastUtils.show(context, R.string.http_time_out);
    }

    private MsgBean<T> getMsg(CallbackBean callbackBean) {
        String json = Base64Utils.base64Decode(callbackBean.getResult());
        Logger.d("请求返回的数据Json：" + json);

        /*通过Gson进行数据转换*/
        Gson gson = new Gson();
        // T is a type variable here, so Gson fills entity with generic values, such as a String
        // for a JSON string or a map for a JSON object.
        Type type = new TypeToken<MsgBean<T>>() {
        }.getType();
        MsgBean<T> msgBean = gson.fromJson(json, type);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "entity" key makes get throw, which the catch below absorbs.
            if (jsonObject.get("entity") == JSONObject.NULL) {
                msgBean.setEntity(null);
            } else {
                String entityStr = jsonObject.getString("entity");
                T entity;
                // A JSON string entity is kept as its raw text.
                if (msgBean.getEntity() instanceof String) {
                    entity = (T) entityStr;
                } else {
                    // The subclass's type argument is read from its generic superclass: for new
                    // HttpBack<User>() {}, params[0] is User, and the entity is parsed again as a
                    // User.
                    Type genType = getClass().getGenericSuperclass();
                    Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
                    entity = gson.fromJson(entityStr, params[0]);
                }
                msgBean.setEntity(entity);
            }
        } catch (JSONException e) {
            // On a parse error the bean is returned exactly as Gson first built it.
            Logger.e("系统发生数据转换异常：" + e);
        }
        return msgBean;
    }
}
