package com.garrolix;

/**
 * Compares dotted version names part by part as numbers ("1.2.10" is newer than "1.2.9"); a
 * missing part counts as 0.
 */
public class VersionValidator implements Comparable<VersionValidator> {
    private final String version;

    public VersionValidator(String version) {
        this.version = version;
    }

    /**
     * Never null: an unset version is the empty string.
     */
    public String get() {
        return version == null ? "" : version;
    }

    @Override
    public int compareTo(VersionValidator other) {
        String[] parts = get().split("\\.");
        String[] otherParts = other.get().split("\\.");
        int length = Math.max(parts.length, otherParts.length);
        for (int i = 0; i < length; i++) {
            int part = i < parts.length ? toNumber(parts[i]) : 0;
            int otherPart = i < otherParts.length ? toNumber(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The leading digits of a part ("3-beta" is 3); none is 0.
     */
    private static int toNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
