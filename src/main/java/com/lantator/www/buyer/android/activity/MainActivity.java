/*
 * Runs the two-tab main screen. A RadioGroup listener reacts to each check change: home shows tab
 * 0, while profile shows tab 1 only when logged in; otherwise it starts LoginActivity and checks
 * profile after an OK result. showTab adds or shows one tab fragment and hides the other in a
 * single transaction, caching both in mTabFragments under TAB_TAGS. On first launch a guide
 * fragment fills mGuideLayout, and a tap on its root view removes it and checks home. mCurrentTab,
 * onResume and a fragment lifecycle callback all lead to showProfileHint, which marks
 * ProfileFragment visible once profile is current and its view exists.
 */
package com.lantator.www.buyer.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.BaseGuideFragment;
import com.lantator.www.buyer.android.fragment.HomeFragment;
import com.lantator.www.buyer.android.fragment.LoginFragment;
import com.lantator.www.buyer.android.fragment.ProfileFragment;
import com.lantator.www.buyer.android.fragment.SecondGuideFragment;
import com.lantator.www.buyer.android.utils.Constants;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.library.android.common.PreferenceUtils;

/**
 * 主页面: tab 0 home (HomeFragment), tab 1 profile (ProfileFragment). On the first launch the
 * guide (SecondGuideFragment) covers the screen until it is tapped.
 */
public class MainActivity extends BaseActivity {
    // 引导页是否已显示
    private static final String GUIDE_SHOWN_KEY = "isGuideShown";
    /**
     * Index i is tab i in both mTabFragments and the radio tabs; the names double as fragment
     * manager tags, so fragments restored after recreation can be found again.
     */
    private static final String[] TAB_TAGS = {HomeFragment.class.getSimpleName(), ProfileFragment.class.getSimpleName()};

    private RadioButton mHomeTab;
    private RadioButton mProfileTab;
    private FrameLayout mGuideLayout;
    /**
     * Slot per tab, null until that tab is first shown or found in the manager.
     */
    private Fragment[] mTabFragments = new Fragment[2];
    /**
     * -1 means no tab has been shown yet; showProfileHint acts only when this is 1.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.main_activity);
        mHomeTab = (RadioButton) findViewById(R.id.main_tab_home);
        mProfileTab = (RadioButton) findViewById(R.id.main_tab_profile);
        mGuideLayout = (FrameLayout) findViewById(R.id.main_guide_layout);
        // The listener must exist before changeChecked(0), because checking home is what triggers
        // showTab(0).
        initListener();

        if (PreferenceUtils.getBooleanPref(this, GUIDE_SHOWN_KEY, false)) {
            changeChecked(0);
        } else {
            showGuide();
        }
    }

    private void initListener() {
        ((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fires only on a real change: checking a button that is already checked does not
                // call this listener again.
                if (checkedId == R.id.main_tab_home) {
                    showTab(0);
                } else if (checkedId == R.id.main_tab_profile) {
                    // When logged out, checking home again runs showTab(0) through this same
                    // listener, so the profile tab never appears before login succeeds.
                    if (UserUtils.isLogin()) {
                        showTab(1);
                    } else {
                        // 未登录：先登录，登录成功后再显示我的
                        mHomeTab.setChecked(true);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.setAction(LoginFragment.class.getSimpleName());
                        startActivityForResult(intent, Constants.RequestCode.LOGIN_CODE);
                    }
                }
            }
        });

        // The profile view may not exist yet when showTab runs, because commitAllowingStateLoss
        // runs later; this callback retries the hint once the view is created. The false argument
        // limits it to this manager's own fragments, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof ProfileFragment) {
                    showProfileHint();
                }
                // The guide ends on a tap on its root view (BaseGuideFragment.getRootViewId).
                if (f instanceof BaseGuideFragment) {
                    // The click listener is set as soon as the guide's view exists, before the
                    // guide can be tapped.
                    v.findViewById(((BaseGuideFragment) f).getRootViewId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeGuide();
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * 选中页签
     *
     * @param position 0 首页, 1 我的
     */
    public void changeChecked(int position) {
        // Any position other than 0 selects profile; the tab is then shown by the check-change
        // listener, not here.
        if (position == 0) {
            mHomeTab.setChecked(true);
        } else {
            mProfileTab.setChecked(true);
        }
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Looks in the cache first, then in the manager by tag, and only then creates and adds a
        // new fragment. After recreation the cache is empty, but the manager still holds the old
        // fragments.
        if (mTabFragments[position] == null) {
            mTabFragments[position] = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[position]);
        }
        if (mTabFragments[position] == null) {
            mTabFragments[position] = newFragmentByTag(TAB_TAGS[position]);
            transaction.add(R.id.main_content_layout, mTabFragments[position], TAB_TAGS[position]);
        } else {
            transaction.show(mTabFragments[position]);
        }
        // 1 - position picks the other tab: 0 gives 1, 1 gives 0.
        Fragment hideFragment = mTabFragments[1 - position] != null ? mTabFragments[1 - position]
                : getSupportFragmentManager().findFragmentByTag(TAB_TAGS[1 - position]);
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        // Not commitNow: this also runs from ProfileFragment.onResume, while the manager is busy.
        transaction.commitAllowingStateLoss();
        // Set before showProfileHint so it sees the new tab; right after an add the view is still
        // null, and the lifecycle callback then sends the hint.
        mCurrentTab = position;
        showProfileHint();
    }

    /**
     * 我的页签显示时刷新会员信息 (once its view exists: ProfileFragment.setUserVisibleHint uses it)
     */
    private void showProfileHint() {
        // All three checks are needed: the tab must be current, the fragment must be created, and
        // its view must exist.
        if (mCurrentTab == 1 && mTabFragments[1] != null && mTabFragments[1].getView() != null) {
            mTabFragments[1].setUserVisibleHint(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning to this activity with the profile tab already on screen.
        showProfileHint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login checks profile; the listener then sees isLogin and shows tab 1.
        if (Constants.RequestCode.LOGIN_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            changeChecked(1);
        }
    }

    /**
     * 首次启动显示引导页
     */
    private void showGuide() {
        // The flag is saved as soon as the guide is shown, not when it is closed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(GUIDE_SHOWN_KEY, true);
        editor.apply();
        mGuideLayout.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_guide_layout, new SecondGuideFragment(), SecondGuideFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 关闭引导页，进入首页
     */
    private void closeGuide() {
        Fragment guideFragment = getSupportFragmentManager().findFragmentByTag(SecondGuideFragment.class.getSimpleName());
        if (guideFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(guideFragment).commitAllowingStateLoss();
        }
        mGuideLayout.setVisibility(View.GONE);
        // No tab was shown while the guide was up, so checking home here creates the home
        // fragment.
        changeChecked(0);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        // Returns null for any tag other than the two tab names.
        Fragment fragment = null;
        if (HomeFragment.class.getSimpleName().equals(tag)) {
            fragment = new HomeFragment();
        }
        if (ProfileFragment.class.getSimpleName().equals(tag)) {
            fragment = new ProfileFragment();
        }
        return fragment;
    }
}
