/*
 * Builds the coloured prompt texts for the real-name and play-time limit dialogs. Each static
 * method joins fixed phrases with the numbers it is given. Key parts are coloured red with
 * ForegroundColorSpan, and most other parts black through getBlackText. Limits above 1 hour are
 * printed as hours and smaller ones as minutes; the methods differ in whether minutes are cut to
 * whole numbers. No state is kept.
 */
package prj.iyinghun.platform.sdk.realname;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class VerifyNameV3JointHelper {
    /**
     * Above 1 the raw double is printed, e.g. 1.5 gives "1.5小时". From just above
     * 0 up to 1 it is cut to whole minutes, e.g. 0.5 gives "30分钟" and 1 gives "60分钟". -1, 0 and
     * other negatives leave the amount empty.
     */
    public static CharSequence getVisitorStartHint(double hour){
        String minStr = "";
        // -1 is tested first but gives the same empty amount as 0 and other negatives.
        if (hour == -1){
            minStr = "";
        }else if (hour > 1){
            minStr = hour+"小时";
        }else if (hour <= 1 && hour > 0){
            minStr = ""+(int)(hour * 60)+"分钟";
        }
        SpannableStringBuilder finalSsb = getBlackText("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder ssbSfzRz = new SpannableStringBuilder("实名认证。");
        SpannableStringBuilder ssbSfzRzWillUser = getBlackText("无实名验证的用户会受到");
        // The red span covers the whole segment. With an empty amount it reads "充值功能和游戏时长", still
        // in red.
        SpannableStringBuilder ssbSfzRzTimeLimit = new SpannableStringBuilder("充值功能和"+minStr+"游戏时长");
        SpannableStringBuilder ssbSfzRzWillUserAToM = getBlackText("限制。");
        ssbSfzRz.setSpan(new ForegroundColorSpan(Color.RED),0, ssbSfzRz.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbSfzRzTimeLimit.setSpan(new ForegroundColorSpan(Color.RED),0, ssbSfzRzTimeLimit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalSsb.append(ssbSfzRz).append(ssbSfzRzWillUser).append(ssbSfzRzTimeLimit).append(ssbSfzRzWillUserAToM);
        return finalSsb;
    }

    /**
     * Minutes are not cast to int here, so a double prints with a decimal. For example, 0.5 gives
     * "30.0分钟", 1 gives "60.0分钟" and 2 gives "2.0小时". 0 is not guarded and gives "0.0分钟".
     */
    public static CharSequence getVisitorTimeendHint(double hour){
        String minStr = "";
        if (hour > 1){
            minStr = hour+"小时";
        }else{
            minStr = ""+hour * 60+"分钟";
        }
        SpannableStringBuilder finalSsb = getBlackText("根据国家相关法规，未实名认证的玩家每天的累积游戏时间");
        SpannableStringBuilder ssbMax60 = new SpannableStringBuilder("不能超过"+minStr);
        // The text always says the time is used up ("超时"), whatever hour holds.
        SpannableStringBuilder ssbMaxNowTime = getBlackText("。您今天的游戏时间已");
        SpannableStringBuilder ssbMaxNowOver = new SpannableStringBuilder("超时");
        SpannableStringBuilder ssbMaxNowOf = getBlackText("，请进行");
        SpannableStringBuilder ssbSfzRz = new SpannableStringBuilder("实名认证");
        ssbMax60.setSpan(new ForegroundColorSpan(Color.RED),0, ssbMax60.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbMaxNowOver.setSpan(new ForegroundColorSpan(Color.RED),0, ssbMaxNowOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbSfzRz.setSpan(new ForegroundColorSpan(Color.RED),0, ssbSfzRz.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The plain String appended last gets no span of its own, so it shows in the view's
        // default text colour.
        finalSsb.append(ssbMax60).append(ssbMaxNowTime).append(ssbMaxNowOver)
                .append(ssbMaxNowOf).append(ssbSfzRz).append("解除限制。");
        return finalSsb;
    }

    /**
     * hour is the daily limit, formatted as in getVisitorTimeendHint; time is the number of
     * minutes already played.
     */
    public static CharSequence getVisitorTimeWillHint(double hour,int time){
        String minStr = "";
        if (hour > 1){
            minStr = hour+"小时";
        }else{
            minStr = ""+hour * 60+"分钟";
        }
        String timeStr = "";
        if (time > 60){
            // Above 60 the minutes are divided by a float. For example, 90 gives "1.5小时" and 120
            // gives "2.0小时". Values of 60 or less stay in minutes, so 60 gives "60分钟".
            timeStr = ""+time/60.f+"小时";
        }else{
            timeStr = ""+time+"分钟";
        }
        SpannableStringBuilder finalSsb = getBlackText("根据国家相关法规，未实名认证的玩家每天累积游戏时间");
        SpannableStringBuilder ssbMax60 = new SpannableStringBuilder("不能超过"+minStr);
        SpannableStringBuilder ssbMaxNowTime = getBlackText("。您今天的游戏时间已");
        SpannableStringBuilder ssbMaxNowOver = new SpannableStringBuilder("累计"+timeStr);
        SpannableStringBuilder ssbMaxNowOf = getBlackText("，请及时下线避免损失。");
        ssbMax60.setSpan(new ForegroundColorSpan(Color.RED),0, ssbMax60.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbMaxNowOver.setSpan(new ForegroundColorSpan(Color.RED),0, ssbMaxNowOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalSsb.append(ssbMax60).append(ssbMaxNowTime).append(ssbMaxNowOver)
                .append(ssbMaxNowOf);
        return finalSsb;
    }

    /**
     * Only the opening sentence of the visitor start hint, without any limit wording.
     */
    public static CharSequence getUnforceHint(){
        SpannableStringBuilder finalSsb = getBlackText("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder ssbSfzRz = new SpannableStringBuilder("实名认证。");
        ssbSfzRz.setSpan(new ForegroundColorSpan(Color.RED),0, ssbSfzRz.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalSsb.append(ssbSfzRz);
        return finalSsb;
    }

    /**
     * Returns null unless hour is positive and the list has at least two entries. Only the first
     * two entries are used, joined with " - ": ["a", "b"] gives "a - b". Callers must handle the
     * null.
     */
    public static CharSequence getCpPlaytimeLoginHint(double hour, List<String> cpPlaytimeActiveList){
        SpannableStringBuilder finalSsb = null;
        if(hour > 0 && cpPlaytimeActiveList != null && cpPlaytimeActiveList.size() >= 2){
            String minStr = "";
            if (hour > 1){
                minStr = hour+"小时";
            }else{
                // Minutes are cut to int here, so 0.75 gives "45分钟".
                minStr = ""+(int)(hour * 60)+"分钟";
            }
            String timeShow = cpPlaytimeActiveList.get(0) + " - " + cpPlaytimeActiveList.get(1);

            // Built with plain builders instead of getBlackText, so the uncoloured parts of this
            // text take the view's default colour rather than black.
            finalSsb = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder ssb18 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder ssbCanYouPlay = new SpannableStringBuilder("的玩家被纳入防沉迷系统，每日游戏不能超过");
            SpannableStringBuilder ssb60 = new SpannableStringBuilder(minStr);
            SpannableStringBuilder ssbTimeCanYouPlay = new SpannableStringBuilder("，每日");
            SpannableStringBuilder ssbWenjinCanYouPlay = new SpannableStringBuilder(timeShow);
            SpannableStringBuilder ssbCanYouPlayStr = new SpannableStringBuilder("，不能登录游戏 , 请合理安排游戏时间。");

            ssb18.setSpan(new ForegroundColorSpan(Color.RED),0, ssb18.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb60.setSpan(new ForegroundColorSpan(Color.RED),0, ssb60.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbWenjinCanYouPlay.setSpan(new ForegroundColorSpan(Color.RED),0, ssbWenjinCanYouPlay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSsb.append(ssb18).append(ssbCanYouPlay).append(ssb60)
                    .append(ssbTimeCanYouPlay).append(ssbWenjinCanYouPlay).append(ssbCanYouPlayStr);
        }

        return finalSsb;
    }

    /**
     * nowMin is in minutes. If either value is not positive, the fixed generic
     * text is returned instead.
     */
    public static CharSequence getCpPlaytimeWeakHint(double maxHour,int nowMin) {
        // 默认提示
        SpannableStringBuilder ssbTimeWeak = getBlackText("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");

        // 根据服务器返回判断
        if(maxHour > 0 && nowMin > 0) {
            String minStr = "";
            if (maxHour > 1) {
                minStr = maxHour + "小时";
            } else {
                // Not cast to int, so 0.5 gives "30.0分钟".
                minStr = "" + maxHour * 60 + "分钟";
            }

            ssbTimeWeak = getBlackText("根据国家相关法规，");
            SpannableStringBuilder ssbTimeWeak18 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder ssbTimeWeakUser = getBlackText("的玩家每日游戏时间不能超过");
            SpannableStringBuilder ssbTimeWeakMin = new SpannableStringBuilder(minStr);
            SpannableStringBuilder ssbTimeWeakNow = getBlackText("您今天的时间已累计");
            SpannableStringBuilder ssbNowMin = new SpannableStringBuilder(nowMin + "分钟");
            // This closing segment gets no span and shows in the default colour.
            SpannableStringBuilder ssbTimeWeakNowWillOut = new SpannableStringBuilder("，请及时下线避免损失。");

            ssbTimeWeak18.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbTimeWeak18.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbTimeWeakMin.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbTimeWeakMin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbNowMin.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbNowMin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbTimeWeak.append(ssbTimeWeak18).append(ssbTimeWeakUser).append(ssbTimeWeakMin)
                    .append(ssbTimeWeakNow).append(ssbNowMin).append(ssbTimeWeakNowWillOut);
        }
        return ssbTimeWeak;
    }

    /**
     * A non-positive maxHour replaces the number with a generic phrase, so the sentence still reads
     * correctly.
     */
    public static CharSequence getCpPlaytimeTimeendHint(double maxHour) {
        String minStr = "";
        if (maxHour > 0) {
            if (maxHour > 1) {
                minStr = maxHour + "小时";
            } else {
                // As in the visitor hints, 0.5 gives "30.0分钟" and 1.5 gives "1.5小时".
                minStr = "" + maxHour * 60 + "分钟";
            }
        } else {
            minStr = "允许游玩的时间";
        }

        SpannableStringBuilder finalSsb = getBlackText("根据国家相关法规，");
        SpannableStringBuilder ssbCfzTime = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder ssbMinTime = getBlackText("的玩家每日游戏时间不能超过");
        SpannableStringBuilder ssbMaxTime = new SpannableStringBuilder(minStr);
        SpannableStringBuilder ssbXzTime = getBlackText("您今天的时间已");
        SpannableStringBuilder ssbXz = new SpannableStringBuilder("超时");
        SpannableStringBuilder ssbLastText = new SpannableStringBuilder("，请下线休息。");

        ssbCfzTime.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbCfzTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbMaxTime.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbMaxTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbXz.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbXz.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        finalSsb.append(ssbCfzTime).append(ssbMinTime).append(ssbMaxTime)
                .append(ssbXzTime).append(ssbXz).append(ssbLastText);
        return finalSsb;
    }

    public static CharSequence getCpCurfewHint(List<String> cpCurfewList){
        SpannableStringBuilder finalSsb = getBlackText("根据国家相关法规，根据国家相关法规规定，未满18周岁的玩家在该时间段无法游玩游戏。");
        // Exactly two entries are needed for the detailed text. They are joined with "-" without
        // spaces, so ["a", "b"] gives "a-b". Null or any other size keeps the generic sentence.
        if (cpCurfewList != null && cpCurfewList.size() == 2){
            finalSsb = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder ssb18Time = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder ssbMaxWan = getBlackText("的玩家");
            SpannableStringBuilder ssbMinWanTime = new SpannableStringBuilder(cpCurfewList.get(0) + "-" + cpCurfewList.get(1));
            ssb18Time.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb18Time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbMinWanTime.setSpan(new ForegroundColorSpan(Color.RED), 0, ssbMinWanTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSsb.append(ssb18Time).append(ssbMaxWan).append(ssbMinWanTime).append("不能登陆游戏。");
        }
        return finalSsb;
    }

    public static SpannableStringBuilder getBlackText(String oldText){
        SpannableStringBuilder newSsb = new SpannableStringBuilder(oldText);
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the black span from growing over text appended after it.
        // Red segments appended later therefore keep their own colour.
        newSsb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, newSsb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return newSsb;
    }
}
