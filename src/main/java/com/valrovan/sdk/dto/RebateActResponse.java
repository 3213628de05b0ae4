/*
 * Carries the rebate activity response in a public Data field, besides what BaseResponse holds.
 * Data keeps nine String fields and one PopupInfo, which in turn holds a type and a url. Both
 * nested classes are static, so they can be made without an outer instance. Accessors store and
 * return values unchanged.
 */
package com.valrovan.sdk.dto;

/*
* 返利活动接口的返回数据
* */
public class RebateActResponse  extends BaseResponse {
    /**
     * Null until assigned, so readers should check it before calling a getter.
     */
    public Data data;

    public static class Data {

        private String is_red;
        private String reg_content;
        private String style;
        private String open;
        /**
         * Null unless set, so getPopup_info may return null and callers check it before reading
         * type or url.
         */
        private PopupInfo popup_info;
        private String is_vertical_open;
        private String is_cp_rebate;
        private String auto_popup;
        private String tk;
        /**
         * Separate from PopupInfo.url; setting one leaves the other unchanged.
         */
        private String url;

        public String getAuto_popup() {
            return auto_popup;
        }

        public String getIs_cp_rebate() {
            return is_cp_rebate;
        }

        public String getIs_red() {
            return is_red;
        }

        public String getIs_vertical_open() {
            return is_vertical_open;
        }

        public String getOpen() {
            return open;
        }

        public PopupInfo getPopup_info() {
            return popup_info;
        }

        public String getReg_content() {
            return reg_content;
        }

        public String getStyle() {
            return style;
        }

        public String getTk() {
            return tk;
        }

        public String getUrl() {
            return url;
        }

        public void setAuto_popup(String auto_popup) {
            this.auto_popup = auto_popup;
        }

        public void setIs_cp_rebate(String is_cp_rebate) {
            this.is_cp_rebate = is_cp_rebate;
        }

        public void setIs_red(String is_red) {
            this.is_red = is_red;
        }

        public void setIs_vertical_open(String is_vertical_open) {
            this.is_vertical_open = is_vertical_open;
        }

        public void setOpen(String open) {
            this.open = open;
        }

        /**
         * Stores the reference, so later changes to the passed PopupInfo show through
         * getPopup_info.
         */
        public void setPopup_info(PopupInfo popup_info) {
            this.popup_info = popup_info;
        }

        public void setReg_content(String reg_content) {
            this.reg_content = reg_content;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public void setTk(String tk) {
            this.tk = tk;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    public static class PopupInfo {

        /**
         * These fields are package-private, so classes in com.valrovan.sdk.dto can read them without
         * the getters.
         */
        String type;
        String url;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
