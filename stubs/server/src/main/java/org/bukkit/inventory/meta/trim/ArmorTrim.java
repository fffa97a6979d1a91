// Stand-in for the server API (org.bukkit.inventory.meta.trim.ArmorTrim): a trim material and pattern.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public class ArmorTrim {

    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        // A null material or pattern throws NullPointerException here, where Bukkit rejects it
        // with IllegalArgumentException.
        this.material = Objects.requireNonNull(material, "material");
        this.pattern = Objects.requireNonNull(pattern, "pattern");
    }

    public TrimMaterial getMaterial() {
        return material;
    }

    public TrimPattern getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ArmorTrim && ((ArmorTrim) obj).material.equals(material) && ((ArmorTrim) obj).pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }

    @Override
    public String toString() {
        return material + " " + pattern;
    }
}
