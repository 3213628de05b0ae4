/*
 * Holds the SDK's user-facing texts in static fields. They stay null until Messages.load() runs.
 * load() must run again after SdkConfig.lang changes for the texts to follow it.
 */
package com.valrovan.sdk.common;

/**
 * Texts the SDK shows or reports, in the language of SdkConfig.lang.
 */
public class CommonConfig {

    public static class Messages {
        public static String initFailed;
        public static String loginNoticeTitle;
        public static String payFailed;
        public static String payNoticeTitle;
        public static String payUnavailable;
        public static String redirectFailed;

        /**
         * Fills the texts for SdkConfig.lang: "en" gives English, anything else Chinese.
         */
        public static void load() {
            // Calling equalsIgnoreCase on the literal tolerates a null lang, which falls through
            // to the Chinese texts, as does any value other than "en" in any letter case.
            if ("en".equalsIgnoreCase(SdkConfig.lang)) {
                initFailed = "Initialization failed";
                loginNoticeTitle = "Notice";
                payFailed = "Payment failed";
                payNoticeTitle = "Payment notice";
                payUnavailable = "Payment is unavailable";
                redirectFailed = "Failed to open the page";
            } else {
                initFailed = "初始化失败";
                loginNoticeTitle = "公告";
                payFailed = "支付失败";
                payNoticeTitle = "充值公告";
                payUnavailable = "支付暂不可用";
                redirectFailed = "页面打开失败";
            }
        }
    }
}
