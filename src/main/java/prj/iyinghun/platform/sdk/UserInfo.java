/*
 * Holds the logged-in account's session data in one shared instance reached through getInstance,
 * with two nested holders for anti-addiction settings and channel real-name data. String fields
 * start as empty strings and Logout resets them to that, so their getters return "" rather than
 * null unless a caller stores null. Callers fill the object through setters and read it back
 * elsewhere; nothing here validates or persists the values.
 */
package prj.iyinghun.platform.sdk;

/**
 * 描述: 当前登录用户信息
 */
public class UserInfo {

    /**
     * Created at class load; the public constructor still lets other code make separate instances,
     * which getInstance never returns.
     */
    private static UserInfo instance = new UserInfo();

    private String uid = "";
    private String cUid = "";
    private String token = "";
    private String bnUid = "";
    private String sessionID = "";
    private String real_name = "";
    private String idCard = "";
    private boolean updateRealName = false;
    /**
     * Stays null until setInfoVerify_v3 is called and goes back to null on Logout, so readers must
     * check for null.
     */
    private Verify_v3 infoVerify_v3;
    /**
     * Non-null from construction on: Logout replaces it with a new holder rather than clearing it.
     */
    private ChannelRealNameInfo channelRealNameInfo = new ChannelRealNameInfo();

    public UserInfo() {
    }

    public static UserInfo getInstance() {
        return instance;
    }

    // 注销: 清空当前账号信息
    public void Logout() {
        uid = "";
        cUid = "";
        token = "";
        bnUid = "";
        sessionID = "";
        real_name = "";
        idCard = "";
        updateRealName = false;
        infoVerify_v3 = null;
        // A fresh holder replaces the old one, so a ChannelRealNameInfo reference taken before
        // Logout keeps the previous account's values.
        channelRealNameInfo = new ChannelRealNameInfo();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBnUid() {
        return bnUid;
    }

    public void setBnUid(String bnUid) {
        this.bnUid = bnUid;
    }

    /**
     * Write-only here: this class defines no getter for sessionID.
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public boolean isUpdateRealName() {
        return updateRealName;
    }

    public void setUpdateRealName(boolean updateRealName) {
        this.updateRealName = updateRealName;
    }

    public Verify_v3 getInfoVerify_v3() {
        return infoVerify_v3;
    }

    public void setInfoVerify_v3(Verify_v3 infoVerify_v3) {
        this.infoVerify_v3 = infoVerify_v3;
    }

    /**
     * Returns the live holder, so callers change the channel real-name data through its own
     * setters; UserInfo has no setter for it.
     */
    public ChannelRealNameInfo getChannelRealNameInfo() {
        return channelRealNameInfo;
    }

    // 防沉迷配置
    public class Verify_v3 {
        /**
         * Verify_v3 is an inner, non-static class, so creating one needs an enclosing UserInfo,
         * for example UserInfo.getInstance().new Verify_v3(). Every field is a String left null
         * until set, numeric limits and flags included, so readers must parse and null-check them.
         */
        private String is_visitor;
        private String not_verify_limit_hour;
        private String not_verify_tip_min;
        private String not_verify_limit_witch;
        private String tip_count;
        private String visitor_tip_cnt;
        private String is_adult;
        private String child_limit_hour;
        private String child_tip_min;
        private String rest_time;
        private String rest_tip_min;

        public String getIs_visitor() {
            return is_visitor;
        }

        public void setIs_visitor(String is_visitor) {
            this.is_visitor = is_visitor;
        }

        public String getNot_verify_limit_hour() {
            return not_verify_limit_hour;
        }

        public void setNot_verify_limit_hour(String not_verify_limit_hour) {
            this.not_verify_limit_hour = not_verify_limit_hour;
        }

        public String getNot_verify_tip_min() {
            return not_verify_tip_min;
        }

        public void setNot_verify_tip_min(String not_verify_tip_min) {
            this.not_verify_tip_min = not_verify_tip_min;
        }

        public String getNot_verify_limit_witch() {
            return not_verify_limit_witch;
        }

        public void setNot_verify_limit_witch(String not_verify_limit_witch) {
            this.not_verify_limit_witch = not_verify_limit_witch;
        }

        public String getTip_count() {
            return tip_count;
        }

        public void setTip_count(String tip_count) {
            this.tip_count = tip_count;
        }

        public String getVisitor_tip_cnt() {
            return visitor_tip_cnt;
        }

        public void setVisitor_tip_cnt(String visitor_tip_cnt) {
            this.visitor_tip_cnt = visitor_tip_cnt;
        }

        public String getIs_adult() {
            return is_adult;
        }

        public void setIs_adult(String is_adult) {
            this.is_adult = is_adult;
        }

        public String getChild_limit_hour() {
            return child_limit_hour;
        }

        public void setChild_limit_hour(String child_limit_hour) {
            this.child_limit_hour = child_limit_hour;
        }

        public String getChild_tip_min() {
            return child_tip_min;
        }

        public void setChild_tip_min(String child_tip_min) {
            this.child_tip_min = child_tip_min;
        }

        public String getRest_time() {
            return rest_time;
        }

        public void setRest_time(String rest_time) {
            this.rest_time = rest_time;
        }

        public String getRest_tip_min() {
            return rest_tip_min;
        }

        public void setRest_tip_min(String rest_tip_min) {
            this.rest_tip_min = rest_tip_min;
        }
    }

    // 渠道实名信息
    public static class ChannelRealNameInfo {
        /**
         * Static nested, so it can be built without a UserInfo; a new one starts as not real-named
         * with empty strings, which is the state Logout restores by constructing a new holder.
         */
        private boolean isRealName = false;
        private String real_name = "";
        private String idCard = "";
        private String age = "";
        private String isAdult = "";

        public boolean isRealName() {
            return isRealName;
        }

        public void setIsRealName(boolean isRealName) {
            this.isRealName = isRealName;
        }

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getIsAdult() {
            return isAdult;
        }

        public void setIsAdult(String isAdult) {
            this.isAdult = isAdult;
        }
    }
}
