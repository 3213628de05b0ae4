package com.valrovan.sdk.dto;

/**
 * Carries the data of an init response in a public Data field, besides what BaseResponse holds.
 * Data is a plain holder of twenty-five private fields, with a getter for each and a setter for
 * all but ip_info; no accessor checks or converts a value.
 */
public class InitResponse extends BaseResponse {

    /**
     * Data is an inner class, not static, so an instance needs an enclosing InitResponse, as in
     * response.new Data(); RebateActResponse.Data is static instead.
     */
    public class Data {

        public String getAccess_token() {
            return access_token;
        }

        /**
         * alive is the only numeric field: it reads 0 until set, while each String field reads
         * null.
         */
        public long getAlive() {
            return alive;
        }

        public String getBarrage_content() {
            return barrage_content;
        }

        public String getCheck_login() {
            return check_login;
        }

        /**
         * check_login, check_pay and every is_ field are Strings, so callers decide which text
         * means on; nothing here parses them.
         */
        public String getCheck_pay() {
            return check_pay;
        }

        public String getConfig() {
            return config;
        }

        /**
         * current_time is a String too, so any time arithmetic needs parsing by the caller.
         */
        public String getCurrent_time() {
            return current_time;
        }

        public String getH5_url() {
            return h5_url;
        }

        public String getIs_anti_addiction() {
            return is_anti_addiction;
        }

        public String getIs_autologin() {
            return is_autologin;
        }

        public String getIs_barrage() {
            return is_barrage;
        }

        public String getIs_log() {
            return is_log;
        }

        public String getIs_ota() {
            return is_ota;
        }

        public String getIs_pay_failover() {
            return is_pay_failover;
        }

        public String getIs_push() {
            return is_push;
        }

        public String getIs_update() {
            return is_update;
        }

        public String getIs_vertify() {
            return is_vertify;
        }

        public String getLogin_notice() {
            return login_notice;
        }

        public String getNotice() {
            return notice;
        }

        public String getPay_notice() {
            return pay_notice;
        }

        /**
         * The three protocal_ values are separate strings; nothing here keeps them consistent with
         * each other.
         */
        public String getProtocal_update() {
            return protocal_update;
        }

        public String getProtocal_url() {
            return protocal_url;
        }

        public String getProtocal_version() {
            return protocal_version;
        }

        public String getVertify_key() {
            return vertify_key;
        }

        /**
         * ip_info has no setter, so it can be filled only by code inside InitResponse or by
         * reflection.
         */
        public String getIp_info() {
            return ip_info;
        }

        /**
         * Each setter stores its argument as given, null and empty strings included.
         */
        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setAlive(long alive) {
            this.alive = alive;
        }

        public void setBarrage_content(String barrage_content) {
            this.barrage_content = barrage_content;
        }

        public void setCheck_login(String check_login) {
            this.check_login = check_login;
        }

        public void setCheck_pay(String check_pay) {
            this.check_pay = check_pay;
        }

        public void setConfig(String config) {
            this.config = config;
        }

        public void setCurrent_time(String current_time) {
            this.current_time = current_time;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public void setIs_anti_addiction(String is_anti_addiction) {
            this.is_anti_addiction = is_anti_addiction;
        }

        public void setIs_autologin(String is_autologin) {
            this.is_autologin = is_autologin;
        }

        public void setIs_barrage(String is_barrage) {
            this.is_barrage = is_barrage;
        }

        public void setIs_log(String is_log) {
            this.is_log = is_log;
        }

        public void setIs_ota(String is_ota) {
            this.is_ota = is_ota;
        }

        public void setIs_pay_failover(String is_pay_failover) {
            this.is_pay_failover = is_pay_failover;
        }

        public void setIs_push(String is_push) {
            this.is_push = is_push;
        }

        public void setIs_update(String is_update) {
            this.is_update = is_update;
        }

        public void setIs_vertify(String is_vertify) {
            this.is_vertify = is_vertify;
        }

        public void setLogin_notice(String login_notice) {
            this.login_notice = login_notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setPay_notice(String pay_notice) {
            this.pay_notice = pay_notice;
        }

        public void setProtocal_update(String protocal_update) {
            this.protocal_update = protocal_update;
        }

        public void setProtocal_url(String protocal_url) {
            this.protocal_url = protocal_url;
        }

        public void setProtocal_version(String protocal_version) {
            this.protocal_version = protocal_version;
        }

        public void setVertify_key(String vertify_key) {
            this.vertify_key = vertify_key;
        }

        /**
         * All fields are private; code outside InitResponse reads and writes them through the
         * accessors above.
         */
        private String access_token;
        private long alive;
        private String barrage_content;
        private String check_login;
        private String check_pay;
        private String config;
        private String current_time;
        private String h5_url;
        private String is_anti_addiction;
        private String is_autologin;
        private String is_barrage;
        private String is_log;
        private String is_ota;
        private String is_pay_failover;
        private String is_push;
        private String is_update;
        private String is_vertify;
        private String login_notice;
        private String notice;
        private String pay_notice;
        private String protocal_update;
        private String protocal_url;
        private String protocal_version;
        private String vertify_key;
        private String ip_info;
    }

    /**
     * Public and not final; it is null until something assigns it, so check it before calling a
     * getter.
     */
    public Data data;

}
