/*
 * Orders upgrade-list entries in descending order of a three-character key cut from the third
 * underscore-separated part of each entry's fileName. Entries without a key go last.
 */
package com.ralsadex.ota;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

final class FileNameMonthComparator implements Comparator<HashMap<String, Object>> {

	final SdcardUpgradeAdapter owner;

	FileNameMonthComparator(SdcardUpgradeAdapter sdcardUpgradeAdapter) {
		owner = sdcardUpgradeAdapter;
	}

	@Override
	public int compare(HashMap<String, Object> left, HashMap<String, Object> right) {
		String leftMonth = extractMonthKey((String) left.get("fileName"));
		String rightMonth = extractMonthKey((String) right.get("fileName"));
		// Entries without a key sort after keyed ones: if only right lacks a key, left comes
		// first; if both lack one, they are equal.
		if (rightMonth == null) {
			return leftMonth == null ? 0 : -1;
		}
		if (leftMonth == null) {
			return 1;
		}
		// Reversing the operands gives descending order, e.g. left "XYZ" against right "ABC" is
		// negative, so XYZ comes first.
		return rightMonth.compareTo(leftMonth);
	}

	private String extractMonthKey(String entry) {
		// fileName must be a non-null String, or the cast or split throws.
		String[] chunks = entry.split("_");
		if (chunks.length < 3) {
			return null;
		}
		String candidate = chunks[2];
		if (candidate.length() < 12) {
			return null;
		}
		// Skips the part's first character and takes the next three, e.g. "p123456789012" gives
		// "123", then upper-cases with a fixed locale.
		String period = candidate.substring(1, 4);
		return period.toUpperCase(Locale.ENGLISH);
	}
}
