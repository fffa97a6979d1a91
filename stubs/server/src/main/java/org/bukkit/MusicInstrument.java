// Stand-in for the server API (org.bukkit.MusicInstrument): the goat horn sounds by key.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class MusicInstrument implements Keyed {

    private static final Map<NamespacedKey, MusicInstrument> BY_KEY = new LinkedHashMap<>();

    public static final MusicInstrument PONDER_GOAT_HORN = register("ponder_goat_horn");
    public static final MusicInstrument SING_GOAT_HORN = register("sing_goat_horn");
    public static final MusicInstrument SEEK_GOAT_HORN = register("seek_goat_horn");
    public static final MusicInstrument FEEL_GOAT_HORN = register("feel_goat_horn");
    public static final MusicInstrument ADMIRE_GOAT_HORN = register("admire_goat_horn");
    public static final MusicInstrument CALL_GOAT_HORN = register("call_goat_horn");
    public static final MusicInstrument YEARN_GOAT_HORN = register("yearn_goat_horn");
    public static final MusicInstrument DREAM_GOAT_HORN = register("dream_goat_horn");

    private final NamespacedKey key;

    private MusicInstrument(NamespacedKey key) {
        this.key = key;
    }

    private static MusicInstrument register(String key) {
        MusicInstrument value = new MusicInstrument(NamespacedKey.minecraft(key));
        BY_KEY.put(value.key, value);
        return value;
    }

    /**
     * Only the eight horns registered above are returned, as a new modifiable list read from this
     * class's own map; Bukkit reads its instruments from the server's instrument registry and
     * returns an unmodifiable collection.
     */
    public static List<MusicInstrument> values() {
        return new ArrayList<>(BY_KEY.values());
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.asString();
    }
}
