/*
 * Search entry screen with a text box, a button whose label reads cancel or search depending on
 * whether the box has text, a cloud of hot keywords fetched from the server, and a cloud of past
 * searches read from local storage under the key "searchHistory". Every route that runs a search
 * records the keyword in that history and opens StoreSearchProductFragment with it under
 * "searchKeyword": the keyboard search action, the button, and tapping any label. The searchFalg
 * flag, kept by the text watcher, decides whether the button searches or goes back. Clearing
 * history re-reads storage through historyRequest, which switches the empty-state layout and the
 * clear controls together.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.Keywords;
import com.lantator.www.buyer.android.utils.HistoryUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.DisplayUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;
import com.lantator.www.library.android.viewCustomer.LabelFlowView;

import java.util.Collections;
import java.util.List;

/**
 * @desc   SearchFragment
 */
public class SearchFragment extends BaseFragment {

    private ClearableEditText searchTextView;
    private TextView searchBtn;
    private LabelFlowView hotLabelView,historyLabelView;
    private HttpBack<List<Keywords>> keyHttpBack;
    private ImageView delBtn;
    private Button cleanHistoryBtn;
    private RelativeLayout historyEmptyLayout;
    /**
     * Holds the list last read by historyRequest, already reversed into display order.
     */
    private List<String> mList;
    /**
     * searchFalg is true while the box holds any text, which makes the right-hand button search
     * instead of going back.
     */
    private boolean searchFalg = false,historyFalg = false;
    private RelativeLayout backView;

    @Override
    public int setLayoutId() {
        return R.layout.search_fragment;
    }

    @Override
    public void initView(View root) {
        backView = (RelativeLayout) root.findViewById(R.id.back_view);
        searchTextView = (ClearableEditText) root.findViewById(R.id.search_text_view);
        searchBtn = (TextView) root.findViewById(R.id.right_view);
        // Starts as cancel; the text watcher in initListener switches it to search once text
        // appears.
        searchBtn.setText(getResources().getString(R.string.search_cancel));
        delBtn = (ImageView) root.findViewById(R.id.search_history_del_btn);
        cleanHistoryBtn = (Button) root.findViewById(R.id.btn_clean_history);
        historyEmptyLayout = (RelativeLayout) root.findViewById(R.id.search_history_empty_layout);
        hotLabelView = (LabelFlowView) root.findViewById(R.id.label_hot_layout);
        historyLabelView = (LabelFlowView) root.findViewById(R.id.label_history_layout);
    }

    @Override
    public void initData() {
        // Covers text already in the box when data loads, since the text watcher only fires on
        // later changes; only the flag is set here, not the button label.
        if (searchTextView.getText().toString().trim().length()>0) {
            searchFalg = true;
        }
        // Hot keywords arrive asynchronously through keyHttpBack; history is read directly from
        // local storage and drawn at once.
        initRequest();
        historyRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when this page pauses, so it does not stay open over the screen that
        // follows.
        KeyboardUtils.close(getActivity(),searchTextView);
    }

    @Override
    public void initHttpBack() {
        // hotRequest passes keyHttpBack to the network call, so this must run before initRequest;
        // a null response leaves the hot cloud as it was.
        keyHttpBack = new HttpBack<List<Keywords>>() {
            @Override
            public void onSuccess(List<Keywords> keywordsList) {
                if(keywordsList!=null){
                    setLabelList(keywordsList,hotLabelView);
                }
            }
        };
    }

    @Override
    public void initRequest() {
        hotRequest();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Every path returns false, so the editor's own
                // handling of the action still runs.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    if (!searchProductForResult(v)) {
                        return false;
                    }
                }
                return false;
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box the button acts as cancel and leaves the page; with text it
                // searches, and a rejected keyword only shows a toast.
                if (!searchFalg) {
                    getActivity().onBackPressed();
                } else {
                    if (!searchProductForResult(searchTextView)) {
                        return;
                    }
                }
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the button clear the same store; historyRequest then finds an empty
                // list and hides the history cloud and both clear controls.
                HistoryUtils.clearHistory(getActivity(), "searchHistory");
                historyRequest();
            }
        });
        cleanHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryUtils.clearHistory(getActivity(), "searchHistory");
                historyRequest();
            }
        });

        searchTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length test is untrimmed, so a box holding only spaces still switches to
                // search mode; searchProductForResult then rejects it with the empty-input toast.
                if (s.toString().length() > 0) {
                    searchFalg = true;
                    searchBtn.setText(getResources().getString(R.string.search));
                } else {
                    searchFalg = false;
                    searchBtn.setText(getResources().getString(R.string.search_cancel));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void afterTextChanged(Editable s) { }
        });

    }

    /**
     * Validates the box text and, if it passes, saves it to history and opens the results page.
     * Returns true when the input was rejected with a toast, and false once the results page was
     * opened. The checks use the trimmed text, but the untrimmed text is stored and passed on: for
     * " shoes " the check sees "shoes" and the bundle gets " shoes ".
     */
    private boolean searchProductForResult(TextView searchTextView) {
        String keywords = searchTextView.getText().toString();
        if (TextUtils.isEmpty(keywords.trim())) {
            ToastUtils.show(getActivity(), R.string.search_location_empty_notify);
        } else if (CheckUtils.isConSpeCharacters(keywords.trim())) {
            ToastUtils.show(getActivity(), R.string.search_error_notify);
        } else {
            HistoryUtils.addHistory(getActivity(), keywords, "searchHistory");
            Bundle bundle = new Bundle();
            bundle.putString("searchKeyword", keywords);
            getBaseActivity().showFragment(StoreSearchProductFragment.class.getSimpleName(), bundle, true);
            return false;
        }
        return true;
    }

    /** 请求热门数据 */
    private void hotRequest() {
        // The response is delivered to keyHttpBack, which appends one label per keyword to
        // hotLabelView.
        RetrofitUtils.getInstance().getHotProductKey(ParamUtils.getParam(null), keyHttpBack);
    }

    /** 查看是否存在历史数据 */
    private void historyRequest(){
        mList = HistoryUtils.getHistory(getActivity(), "searchHistory");
        // A null or empty list shows the empty-state layout and hides the clear icon, clear button
        // and label cloud; otherwise the reverse, and the labels are drawn.
        if (mList == null || mList.size() == 0) {
            historyEmptyLayout.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
            cleanHistoryBtn.setVisibility(View.GONE);
            historyLabelView.setVisibility(View.GONE);
        } else {
            historyEmptyLayout.setVisibility(View.GONE);
            delBtn.setVisibility(View.VISIBLE);
            cleanHistoryBtn.setVisibility(View.VISIBLE);
            historyLabelView.setVisibility(View.VISIBLE);
            // Reverses the list in place before display, so for a returned list [a, b, c] the
            // cloud shows c, b, a.
            Collections.reverse(mList);
            setLabel(mList,historyLabelView);
        }
    }

    /** 历史词的显示 */
    private void setLabel(List<String> mList,LabelFlowView labelView) {
        // Every label shares one MarginLayoutParams with 4 dp margins on all sides, plus 8 dp
        // horizontal and 3 dp vertical padding, each converted to pixels for this device. Labels
        // are appended after whatever labelView already holds.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding_h = DisplayUtils.dp2px(getActivity(), 8);
        int padding_v = DisplayUtils.dp2px(getActivity(), 3);
        int margin = DisplayUtils.dp2px(getActivity(), 4);
        lp.setMargins(margin, margin, margin, margin);
        for (final String keywords : mList) {
            showLabelContent(labelView, lp, padding_h, padding_v, keywords);
        }
    }

    /** 热词的显示 */
    private void setLabelList(List<Keywords> keywordsList, LabelFlowView labelView) {
        // Same spacing as setLabel, but each label shows the value of a Keywords object from the
        // server.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding_h = DisplayUtils.dp2px(getActivity(), 8);
        int padding_v = DisplayUtils.dp2px(getActivity(), 3);
        int margin = DisplayUtils.dp2px(getActivity(), 4);
        lp.setMargins(margin, margin, margin, margin);
        for (final Keywords keywordsObj : keywordsList) {
            final String keywords = keywordsObj.getValue();
            showLabelContent(labelView, lp, padding_h, padding_v, keywords);
        }
    }

    private void showLabelContent(LabelFlowView labelView,ViewGroup.MarginLayoutParams lp, int padding_h, int padding_v, final String keywords) {
        // Builds one tappable label; setTextSize(12) is measured in scaled pixels.
        TextView lab = new TextView(getActivity());
        lab.setText(keywords);
        lab.setTextColor(getResources().getColor(R.color.primaryText));
        lab.setTextSize(12);
        lab.setBackgroundResource(R.drawable.button_white_gray_selector);
        lab.setPadding(padding_h, padding_v, padding_h, padding_v);
        lab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a label searches its keyword directly, without the empty or
                // special-character checks in searchProductForResult, and adds it to history
                // again.
                HistoryUtils.addHistory(getActivity(), keywords, "searchHistory");
                Bundle bundle = new Bundle();
                bundle.putString("searchKeyword", keywords);
                getBaseActivity().showFragment(StoreSearchProductFragment.class.getSimpleName(), bundle, true);
            }
        });
        labelView.addView(lab, lp);
    }


}
