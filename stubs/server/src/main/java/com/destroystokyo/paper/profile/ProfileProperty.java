// Stand-in for the server API (com.destroystokyo.paper.profile.ProfileProperty): a named, optionally signed
// profile value (such as "textures").
package com.destroystokyo.paper.profile;

import java.util.Objects;

/**
 * An immutable name and value with an optional signature; a null name or value throws, and
 * equality compares all three fields.
 */
public final class ProfileProperty {

    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value) {
        this(name, value, null);
    }

    public ProfileProperty(String name, String value, String signature) {
        this.name = Objects.requireNonNull(name, "ProfileProperty name can not be null");
        this.value = Objects.requireNonNull(value, "ProfileProperty value can not be null");
        this.signature = signature;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getSignature() { return signature; }
    public boolean isSigned() { return signature != null; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProfileProperty && ((ProfileProperty) obj).name.equals(name) && ((ProfileProperty) obj).value.equals(value)
                && Objects.equals(((ProfileProperty) obj).signature, signature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, signature);
    }
}
