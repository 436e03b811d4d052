/*
 * Checks three rules: how requests are signed, the RC4 coding of the package check and the bind
 * password, and how ChannelManager's switches follow the SDK config. sign builds the signature on
 * its own from sorted key=value pairs plus the YH_PAY_SIGN meta-data. It is compared with
 * MyCommon.getSign and with the sign sent on /app/init/v3. The switch test writes ChannelManager's
 * private sdkConfig field through reflection and sets it back to null at the end.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import prj.iyinghun.platform.sdk.common.RC4;
import prj.iyinghun.platform.sdk.manager.BindInfoManager;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

public class RulesTest extends SdkTestBase {

    /**
     * YH_PAY_SIGN from the manifest meta-data is the key for both the md5 signature and RC4.
     */
    private String paySign() throws Exception {
        return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("YH_PAY_SIGN");
    }

    /** The documented rule: md5 of key=value for the keys in order, then the pay sign. */
    private String sign(Map<String, ?> params) throws Exception {
        StringBuilder s = new StringBuilder();
        // TreeMap orders the keys, so {b:2, a:"中 文", c:null} joins with no separators as "a=中
        // 文b=2c=null", with the pay sign appended after it.
        for (Map.Entry<String, ?> e : new TreeMap<>(params).entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.append(paySign()).toString().getBytes("UTF-8"))) {
            // Each digest byte becomes two lower-case hex digits, so the 16-byte md5 gives 32
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void requestSignIsMd5OfSortedPairsAndPaySign() throws Exception {
        init();
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "中 文");
        // getSign must join the null value and the value with non-ASCII text and a space exactly
        // as sign does.
        params.put("c", null);
        assertEquals(sign(params), MyCommon.getSign(params));

        Map<String, String> sent = new HashMap<>(server.last("/app/init/v3").params);
        // The sign is removed first because it is computed over all the other params that were
        // sent.
        String sentSign = sent.remove("sign");
        assertEquals(sign(sent), sentSign);
    }

    @Test
    public void rc4IsStandardAndBindInfoDecodesIt() throws Exception {
        init();
        // the init request's package check decodes with any RC4
        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(paySign().getBytes("UTF-8"), "RC4"));
        String pkgCheck = new String(rc4.doFinal(Base64.decode(server.last("/app/init/v3").params.get("pkgCheck"), Base64.DEFAULT)), "UTF-8");
        // The decoded text begins with the package name followed by a semicolon.
        assertTrue(pkgCheck, pkgCheck.startsWith(activity.getPackageName() + ";"));

        // the platform's bind info carries the password encoded; BindInfoManager keeps it encoded
        UserInfo.getInstance().setUid("u1001");
        String pass = "pw+/=中文", encoded = RC4.encodeRC4(pass, paySign());
        BindInfoManager.getInstance().bindAccount(activity, "bn1001,bnName," + encoded);
        // Bind info is stored as JSON under the uid u1001, in preferences named after the app id.
        JSONObject saved = new JSONObject(activity.getSharedPreferences(ChannelManager.getInstance().getAppID(), 0)
                .getString("u1001", "{}"));
        assertEquals(encoded, saved.getString("pass"));
        // decry_RC4 takes the Base64-decoded bytes, so the stored pass is Base64 text; the
        // password comes back whole, including +, /, = and non-ASCII characters.
        assertEquals(pass, RC4.decry_RC4(Base64.decode(saved.getString("pass"), Base64.DEFAULT), paySign()));
    }

    private static void sdkConfig(String json) throws Exception {
        // Replaces the config string that ChannelManager holds; the finally block below sets it to
        // null again.
        Field f = ChannelManager.class.getDeclaredField("sdkConfig");
        f.setAccessible(true);
        f.set(ChannelManager.getInstance(), json);
    }

    @Test
    public void channelSwitchesFollowTheSdkConfigAndTheSwitchFlag() throws Exception {
        init();
        ChannelManager cm = ChannelManager.getInstance();
        try {
            // the asset: a FX game, which requests the platform even when the channel is switched
            assertEquals("false", cm.getSDKConfig(activity, "IS_PURE_BN"));
            assertTrue(cm.isFxGame());
            assertFalse(cm.isPurePlatform());
            assertFalse(cm.isChannelB());
            cm.setSwitchChannel(true);
            assertTrue(cm.isRequestYh());
            assertEquals("2", cm.getChannelID());

            // another game: not FX; switched → no platform requests; then not switched → requests
            sdkConfig("{\"IS_FX_GAME\":\"False\",\"IS_CHANNEL_B\":\"TRUE\"}");
            assertFalse(cm.isFxGame());
            assertTrue(cm.isChannelB());
            // When the channel is switched in a game that is not FX, no platform requests are
            // made.
            assertFalse(cm.isRequestYh());
            cm.setSwitchChannel(false);
            assertTrue(cm.isRequestYh());
            // a pure platform game makes no platform requests; a missing IS_FX_GAME counts as FX
            sdkConfig("{\"IS_FX_GAME\":\"false\",\"IS_PURE_BN\":\"true\"}");
            assertFalse(cm.isRequestYh());
            sdkConfig("{}");
            assertTrue(cm.isFxGame());
        } finally {
            sdkConfig(null);
            // ChannelManager is reached through getInstance, so the switch is reset to keep it out
            // of later tests.
            cm.setSwitchChannel(false);
        }
    }
}
