/*
 * Finds the user's position with LocationUtils, asks the server for the communities near it and
 * lists them; tapping a row hands that Community to the hosting SearchActivity. initData shows the
 * status text, registers locationListener and starts locating. The listener stores the fix in
 * BuyerApp's latitude and longitude, and initRequest reads them back from there to build the
 * nearbyCommunity request. communityHttpBack hides the status text, refills communityList and
 * shows the empty text when nothing came back. Locating is stopped on the first fix and again when
 * the view is destroyed.
 */
package com.lantator.www.buyer.android.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lantator.www.buyer.android.BuyerApp;
import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.SearchActivity;
import com.lantator.www.buyer.android.adapter.CommunityAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.utils.LocationUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近小区：定位后查询附近的小区，点击选中
 */
public class LocationNearbyFragment extends BaseFragment {

    private RelativeLayout backView;
    private TextView statusView;
    private ListView communityView;
    private TextView emptyView;

    private HttpBack<List<Community>> communityHttpBack;
    /**
     * The adapter holds this same list, nearest first; it is refilled, never reassigned.
     */
    private List<Community> communityList = new ArrayList<>();
    private CommunityAdapter communityAdapter;

    /**
     * The first fix stops the location and asks the server for the communities near it.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping comes before the null and attached checks, so a null fix, or one that
            // arrives after the fragment has been removed, still ends locating.
            LocationUtils.getInstance().stopLoc();
            // isAdded skips the request when the fragment is no longer attached, where its views
            // and activity can no longer be used.
            if (location != null && isAdded()) {
                BuyerApp app = BuyerApp.getInstance();
                // The fix is stored on the app singleton rather than in this fragment; initRequest
                // reads these two fields, so they must be set before it runs.
                app.latitude = location.getLatitude();
                app.longitude = location.getLongitude();
                initRequest();
            }
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.location_nearby_fragment;
    }

    @Override
    public void initView(View root) {
        backView = (RelativeLayout) root.findViewById(R.id.back_view);
        TextView titleView = (TextView) root.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.community_nearby_title));
        statusView = (TextView) root.findViewById(R.id.location_status_view);
        communityView = (ListView) root.findViewById(R.id.community_list_view);
        emptyView = (TextView) root.findViewById(R.id.community_empty_view);
    }

    @Override
    public void initData() {
        communityAdapter = new CommunityAdapter(communityList, getActivity());
        communityView.setAdapter(communityAdapter);

        //开始定位
        statusView.setVisibility(View.VISIBLE);
        LocationUtils locationUtils = LocationUtils.getInstance();
        locationUtils.init(getActivity().getApplicationContext());
        // The listener is registered before startLoc, so it is in place for the first fix.
        locationUtils.registerLocationListener(locationListener);
        locationUtils.startLoc();
    }

    @Override
    public void initHttpBack() {
        communityHttpBack = new HttpBack<List<Community>>() {
            @Override
            public void onSuccess(List<Community> communities) {
                statusView.setVisibility(View.GONE);
                communityList.clear();
                // A null reply is treated like an empty one: the list is cleared and the empty
                // text is shown.
                if (communities != null) {
                    communityList.addAll(communities);
                }
                communityAdapter.notifyDataSetChanged();
                emptyView.setVisibility(communityList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public void initRequest() {
        BuyerApp app = BuyerApp.getInstance();
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", app.latitude);
        map.put("longitude", app.longitude);
        RetrofitUtils.getInstance(true).nearbyCommunity(ParamUtils.getParam(map), communityHttpBack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops locating when the view goes away before any fix has arrived.
        LocationUtils.getInstance().stopLoc();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The row position indexes communityList because the adapter shows that same list; the
        // host activity must be a SearchActivity or the cast fails.
        communityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SearchActivity) getActivity()).selectCommunity(communityList.get(position));
            }
        });
    }
}
