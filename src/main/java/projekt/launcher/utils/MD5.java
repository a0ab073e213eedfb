/*
 * Hashes a file's bytes with MD5 by streaming it through a digest in 8192-byte chunks, returning a
 * 32-character lowercase hex string, or null if the digest or file cannot be opened.
 */
package projekt.launcher.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public enum MD5 {;

    public static final String TAG = "MD5";
    public static final int BUFFER_SIZE = 8192;

    public static String calculateMD5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) digest.update(buffer, 0, read);
            byte[] md5sum = digest.digest();
            // Signum 1 makes the 16 digest bytes a non-negative number, so the hex string never
            // gets a minus sign.
            BigInteger bigInt = new BigInteger(1, md5sum);
            // toString(16) drops leading zeros, so the string is padded to 32 and the spaces
            // turned to zeros; a 30-digit result gains two leading zeros.
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            // Read errors surface unchecked, unlike the two setup failures above, which return
            // null.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
    }

}
