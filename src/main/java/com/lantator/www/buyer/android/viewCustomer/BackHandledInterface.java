/*
 * Lets a host be told which BackHandledFragment is currently selected.
 */
package com.lantator.www.buyer.android.viewCustomer;

public interface BackHandledInterface {

    void setSelectedFragment(BackHandledFragment selectedFragment);

}
