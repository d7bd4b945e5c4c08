/*
 * Builds the profile tab: it binds menu rows in initView, styles the member badge each time the
 * tab becomes visible, and refreshes the user name and expiry date on resume. Row clicks open
 * help, about, join and member pages with a type_agreement extra, open the address or password
 * screens through linkTo, or dial customer service. Logout posts a request through RetrofitUtils
 * and, on success, clears stored login data and switches MainActivity back to tab 0. A resume
 * without a login makes the same tab switch.
 */
package com.lantator.www.buyer.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.AddressActivity;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.activity.MainActivity;
import com.lantator.www.buyer.android.activity.WebViewActivity;
import com.lantator.www.buyer.android.activity.ZoneJSActivity;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

public class ProfileFragment extends BaseFragment {
    private TextView userNameView;
    private ImageView profileUserImageView;
    private ImageView ivMemberImage;
    private RelativeLayout updateMemberLayout;
    private RelativeLayout joinUsLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout questionLayout;
    private RelativeLayout telLayout;
    private Button loginOutBtn;
    // 退出请求
    private HttpBack<BaseModel> outHttpBack;
    private LinearLayout mLlExpiredView;
    private TextView mExpiredDateView;
    /**
     * Refreshed from UserUtils whenever the tab becomes visible; 1 selects the member styling and
     * any other value selects the upgrade styling.
     */
    private Integer memberType = 0;

    private TextView mTvMemberText;

    @Override
    public void initBundle() {

    }

    @Override
    public int setLayoutId() {
        return R.layout.profile_fragment;
    }

    @Override
    public void initView(View view) {
        userNameView = (TextView) view.findViewById(R.id.profile_user_name_view);
        profileUserImageView = (ImageView) view.findViewById(R.id.profile_user_image_view);
        updateMemberLayout = (RelativeLayout) view.findViewById(R.id.profile_update_member_layout);
        joinUsLayout = (RelativeLayout) view.findViewById(R.id.profile_join_layout);
        addressLayout = (RelativeLayout) view.findViewById(R.id.profile_address_layout);
        passwordLayout = (RelativeLayout) view.findViewById(R.id.profile_password_layout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.profile_about_layout);
        questionLayout = (RelativeLayout) view.findViewById(R.id.profile_question_layout);
        telLayout = (RelativeLayout) view.findViewById(R.id.profile_phone_layout);
        loginOutBtn = (Button) view.findViewById(R.id.profile_login_out_view);
        mExpiredDateView = (TextView) view.findViewById(R.id.profile_expired_date_view);
        mLlExpiredView = (LinearLayout) view.findViewById(R.id.ll_expired_view);
        ivMemberImage = (ImageView) view.findViewById(R.id.iv_member_image);
        mTvMemberText = (TextView) view.findViewById(R.id.tv_member_text);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Styling runs only when the tab is shown, so a member type changed elsewhere appears on
        // the next visit to this tab.
        if (isVisibleToUser) {
            memberType = UserUtils.getMemberType();
            // Member type 1 shows the expiry row, the member icon and the VIP avatar; other values
            // hide the expiry row and show the upgrade prompt and the plain avatar.
            if (memberType == 1) {
                mLlExpiredView.setVisibility(View.VISIBLE);
                ivMemberImage.setBackgroundResource(R.mipmap.member);
                profileUserImageView.setBackgroundResource(R.mipmap.profile_vip_image);
                mTvMemberText.setText(getResources().getString(R.string.profile_member));
            } else {
                profileUserImageView.setBackgroundResource(R.mipmap.profile_user_image);
                mLlExpiredView.setVisibility(View.GONE);
                ivMemberImage.setBackgroundResource(R.mipmap.update_member);
                mTvMemberText.setText(getResources().getString(R.string.profile_update_member));

            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user is sent away from this tab by asking MainActivity to check tab 0; the
        // cast assumes the host activity is MainActivity.
        if (!UserUtils.isLogin()) {
            ((MainActivity) getActivity()).changeChecked(0);
        }
        // userNameView is null until initView has run, and this check skips the text refresh in
        // that case.
        if (userNameView != null) {
            userNameView.setText(UserUtils.getUserName());
            // A null expiry date clears the text; otherwise the localized label is followed
            // directly by the date.
            mExpiredDateView.setText(UserUtils.getExpireDate() == null ? "" : String.valueOf(getResources().getString(R.string.profile_expire_date) + UserUtils.getExpireDate()));
        }
    }

    @Override
    public void initHttpBack() {
        outHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // Stored login data is cleared only in this success callback, after which the host
                // switches to tab 0.
                UserUtils.clearLoginInfo();
                ((MainActivity) getActivity()).changeChecked(0);
            }
        };
    }

    @Override
    public void initRequest() {

    }

    @Override
    public void initListener() {
        updateMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZoneJSActivity.class);
                // Member upgrade opens ZoneJSActivity with type_agreement 5, while the other web
                // entries use WebViewActivity with 3, 2 and 1.
                intent.putExtra("type_agreement", 5);
                startActivity(intent);
            }
        });
        joinUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type_agreement", 3);
                startActivity(intent);
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the address and password screens require login, so linkTo reroutes to the
                // login screen when the user is signed out.
                linkTo(AddressActivity.class, AddressListFragment.class.getSimpleName(), Constants.RequestCode.PROFILE_ADDRESS_LOGIN_CODE, true);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkTo(LoginActivity.class, PasswordFragment.class.getSimpleName(), Constants.RequestCode.PROFILE_PASSWORD_LOGIN_CODE, true);
            }
        });
        telLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly and throws without the CALL_PHONE permission
                // granted: the dialer opens instead then.
                String action = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                // The number comes from the customer_service_line string resource, prefixed with
                // the tel scheme.
                Intent intent = new Intent(action, Uri.parse("tel:" + getResources().getString(R.string.customer_service_line)));
                startActivity(intent);
            }
        });
        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type_agreement", 2);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type_agreement", 1);
                startActivity(intent);
            }
        });
        loginOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOutRequest();
            }
        });
    }

    /**
     * 退出请求
     */
    private void loginOutRequest() {
        // Builds the parameters with ParamUtils.getParam(null) and hands the response to
        // outHttpBack, so initHttpBack must have run before this.
        RetrofitUtils.getInstance(true).logOut(ParamUtils.getParam(null), outHttpBack);
    }

    /**
     * 页面跳转
     *
     * @param clazz          继承自Activity的类名
     * @param fragmentName   跳转到fragment的类名
     * @param requestCode    跳转返回的requestCode
     * @param isNeedJudgeLog 是否需要判断用户的登陆状况
     */
    private void linkTo(Class clazz, String fragmentName, int requestCode, boolean isNeedJudgeLog) {
        // With the flag set and no login, the login screen opens for result under requestCode,
        // with LoginFragment's simple name as the intent action. For example, tapping the address
        // row while logged out starts LoginActivity with PROFILE_ADDRESS_LOGIN_CODE.
        if (isNeedJudgeLog && !UserUtils.isLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setAction(LoginFragment.class.getSimpleName());
            startActivityForResult(intent, requestCode);
        } else {
            // Otherwise the target activity starts directly, its intent action carrying the simple
            // name of the fragment to show, and no result is awaited.
            Intent intent = new Intent(getActivity(), clazz);
            intent.setAction(fragmentName);
            startActivity(intent);
        }
    }
}
