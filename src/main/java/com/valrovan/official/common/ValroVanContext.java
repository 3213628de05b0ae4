/*
 * Static fields shared by the ValroVan platform's code. InitManager sets initResultBean to the
 * same object it stores in SdkConfig.initResult.
 */
package com.valrovan.official.common;

import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.InitResult;

/**
 * State of the ValroVan platform: its app, the login's real-name status, the init answer and
 * whether the rebate float shows.
 */
public class ValroVanContext {

    public static AppInfo appInfo;
    public static CertResult certResult;
    public static InitResult initResultBean;
    public static boolean is_show_yf;
}
