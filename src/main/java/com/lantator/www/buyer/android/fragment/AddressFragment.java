/*
 * Lets the user add, edit or delete one delivery address. A positive addressId in the arguments
 * selects edit mode: the page loads the stored address, shows the top save button and turns the
 * bottom button into delete. Otherwise the page starts blank, with the current community and the
 * login name filled in, and the bottom button saves. The region codes and communityId fields come
 * either from the loaded address or from a location picked in SearchActivity, and validate reads
 * them before requestSave sends the form. On success the callbacks close the page, or in checkout
 * mode return the saved address to the calling activity.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.SearchActivity;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.AddressBase;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;
import com.lantator.www.library.android.viewCustomer.CommonDialog;
import com.lantator.www.library.android.viewCustomer.ImgTxtButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址的添加-编辑-删除页
 */

public class AddressFragment extends BaseFragment {
    private RelativeLayout backView;
    private ImgTxtButton saveBtn;
    private ClearableEditText consigneeView;
    private ClearableEditText phoneView;
    /**
     * Shows the province, city, county and community names joined together; tapping it opens the
     * location search.
     */
    private TextView cityView;

    private ClearableEditText detailView;
    private Button delBtn;
    /**
     * Kept in a field so the confirm listener can dismiss the same dialog it belongs to.
     */
    private CommonDialog dialog;

    //地址编辑页 基本信息查询
    private HttpBack<AddressBase> addressDetailHttpBack;
    //添加(编辑)地址
    private HttpBack<AddressBase> saveHttpBack;
    //删除地址
    private HttpBack<BaseModel> delHttpBack;

    //购物车页面跳转
    private boolean isCartSelected = false;
    //地址ID 编辑需要使用
    private Integer addressId;
    //省编码
    private String provinceCode;
    //城市编码
    private String cityCode;
    //区域编码
    private String countyCode;
    //小区ID
    private Integer communityId;
    /** 添加附近地址 */
    private ImageView mIvNearbyAddress;

    /** 地址提示 **/
    private TextView mTvAddressNotice;

    /**
     * 读取页面参数
     */
    @Override
    public void initBundle() {
        Bundle b = getArguments();
        if(b != null){
            // getInt stores 0 when the key is missing, so addressId stays null only when there are
            // no arguments at all. Every mode check tests both null and > 0, and treats either
            // case as add mode.
            addressId = b.getInt("addressId", 0);
            isCartSelected = b.getBoolean("cartSelectAddress");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.address_fragment;
    }

    /**
     * 初始化View
     * @param view
     */
    @Override
    public void initView(View view) {
        backView = view.findViewById(R.id.back_view);

        TextView titleView = view.findViewById(R.id.title_view);
        // Example: addressId 12 gives the modify title, while 0 or null gives the add title.
        titleView.setText(getResources().getString(addressId != null && addressId > 0 ? R.string.address_title_modify : R.string.address_title_add));

        saveBtn = view.findViewById(R.id.right_view);
        saveBtn.setText(getResources().getString(R.string.address_save));
        saveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));

        //附近地址
        mIvNearbyAddress = view.findViewById(R.id.iv_nearby_address);
        consigneeView = view.findViewById(R.id.address_consignee_name_view);
        phoneView = view.findViewById(R.id.address_phone_no_view);
        cityView = view.findViewById(R.id.address_city_view);
        //地址提示
        mTvAddressNotice = view.findViewById(R.id.tv_address_notice);

        detailView = view.findViewById(R.id.address_consignee_detail_view);
        // This is the bottom button; its label and its click action both depend on the mode, as
        // set just below and in initListener.
        delBtn = view.findViewById(R.id.address_save_btn);

        // In edit mode, saving moves to the top-right button and the bottom button deletes. In add
        // mode the top button is hidden and the bottom one saves.
        if(addressId != null && addressId > 0){
            delBtn.setText(getResources().getString(R.string.address_delete));
            saveBtn.setVisibility(View.VISIBLE);
        }else{
            delBtn.setText(getResources().getString(R.string.address_save));
            saveBtn.setVisibility(View.GONE);
        }

        detailView.requestFocus();
        //延时显示键盘
        KeyboardUtils.openDelay(getContext(), detailView);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        //初始化请求数据
        initRequest();
    }

    /**
     * 初始化View监听器
     */
    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.close(getActivity());

                getActivity().onBackPressed();
            }
        });

        //附近地址定位
        mIvNearbyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both location pickers use the same request code, so onActivityResult treats
                // their results the same way. They differ only in the action string, which is set
                // to the simple name of the page to open.
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.setAction(LocationNearbyFragment.class.getSimpleName());
                i.putExtra("isAddressList", true);
                startActivityForResult(i, Constants.RequestCode.SEARCH_LOCATION_CODE);
            }
        });
        //城市修改
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.setAction(SearchLocationResultFragment.class.getSimpleName());
                i.putExtra("isAddressList", true);
                startActivityForResult(i, Constants.RequestCode.SEARCH_LOCATION_CODE);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSave();
            }
        });

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the bottom button asks for confirmation first; the delete request
                // is sent only from the dialog's confirm listener.
                if(addressId != null && addressId > 0) {
                    dialog = new CommonDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The request is sent and the dialog closed at once; the page itself
                            // closes later, in delHttpBack, after the server reports success.
                            requestDel();
                            dialog.dismiss();
                        }
                    });
                    dialog.setData(getResources().getString(R.string.address_dialog_del_content), getResources().getString(R.string.address_dialog_del_button));
                    dialog.show();
                }else{
                    // In add mode the same bottom button saves instead.
                    requestSave();
                }
            }
        });
    }

    /**
     * 初始化HttpBack(当请求数据的时候,需要回调)
     */
    @Override
    public void initHttpBack() {
        //详情
        addressDetailHttpBack = new HttpBack<AddressBase>() {
            @Override
            public void onSuccess(AddressBase addressDetail) {
                setViewData(addressDetail);
            }
        };
        //保存(添加/编辑)
        saveHttpBack = new HttpBack<AddressBase>() {
            @Override
            public void onSuccess(AddressBase addressBase) {
                KeyboardUtils.close(getActivity());

                // When the page was opened from checkout, the saved address goes back in the
                // addressDetail extra with RESULT_OK and the whole activity finishes. Otherwise
                // only this page is popped with onBackPressed.
                if(isCartSelected){
                    Intent intent = new Intent();
                    intent.putExtra("addressDetail", addressBase);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }else {
                    getActivity().onBackPressed();
                }
            }
        };
        //删除
        delHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                KeyboardUtils.close(getActivity());

                getActivity().onBackPressed();
            }
        };
    }

    /**
     * 请求数据(编辑模式下,请求一次详情)
     */
    @Override
    public void initRequest() {
        // Edit mode fetches the stored address once; the form is filled only when
        // addressDetailHttpBack reports success.
        if(addressId != null && addressId > 0){
            Map<String,Object> params = new HashMap<>();
            params.put("addressId", addressId);

            //编辑查询详情
            RetrofitUtils.getInstance(true).getAddressDetail(ParamUtils.getParam(params), addressDetailHttpBack);
        } else {
            // Add mode pre-fills the region and community from the current community. It passes
            // false so the detail field stays empty for the user to type.
            if (CommunityUtils.getCurrentCommunity() != null) {
                //设置小区,省,市,区信息
                setLocationData(CommunityUtils.getCurrentCommunity(), false);
            }
            //默认填入登录账号
            phoneView.setText(UserUtils.getLoginName());
        }
    }

    /**
     * 数据校验
     *
     * @return
     */
    private boolean validate(){
        // Checks run in screen order and stop at the first failure, showing its toast and
        // returning false. Example: an empty name gives the name toast even when the phone field
        // is empty too.
        boolean validateFlg = false;

        //收货人姓名
        String name = consigneeView.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToastUtils.show(getActivity(), R.string.address_consignee_name_notify);
            return validateFlg;
        }else if (CheckUtils.isConSpeCharacters(name)){
            ToastUtils.show(getActivity(), R.string.address_consignee_error_name_notify);
            return validateFlg;
        }

        //手机号码
        String phone = phoneView.getText().toString().trim();
        // One message covers both an empty phone number and a malformed one.
        if(TextUtils.isEmpty(phone) || !CheckUtils.isMobileNO(phone)){
            ToastUtils.show(getActivity(), R.string.address_phone_no_notify);
            return validateFlg;
        }

        //地址校验
        if(TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(countyCode)){
            ToastUtils.show(getActivity(), R.string.address_city_notify);
            return validateFlg;
        }else{
            //小区选择
            if(communityId == null){
                ToastUtils.show(getActivity(), R.string.address_community_notify);
                return validateFlg;
            }

            //地址详情
            String detail = detailView.getText().toString().trim();
            if(TextUtils.isEmpty(detail)){
                ToastUtils.show(getActivity(), R.string.address_detail_notify);
                return validateFlg;
            }else if(CheckUtils.isConSpeCharacters(detail)){
                ToastUtils.show(getActivity(), R.string.address_detail_error_notify);
                return validateFlg;
            }
        }

        validateFlg = true;
        return validateFlg;
    }

    /**
     * 保存地址
     */
    private void requestSave(){
        // Nothing is sent when validation fails; the toast from validate is the only feedback.
        if(validate()){
            Map<String,Object> params = new HashMap<>();

            params.put("consigneeName", consigneeView.getText().toString().trim());
            params.put("phoneNo", phoneView.getText().toString().trim());
            params.put("provinceCode", provinceCode);
            params.put("cityCode", cityCode);
            params.put("countyCode", countyCode);
            params.put("addressDetail", detailView.getText().toString().trim());
            params.put("communityId", communityId);

            // The same updateUserAddress call serves both add and edit; only edit mode sends
            // addressId.
            if(addressId != null && addressId > 0){
                params.put("addressId", addressId);
            }

            RetrofitUtils.getInstance(true).updateUserAddress(ParamUtils.getParam(params), saveHttpBack);
        }
    }

    /**
     * 地址删除
     */
    private void requestDel(){
        // Without a positive id no request is sent and an error toast is shown instead.
        if(addressId != null && addressId > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("addressId", addressId);

            RetrofitUtils.getInstance(true).deleteUserAddress(ParamUtils.getParam(params), delHttpBack);
        }else{
            ToastUtils.showShort(getActivity(),R.string.address_delete_exception);
        }
    }

    /**
     * 详情展示
     */
    private void setViewData(AddressBase addressDetail) {
        // A null response leaves the form unchanged. Otherwise the address's community supplies
        // the region codes, the joined name line, communityId and the detail text.
        if (addressDetail != null) {
            consigneeView.setText(addressDetail.getConsigneeName());
            phoneView.setText(addressDetail.getPhoneNo());

            Community community = addressDetail.getCommunity();
            provinceCode = community.getProvinceCode();
            cityCode = community.getCityCode();
            countyCode = community.getCountyCode();

            // The four names are run together with no separator, and String.valueOf returns that
            // joined string.
            cityView.setText(String.valueOf(community.getProvinceName() + community.getCityName() + community.getCountyName() + community.getCommunityName()));
            communityId = community.getCommunityId();
            detailView.setText(community.getAddressDetail());
            // Puts the cursor at the length of the trimmed detail text, which is its end when the
            // text has no surrounding spaces.
            detailView.setSelection(community.getAddressDetail().trim().length());
            // A missing store id counts as 0, which differs from any nonzero current store id and
            // so shows the notice.
            if (community.getStoreInfo() != null) {
                //当前店铺id与地址所属店铺id不同时,需要显示提示
                addressNoticeShow(community.getStoreInfo().getStoreId() == null ? 0 : community.getStoreInfo().getStoreId());
            }
        }
    }

    /**
     * 地址提示显示
     *
     * @param storeId 地址所属店铺ID
     */
    private void addressNoticeShow(int storeId) {
        // Example: address store 5 with current store 7 shows the notice, and equal ids hide it.
        // Callers run this only when store info exists, so otherwise the notice keeps its previous
        // visibility.
        if (storeId != CommunityUtils.getCurrentStoreId().intValue()) {
            mTvAddressNotice.setVisibility(View.VISIBLE);
        } else {
            mTvAddressNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 设置数据
     * @param community
     * @param falg
     */
    private void setLocationData(Community community,boolean falg){
        // A null community changes nothing. falg is true only for a location picked in
        // SearchActivity, which also overwrites the detail text; the current community used in add
        // mode leaves the detail as it is.
        if(community != null){
            provinceCode = community.getProvinceCode();
            cityCode = community.getCityCode();
            countyCode = community.getCountyCode();

            cityView.setText(String.valueOf(community.getProvinceName() + community.getCityName() + community.getCountyName() + community.getCommunityName()));
            communityId = community.getCommunityId();

            if(falg){
                detailView.setText(community.getAddressDetail());
                detailView.setSelection(community.getAddressDetail().trim().length());
            }
            if (community.getStoreInfo() != null) {
                addressNoticeShow(community.getStoreInfo().getStoreId() == null ? 0 : community.getStoreInfo().getStoreId());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the shared search request code together with result code 1. The picked
        // location arrives as a Community in the locationInfo extra and replaces the region,
        // community and detail.
        if(Constants.RequestCode.SEARCH_LOCATION_CODE == requestCode && resultCode  == 1){
            Community community = (Community)data.getSerializableExtra("locationInfo");
            setLocationData(community, true);
        }
    }
}
