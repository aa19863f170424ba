package com.aldelix.browser;

/**
 * A browser version of dotted numbers, such as 40.0.2214.115.
 */
public class BrowserVersion {
	private final int[] _parts;

	private BrowserVersion(int[] parts) {
		_parts = parts;
	}

	/**
	 * Returns the version that s names, or null when s is not dotted numbers.
	 */
	public static BrowserVersion parse(String s) {
		// The pattern rejects signs, spaces and empty fields, such as "40..1".
		if (s == null || !s.matches("\\d+(\\.\\d+)*")) {
			return null;
		}
		String[] fields = s.split("\\.");
		int[] parts = new int[fields.length];
		try {
			for (int i = 0; i < fields.length; i++) {
				parts[i] = Integer.parseInt(fields[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new BrowserVersion(parts);
	}

	/**
	 * True when this version is the same as or later than the other; missing parts count as 0.
	 */
	public boolean atLeast(BrowserVersion other) {
		// Missing parts count as 0, so 40.0 equals 40.0.0; 40.1 is at least 40.0.2214.
		for (int i = 0; i < Math.max(_parts.length, other._parts.length); i++) {
			int mine = i < _parts.length ? _parts[i] : 0;
			int theirs = i < other._parts.length ? other._parts[i] : 0;
			if (mine != theirs) {
				return mine > theirs;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int part : _parts) {
			// Leading zeros were lost in parsing: "40.01" prints as 40.1.
			text.append(text.length() == 0 ? "" : ".").append(part);
		}
		return text.toString();
	}
}
