/*
 * RC4 stream cipher over UTF-8 text; one rc4 routine serves both directions because it XORs the
 * data with a keystream that depends only on the key.
 */
package prj.iyinghun.platform.sdk.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 描述: RC4 加解密, 密文以 Base64 传输
 */
public class RC4 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // 加密, 返回密文的 Base64
    public static String encodeRC4(String text, String key) {
        return Base64.encodeToString(rc4(text.getBytes(UTF_8), key), Base64.NO_WRAP);
    }

    // 解密 (data 为 Base64 解码后的密文)
    public static String decry_RC4(byte[] data, String key) {
        return new String(rc4(data, key), UTF_8);
    }

    private static byte[] rc4(byte[] data, String key) {
        // key must be non-empty: with zero key bytes, i % k.length below divides by zero.
        byte[] k = key.getBytes(UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // & 0xff reads each key byte as 0..255, so a byte of -1 adds 255, not -1, to j.
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // Each output byte depends only on the key and its position, so rc4(rc4(x, key), key)
            // gives back x.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
