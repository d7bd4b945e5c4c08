/*
 * Searches communities by keyword and lists the results; tapping a row hands that Community to the
 * hosting SearchActivity. The keyword arrives as the "keyword" argument and, when present, is put
 * in the field and searched at once. Later searches from the button or the keyboard's search
 * action go through search. search trims and checks the text, adds it to the shared location
 * history, stores it in keyword and requests again. initRequest always sends the current keyword
 * field, and communityHttpBack refills communityList and toggles the empty text.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.SearchActivity;
import com.lantator.www.buyer.android.adapter.CommunityAdapter;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.utils.HistoryUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小区搜索结果：按关键字查询小区，点击选中
 */
public class SearchLocationResultFragment extends BaseFragment {

    private RelativeLayout backView;
    private ClearableEditText searchView;
    private TextView searchBtn;
    private ListView communityView;
    private TextView emptyView;

    private HttpBack<List<Community>> communityHttpBack;
    /**
     * The adapter holds this same list; it is refilled, never reassigned.
     */
    private List<Community> communityList = new ArrayList<>();
    private CommunityAdapter communityAdapter;
    //搜索关键字
    private String keyword;

    @Override
    public void initBundle() {
        Bundle b = getArguments();
        if (b != null) {
            // keyword stays null when no argument is passed, which initData treats as nothing to
            // search yet.
            keyword = b.getString("keyword");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.search_location_result_fragment;
    }

    @Override
    public void initView(View root) {
        backView = (RelativeLayout) root.findViewById(R.id.back_view);
        searchView = (ClearableEditText) root.findViewById(R.id.location_search_view);
        searchBtn = (TextView) root.findViewById(R.id.right_view);
        communityView = (ListView) root.findViewById(R.id.community_list_view);
        emptyView = (TextView) root.findViewById(R.id.community_empty_view);
    }

    @Override
    public void initData() {
        communityAdapter = new CommunityAdapter(communityList, getActivity());
        // The adapter shares communityList, so the callback only refills it and notifies.
        communityView.setAdapter(communityAdapter);
        // Opened from the address form there is no keyword yet: the user types one here.
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword is put in the field so the user can edit it for the next search.
            searchView.setText(keyword);
            initRequest();
        }
    }

    @Override
    public void initHttpBack() {
        communityHttpBack = new HttpBack<List<Community>>() {
            @Override
            public void onSuccess(List<Community> communities) {
                // Clearing before adding makes each new search replace the previous results; a
                // null reply leaves the list empty and shows the empty text.
                communityList.clear();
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
        Map<String, Object> map = new HashMap<>();
        // Reads the keyword field, so search must update it before calling this.
        map.put("keyword", keyword);
        RetrofitUtils.getInstance(true).searchCommunity(ParamUtils.getParam(map), communityHttpBack);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever this page is paused.
        KeyboardUtils.close(getActivity(), searchView);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchView.getText().toString());
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other editor action returns false and
                // keeps its default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // The position indexes communityList because the adapter shows that same list; the host
        // must be a SearchActivity for the cast.
        communityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SearchActivity) getActivity()).selectCommunity(communityList.get(position));
            }
        });
    }

    /**
     * 校验关键字，保存到历史记录后重新查询
     */
    private void search(String text) {
        // Trimming first makes blank input count as empty.
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(getActivity(), R.string.search_location_empty_notify);
        } else if (CheckUtils.isConSpeCharacters(text)) {
            ToastUtils.show(getActivity(), R.string.search_error_notify);
        } else {
            // Unlike the history page, a valid search stays on this page and requests again in
            // place.
            KeyboardUtils.close(getActivity(), searchView);
            // Saved under LocationHistoryFragment's key, so it joins the same history list that
            // page shows.
            HistoryUtils.addHistory(getActivity(), text, LocationHistoryFragment.LOCATION_HISTORY_KEY);
            // The field is set before initRequest because that method reads it; the old results
            // stay on screen until the reply replaces them.
            keyword = text;
            initRequest();
        }
    }
}
