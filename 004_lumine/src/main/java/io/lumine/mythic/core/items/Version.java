/*
 * Holds a three-part version number with each part limited to 0–255, parsed from dotted text or
 * built from numbers. It can pack the parts into one integer and compare itself against a bare
 * patch number or against another version.
 */
package io.lumine.mythic.core.items;

import lombok.Getter;

@Getter
public class Version {

    /**
     * The constructor keeps every part within 0–255, so each fits in the 8 bits that
     * getNumeralVersion gives it.
     */
    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        if (major < 0 || minor < 0 || patch < 0) {
            throw new IllegalArgumentException("Version numbers cannot be negative.");
        }
        if (major > 255 || minor > 255 || patch > 255) {
            throw new IllegalArgumentException("Version numbers cannot exceed 255.");
        }

        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public Version(int patch) {
        this(0, 0, patch);
    }
    
    /**
     * Returns false only for 0.0.0, which stands for no version set.
     */
    public boolean hasVersion() {
    	return major > 0 || minor > 0 || patch > 0;
    }

    /**
     * Packs major into bits 16–23, minor into bits 8–15 and patch into bits 0–7, so packed values
     * order the same way as the versions. For example, 1.2.3 gives 65536 + 512 + 3 = 66051.
     */
    public int getNumeralVersion() {
        return (major << 16) | (minor << 8) | patch;
    }

    public static Version parse(String version) {
        if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Version string cannot be null or empty.");
        }

        String[] parts = version.split("\\.");
        int major = 0, minor = 0, patch = 0;

        // Fewer parts fill from the right: "5" becomes 0.0.5 and "2.5" becomes 0.2.5. Parts after
        // the third are ignored, and a part that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        if (parts.length == 1) {
            patch = Integer.parseInt(parts[0]);
        } else if (parts.length == 2) {
            minor = Integer.parseInt(parts[0]);
            patch = Integer.parseInt(parts[1]);
        } else if (parts.length >= 3) {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            patch = Integer.parseInt(parts[2]);
        }

        return new Version(major, minor, patch);
    }

    /**
     * Checks whether the given patch number is at least this version's patch.
     * Versions with a major or minor part never match.
     */
    public boolean isUpToDate(int versionPatch) {
        if (major > 0) return false; 
        
        if (minor > 0) return false;

        return versionPatch >= patch;
    }

    /**
     * Compares major, then minor, then patch, and decides at the first part that differs. It
     * returns true when this version is equal to or newer than the given one. For example, 1.0.0
     * against 0.9.9 gives true from major alone.
     */
    public boolean isUpToDate(Version version) {
    	if (major != version.getMajor()) {
    		return major >= version.getMajor();
    	}
    	if (minor != version.getMinor()) {
    		return minor >= version.getMinor();
    	}
    	return patch >= version.getPatch();
    }
}
