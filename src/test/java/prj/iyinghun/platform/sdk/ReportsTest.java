/*
 * Drives the game's report calls on YH_Platform after init and a login as uid u100. Each test then
 * parses the protobuf body the server received on an /fxa1 path, or on /bna1/xiadan for channel
 * 17, and checks its fields against the role map. await blocks on the server for the request
 * numbered count to a path and fails when none arrives. String values from the maps are read as
 * numbers and flags, with defaults for empty or missing values. The online-time tests run a
 * BnUnityActivity through pause and stop, with the process ranked as cached, to bring out
 * /fxa1/dur.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.BindInfoManager;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.BnStatsProto;
import prj.iyinghun.platform.sdk.statistics.StatsProto;
import prj.iyinghun.unity.sdk.BnUnityActivity;
import stub.server.PlatformServer;

/** The game's role reports and the online time reaching /fxa1 on the platform server stand-in. */
public class ReportsTest extends SdkTestBase {

    /**
     * init, the Mi login and the game server's login response, as a game makes them (uid "u100"); waits
     * until the platform's user info is handled (the ENTER report)
     */
    static void login(SdkTestBase game) throws Exception {
        // The base login also waits for a new /fxa1/enter request, so every report below is made
        // once the platform's user info is handled.
        game.init();
        game.login("u100");
    }

    /** the role map with the keys BnUnitySDK.getRoleInfo gives */
    static HashMap<String, Object> role(String level) {
        // Every value is a string, as the game passes them; the reports turn rl, vl and rcoin into
        // the ints that assertRole checks.
        HashMap<String, Object> m = new HashMap<>();
        m.put("uid", "u100");
        m.put("rid", "r7");
        m.put("rn", "Hero 七");
        m.put("rl", level);
        m.put("vl", "3");
        m.put("sid", "s2");
        m.put("sn", "Server 2");
        m.put("rcoin", "120");
        m.put("party", "Guild");
        m.put("rctime", "1700000000");
        return m;
    }

    static PlatformServer.Request await(String path, int count) throws Exception {
        // Waits up to 15 seconds for the request numbered count to path; a null result fails with
        // the path as the message.
        PlatformServer.Request r = server.await(path, count, 15000);
        assertNotNull(path, r);
        return r;
    }

    /**
     * The map's strings come back as numbers: "3" gives vip level 3 and "120" gives coin 120.
     */
    private static void assertRole(StatsProto.RoleInfo r, int level) {
        assertEquals("s2", r.getServerId());
        assertEquals("Server 2", r.getServerName());
        assertEquals("r7", r.getRoleId());
        assertEquals("Hero 七", r.getRoleName());
        assertEquals(level, r.getRoleLevel());
        assertEquals(3, r.getVipLevel());
        assertEquals(120, r.getRoleCoin());
        assertEquals("Guild", r.getParty());
        assertEquals("u100", r.getUid());
    }

    @Test
    public void createLoginAndUpdateRoleReachTheStatsServer() throws Exception {
        login(this);
        YH_Platform.getInstance().onUploadCreateRole(activity, role("1"));
        // Each await runs before the next call, so the three reports are taken one at a time:
        // create, then login, then update.
        StatsProto.RoleRequest created = StatsProto.RoleRequest.parseFrom(await("/fxa1/role", 1).data);
        YH_Platform.getInstance().onLoginRoleInfo(activity, role("1"));
        StatsProto.GameRequest entered = StatsProto.GameRequest.parseFrom(await("/fxa1/game", 1).data);
        YH_Platform.getInstance().onUpdateRoleInfo(activity, role("2"));
        StatsProto.RoleUpdateRequest updated = StatsProto.RoleUpdateRequest.parseFrom(await("/fxa1/roleup", 1).data);

        YH_Platform game = YH_Platform.getInstance();
        assertFalse(game.getGameID().isEmpty());
        assertEquals(game.getGameID(), created.getGameId());
        assertEquals(game.getChannelID(), created.getChannelId());
        assertEquals(game.getAppID(), created.getAppId());
        // This is the android id that newGame writes into Settings.Secure, carried in the common
        // info.
        assertEquals("9774d56d682e549c", created.getCommonInfo().getAndroidId());
        assertRole(created.getRoleInfo(), 1);
        assertEquals(game.getGameID(), entered.getGameId());
        assertRole(entered.getRoleInfo(), 1);
        assertEquals(game.getAppID(), updated.getAppId());
        // Only the update carries level 2, from role("2"); the create and login reports keep level
        // 1.
        assertRole(updated.getRoleInfo(), 2);
    }

    @Test
    public void taskEventReachesTheStatsServer() throws Exception {
        login(this);
        YH_Platform.getInstance().onReportTaskEvent(activity, "chapter-3", role("9"));
        StatsProto.TaskRequest task = StatsProto.TaskRequest.parseFrom(await("/fxa1/task", 1).data);
        assertEquals("chapter-3", task.getTaskName());
        assertEquals("u100", task.getUid());
        assertEquals("s2", task.getServerId());
        assertEquals("r7", task.getRoleId());
        // role("9") gives the task report its role level 9.
        assertEquals(9, task.getRoleLevel());
        assertEquals(YH_Platform.getInstance().getGameID(), task.getGameId());
    }

    @Test
    public void aChannel17OrderReportCarriesTheBoundBnUid() throws Exception {
        // The channel id comes from the manifest meta-data and is cached in SdkInfo's channelID
        // field, so both must change for the SDK to see 17.
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        Object channel = meta.get("YH_CHANNEL_ID");
        Field cached = SdkInfo.class.getDeclaredField("channelID");
        cached.setAccessible(true);
        meta.putString("YH_CHANNEL_ID", "17");
        // Clearing the cached field makes SdkInfo read YH_CHANNEL_ID again, which now gives "17".
        cached.set(SdkInfo.getInstance(), null);
        try {
            login(this);
            // the platform's user info binds the BN account
            BindInfoManager.getInstance().bindAccount(activity, "bn9,bnName," + RC4.encodeRC4("pw", ChannelManager.getInstance().getPaySign()));
            YH_Platform.getInstance().buy(activity, ChannelPayTest.payInfo("cp1"), new Answers());
            BnStatsProto.XiaoDanRequest order = BnStatsProto.XiaoDanRequest.parseFrom(await("/bna1/xiadan", 1).data);
            assertEquals("bn9", order.getBnUid());
            // The four order fields are joined so that one assertion checks them together against
            // the values from payInfo("cp1").
            assertEquals("r1|s1|600|cp1", order.getUid() + "|" + order.getId() + "|" + order.getAmount() + "|" + order.getOrder());
        } finally {
            // Puts the old meta-data value back and clears the cache again, even when an assertion
            // fails, so later tests read the old channel.
            meta.putString("YH_CHANNEL_ID", String.valueOf(channel));
            cached.set(SdkInfo.getInstance(), null);
        }
    }

    @Test
    public void buyItemReachesTheStatsServer() throws Exception {
        login(this);
        HashMap<String, Object> item = new HashMap<>();
        item.put("aname", "shop");
        item.put("iname", "sword");
        item.put("coin", "300");
        item.put("icount", "2");
        item.put("isGain", "true");
        item.put("isPay", "false");
        item.put("bind", "true");
        // role first, item second, as BnUnitySDK.onBuyItem hands them on
        YH_Platform.getInstance().onBuyItem(activity, role("4"), item);
        StatsProto.ConsumeRequest gold = StatsProto.ConsumeRequest.parseFrom(await("/fxa1/gold", 1).data);
        assertEquals("u100", gold.getUid());
        assertEquals("r7", gold.getRoleId());
        assertEquals("s2", gold.getServerId());
        assertEquals(4, gold.getRoleLevel());
        assertEquals("shop", gold.getAname());
        assertEquals("sword", gold.getIname());
        // coin and icount arrive as strings and are checked as numbers; the three flags are read
        // from "true" and "false".
        assertEquals(300, gold.getCoin());
        assertEquals(2, gold.getItemCount());
        assertTrue(gold.getIsGain());
        assertFalse(gold.getIsPay());
        assertTrue(gold.getBind());
    }

    @Test
    public void itemReportDefaultsAndUnnamedTask() throws Exception {
        login(this);
        HashMap<String, Object> item = new HashMap<>();
        item.put("aname", "shop");
        item.put("iname", "potion");
        item.put("coin", "5");
        item.put("icount", "");
        YH_Platform.getInstance().onBuyItem(activity, role("4"), item);
        StatsProto.ConsumeRequest gold = StatsProto.ConsumeRequest.parseFrom(await("/fxa1/gold", 1).data);
        // An empty icount gives a count of 1; with isPay, isGain and bind absent, isPay reads true
        // and the other two read false.
        assertEquals(1, gold.getItemCount());
        assertTrue(gold.getIsPay());
        assertFalse(gold.getIsGain());
        assertFalse(gold.getBind());
        assertEquals(5, gold.getCoin());

        YH_Platform.getInstance().onReportTaskEvent(activity, "", role("4"));
        // An empty task name is sent as "unknown".
        assertEquals("unknown", StatsProto.TaskRequest.parseFrom(await("/fxa1/task", 1).data).getTaskName());
    }

    @Test
    public void roleReportsWaitForTheLoginAndLevelsThatAreNoNumbersAreZero() throws Exception {
        init();
        Answers logout = new Answers();
        YH_Platform.getInstance().logout(activity, logout);
        // Logout after init answers 21, so the create report below is made with no user logged in.
        until(logout, 21);
        HashMap<String, Object> early = role("1");
        early.put("rid", "logged-out");
        // Made before any login, and marked with rid "logged-out" so it cannot be mistaken for the
        // report made after the login.
        YH_Platform.getInstance().onUploadCreateRole(activity, early);
        login(this);
        HashMap<String, Object> odd = role("high");
        YH_Platform.getInstance().onUploadCreateRole(activity, odd);
        StatsProto.RoleInfo r = StatsProto.RoleRequest.parseFrom(await("/fxa1/role", 1).data).getRoleInfo();
        // Exactly one role request has reached the server: the one made after the login, with rid
        // r7.
        assertEquals(1, server.requests("/fxa1/role").size());
        assertEquals("r7", r.getRoleId());
        // Once rl is "high", level, vip level and coin all read 0, even though the map still holds
        // vl "3" and rcoin "120".
        assertEquals(0, r.getRoleLevel());
        assertEquals(0, r.getVipLevel());
        assertEquals(0, r.getRoleCoin());
        assertEquals("Server 2", r.getServerName());
    }

    @Test
    public void onlineTimeIsReportedWhenTheGameGoesToTheBackground() throws Exception {
        // A BnUnityActivity with its own controller replaces the base activity, so that pause and
        // stop can be driven on it.
        ActivityController<BnUnityActivity> game = Robolectric.buildActivity(BnUnityActivity.class).setup();
        activity = game.get();
        login(this);
        YH_Platform.getInstance().onLoginRoleInfo(activity, role("5"));
        await("/fxa1/game", 1);
        // The time is taken in seconds since the epoch, the unit of the report's time and lifeId.
        long before = System.currentTimeMillis() / 1000;
        // The process is ranked cached before the stop, so the stop counts as going to the
        // background.
        setForeground(false);
        game.pause().stop();
        StatsProto.OnlineRequest online = StatsProto.OnlineRequest.parseFrom(await("/fxa1/dur", 1).data);
        long now = System.currentTimeMillis() / 1000;
        assertEquals("u100", online.getUid());
        assertEquals("s2", online.getServerId());
        assertEquals("r7", online.getRoleId());
        assertEquals(5, online.getRoleLevel());
        assertEquals(YH_Platform.getInstance().getGameID(), online.getGameId());
        // The report's time must fall between the two clock readings taken around the stop.
        assertTrue(online.getTime() >= before && online.getTime() <= now);
        long lifeId = Long.parseLong(online.getLifeId());
        // lifeId is a start time in seconds no later than the stop, and the duration cannot exceed
        // the span from it to now.
        assertTrue(lifeId > 0 && lifeId <= before);
        assertTrue(online.getDuration() >= 0 && online.getDuration() <= now - lifeId);
    }

    @Test
    public void timeInTheBackgroundIsNotOnlineTime() throws Exception {
        ActivityController<BnUnityActivity> game = Robolectric.buildActivity(BnUnityActivity.class).setup();
        activity = game.get();
        login(this);
        setForeground(false);
        game.pause().stop();
        String lifeId = StatsProto.OnlineRequest.parseFrom(await("/fxa1/dur", 1).data).getLifeId();
        // the answer restarts the timer and clears the cached report
        until(() -> !activity.getSharedPreferences("onlineTimeInfo", 0).contains("data"));
        Thread.sleep(2100); // two whole seconds in the background
        setForeground(true);
        // Back in the foreground, restart and resume keep the same lifeId, as the next assertion
        // checks.
        game.restart().resume();
        setForeground(false);
        game.pause().stop();
        StatsProto.OnlineRequest second = StatsProto.OnlineRequest.parseFrom(await("/fxa1/dur", 2).data);
        assertEquals(lifeId, second.getLifeId());
        // The 2.1 s spent in the background are left out, so the second duration is at most 1
        // second.
        assertTrue("duration " + second.getDuration(), second.getDuration() <= 1);
    }
}
