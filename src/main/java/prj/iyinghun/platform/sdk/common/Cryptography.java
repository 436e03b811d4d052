/*
 * Turns strings into lowercase hex MD5 or SHA-256 digests of their UTF-8 bytes. The static md5 and
 * sha256 methods hand off to one shared DigestHasher. The hasher fills a fresh MessageDigest on
 * each call and converts the digest bytes to hex with toHex.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import prj.iyinghun.platform.sdk.iapi.IHash;

public class Cryptography {

    /**
     * A single instance serves every caller. It holds no state between calls, since each method
     * gets its own MessageDigest.
     */
    private static DigestHasher hash = new DigestHasher();

    public static String md5(String key) {
        return hash.md5(key);
    }

    public static String sha256(String key) {
        return hash.sha256(key);
    }

    static final class DigestHasher implements IHash {

        private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

        /** utf-8 md5 */
        public final String md5(String key) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(key.getBytes("UTF-8"));

                return(toHex(md.digest()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // On either caught exception the result is null rather than a digest, so callers get
            // no hex string back.
            return null;
        }

        public final String sha256(String key) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                md.update(key.getBytes("UTF-8"));

                return(toHex(md.digest()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }
        /**
         * Each byte becomes two characters, high nibble first. For example, a digest byte of -1
         * gives v = 255, which becomes "ff", so a 16-byte MD5 yields 32 characters.
         */
        private static String toHex(byte[] b) {
            char[] c = new char[b.length << 1];
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF stops a negative byte from sign-extending. Without it, v >>> 4
                // could index past the 16-entry table.
                int v = b[i] & 0xFF;
                c[(i << 1)] = HEX_DIGITS[v >>> 4];
                c[((i << 1) + 1)] = HEX_DIGITS[(v & 0xF)];
            }
            return new String(c);
        }

    }
}
