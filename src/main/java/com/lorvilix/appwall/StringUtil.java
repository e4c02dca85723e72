/*
 * Small string helpers: a null-or-empty check, and a generator of random lowercase letters and
 * digits that draws from one shared Random.
 */
package com.lorvilix.appwall;

import java.util.Random;

public final class StringUtil {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random random = new Random();

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * n random characters from a-z and 0-9.
	 */
	public static String randomString(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			// Each of the 36 characters is equally likely; n of 0 gives an empty result, and a
			// negative n fails when the StringBuilder is created.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
