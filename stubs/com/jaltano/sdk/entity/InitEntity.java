// Stand-in for com.jaltano.sdk.entity.InitEntity of the separate jaltano SDK library (not served here):
// the init data, empty until set.
package com.jaltano.sdk.entity;

import java.util.List;

public class InitEntity {

    public String game_url;

    public List<InitEntity.ReplaceLp> replace_lp;

    public static class ReplaceLp {
        public String intercept;
        public String replace;
    }
}
