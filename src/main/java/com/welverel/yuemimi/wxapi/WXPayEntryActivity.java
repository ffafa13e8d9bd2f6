package com.welverel.yuemimi.wxapi;

/**
 * Started by WeChat with a pay result; handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
