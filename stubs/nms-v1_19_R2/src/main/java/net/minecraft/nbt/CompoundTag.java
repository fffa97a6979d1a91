// Stand-in of the server's internals (v1_19_R2).
package net.minecraft.nbt;

import java.util.Set;

public class CompoundTag implements Tag {
    public CompoundTag() {
    }

    /**
     * In this stub the tag keeps nothing: this gives null, while the game's CompoundTag returns
     * its set of keys.
     */
    public Set<String> getAllKeys() {
        return null;
    }

    public Tag get(String key) {
        return null;
    }

    public Tag put(String key, Tag value) {
        return null;
    }
}
