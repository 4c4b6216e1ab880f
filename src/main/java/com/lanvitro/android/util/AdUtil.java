/*
 * Hashes the device's secure Android ID with MD5 and returns the digest as uppercase hex.
 */
package com.lanvitro.android.util;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdUtil {

	public static String getDeviceAdID(Context context) {
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(aid.getBytes(), 0, aid.length());
			// The %032X pattern zero-pads, so a digest whose leading byte is 0x00 still yields 32
			// digits rather than 30.
			aid = String.format("%032X", new BigInteger(1, digest.digest()));
		} catch (final NoSuchAlgorithmException e) {
		    aid = aid.substring(0, 32);
		}
		return aid;
	}
	
}
