/*
 * A three-part version that orders by major, then minor, then patch, compared as numbers; equals
 * and hashCode follow that order. fromString fills the parts from left to right and leaves any
 * missing part at 0.
 */
package no.zentelix.sykepleien.android.utils;

/**
 * A dotted version number. A missing part counts as 0, so 31.4 equals 31.4.0.
 */
public class Version implements Comparable<Version> {
	private final int _major;
	private final int _minor;
	private final int _patch;

	public Version(final int major, final int minor) {
		this(major, minor, 0);
	}

	public Version(final int major, final int minor, final int patch) {
		_major = major;
		_minor = minor;
		_patch = patch;
	}

	/**
	 * Parses "a", "a.b" or "a.b.c"; a part that is not a number makes it throw NumberFormatException.
	 */
	public static Version fromString(final String version) {
		// The dot is escaped because split takes a regex; "31.4" becomes ["31", "4"], so numbers
		// stays [31, 4, 0].
		final String[] parts = version.trim().split("\\.");
		final int[] numbers = new int[3];
		for (int i = 0; i < parts.length && i < numbers.length; i++) {
			numbers[i] = Integer.parseInt(parts[i].trim());
		}
		return new Version(numbers[0], numbers[1], numbers[2]);
	}

	@Override
	public int compareTo(final Version other) {
		int result = Integer.compare(_major, other._major);
		if (result == 0) {
			result = Integer.compare(_minor, other._minor);
		}
		if (result == 0) {
			result = Integer.compare(_patch, other._patch);
		}
		return result;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof Version && compareTo((Version)other) == 0;
	}

	@Override
	public int hashCode() {
		// Built from the same three fields that compareTo uses, so equal versions hash alike.
		return (_major * 31 + _minor) * 31 + _patch;
	}

	@Override
	public String toString() {
		// Always prints three parts, so fromString("31.4").toString() is "31.4.0".
		return _major + "." + _minor + "." + _patch;
	}
}
