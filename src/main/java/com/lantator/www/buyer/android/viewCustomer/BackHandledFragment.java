package com.lantator.www.buyer.android.viewCustomer;

import com.lantator.www.buyer.android.base.BaseFragment;

/**
 * A fragment that may take the back press first. On start it tells its activity, which must
 * implement BackHandledInterface, that it is the selected fragment.
 */
public abstract class BackHandledFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
    }

    /**
     * @return true when the fragment handled the back press, so the activity does nothing more
     */
    public abstract boolean onBackPressed();
}
