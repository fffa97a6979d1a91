package io.lumine.mythic.bukkit.utils.numbers;

// A simple AngleUnit enum to handle degrees <-> radians <-> slope (tan)
public enum AngleUnit {
    /**
     * Each constant converts to and from radians; Angle relies on these being inverse pairs.
     */
    DEGREES {
        @Override
        public double toRadians(double value) {
            return Math.toRadians(value);
        }
        @Override
        public double fromRadians(double radians) {
            return Math.toDegrees(radians);
        }
        @Override
        public String[] suffixes() {
            return new String[]{"d"};
        }
    },
    RADIANS {
        @Override
        public double toRadians(double value) {
            return value;
        }
        @Override
        public double fromRadians(double radians) {
            return radians;
        }
        @Override
        public String[] suffixes() {
            return new String[]{"r"};
        }
    },
    /**
     * Slope is the tangent; atan only yields angles strictly between -90 and 90 degrees, so a
     * slope round trip of a larger angle returns a different angle.
     */
    SLOPE {
        @Override
        public double toRadians(double value) {
            return Math.atan(value);
        }
        @Override
        public double fromRadians(double radians) {
            // At 90 degrees tan gives a very large finite value rather than infinity, because of
            // radian rounding.
            return Math.tan(radians);
        }
        @Override
        public String[] suffixes() {
            return new String[]{"s"};
        }
    };

    // Convert “value” in this unit to radians
    public abstract double toRadians(double value);

    // Convert “radians” to this unit
    public abstract double fromRadians(double radians);

    // List of suffixes that our parser recognizes (e.g. “d”, “r”, “s”)
    public abstract String[] suffixes();

    /**
     * Look up which AngleUnit corresponds to a given suffix string.
     * Returns null if none match.
     */
    public static AngleUnit fromSuffix(String suffix) {
        // Returns null rather than throwing for unknown or null suffixes; callers must check.
        if (suffix == null) return null;
        // Suffixes are defined in lower case, so lowering the input makes the match
        // case-insensitive.
        String s = suffix.toLowerCase();
        // First unit whose suffix matches wins, so suffixes must be unique across units.
        for (AngleUnit u : AngleUnit.values()) {
            for (String suf : u.suffixes()) {
                if (s.equals(suf)) {
                    return u;
                }
            }
        }
        return null;
    }
}
