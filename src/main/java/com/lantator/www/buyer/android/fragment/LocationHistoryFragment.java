/*
 * Shows the community search keywords saved under LOCATION_HISTORY_KEY, newest first, and turns a
 * keyword into a search. A typed keyword, the keyboard's search action and a tapped history row
 * all go through search. search trims and checks the text, adds it to history and opens
 * SearchLocationResultFragment with it under "keyword". historyRequest is the one place that
 * refills historyList from HistoryUtils and sets the empty text and the clear button. It runs on
 * first display and again after the clear button wipes the stored history.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.utils.HistoryUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 小区搜索：输入关键字，显示历史搜索记录
 */
public class LocationHistoryFragment extends BaseFragment {

    /** 小区搜索历史记录的key */
    public static final String LOCATION_HISTORY_KEY = "locationHistory";

    private RelativeLayout backView;
    private ClearableEditText searchView;
    private TextView searchBtn;
    private ListView historyView;
    private TextView emptyView;
    private Button clearBtn;

    /**
     * The adapter holds this same list, newest keyword first.
     */
    private List<String> historyList = new ArrayList<>();
    private ArrayAdapter<String> historyAdapter;

    @Override
    public int setLayoutId() {
        return R.layout.location_history_fragment;
    }

    @Override
    public void initView(View root) {
        backView = (RelativeLayout) root.findViewById(R.id.back_view);
        searchView = (ClearableEditText) root.findViewById(R.id.location_search_view);
        searchBtn = (TextView) root.findViewById(R.id.right_view);
        historyView = (ListView) root.findViewById(R.id.location_history_list);
        emptyView = (TextView) root.findViewById(R.id.location_history_empty_view);
        clearBtn = (Button) root.findViewById(R.id.location_history_clear_btn);

        // Focus is set before the keyboard is asked for, so typing starts in the search field.
        searchView.requestFocus();
        //延时显示键盘
        KeyboardUtils.openDelay(getContext(), searchView);
    }

    @Override
    public void initData() {
        // The adapter is built over historyList itself, so historyRequest only needs to refill
        // that list and call notifyDataSetChanged; assigning a new list would leave the adapter
        // showing the old one.
        historyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, historyList);
        historyView.setAdapter(historyAdapter);
        historyRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the page is paused, such as when search opens the result
        // page on top of it.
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
                // Only the IME search action is handled; returning false for any other action
                // leaves it to the default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes historyList directly because the adapter shows that same
                // list, so row 0 is the newest keyword.
                search(historyList.get(position));
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryUtils.clearHistory(getActivity(), LOCATION_HISTORY_KEY);
                // Re-reading after the clear empties the list, shows the empty text and hides this
                // button.
                historyRequest();
            }
        });
    }

    /**
     * 校验关键字，保存到历史记录后显示搜索结果
     */
    private void search(String keyword) {
        // Trimming first means input of only spaces counts as empty: "  " becomes "" and gets the
        // empty-keyword toast.
        keyword = keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(getActivity(), R.string.search_location_empty_notify);
        } else if (CheckUtils.isConSpeCharacters(keyword)) {
            ToastUtils.show(getActivity(), R.string.search_error_notify);
        } else {
            // The keyword is saved before the result page opens, under the same key the result
            // page uses for its own searches.
            HistoryUtils.addHistory(getActivity(), keyword, LOCATION_HISTORY_KEY);
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            // The bundle key "keyword" must match what SearchLocationResultFragment.initBundle
            // reads.
            getBaseActivity().showFragment(SearchLocationResultFragment.class.getSimpleName(), bundle, true);
        }
    }

    /** 读取历史记录，最新的在前 */
    private void historyRequest() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        historyList.clear();
        List<String> history = HistoryUtils.getHistory(getActivity(), LOCATION_HISTORY_KEY);
        if (history != null) {
            // Reversing turns the stored order around for display, so a stored [a, b, c] is listed
            // c, b, a; a null result leaves the list empty.
            Collections.reverse(history);
            historyList.addAll(history);
        }
        historyAdapter.notifyDataSetChanged();
        // The empty text and the clear button are always opposite: the text shows exactly when the
        // list is empty, and the button exactly when it is not.
        emptyView.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
        clearBtn.setVisibility(historyList.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
