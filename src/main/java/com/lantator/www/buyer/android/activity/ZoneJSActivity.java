package com.lantator.www.buyer.android.activity;

/**
 * 专区类型4、5及会员升级的JS页面 ("type_agreement"), shown as a SpecialAreaActivity.
 */
public class ZoneJSActivity extends SpecialAreaActivity {
}
