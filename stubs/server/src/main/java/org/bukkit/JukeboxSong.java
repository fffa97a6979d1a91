// Stand-in for the server API (org.bukkit.JukeboxSong): the songs a jukebox plays, by key.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Unlike the server API, where JukeboxSong is an interface whose constants are looked up in the
 * registry, this stub is a final class that builds each song itself from a minecraft key.
 */
public final class JukeboxSong implements Keyed {

    private static final Map<NamespacedKey, JukeboxSong> BY_KEY = new LinkedHashMap<>();

    public static final JukeboxSong _13 = register("13");
    public static final JukeboxSong CAT = register("cat");
    public static final JukeboxSong BLOCKS = register("blocks");
    public static final JukeboxSong CHIRP = register("chirp");
    public static final JukeboxSong FAR = register("far");
    public static final JukeboxSong MALL = register("mall");
    public static final JukeboxSong MELLOHI = register("mellohi");
    public static final JukeboxSong STAL = register("stal");
    public static final JukeboxSong STRAD = register("strad");
    public static final JukeboxSong WARD = register("ward");
    public static final JukeboxSong _11 = register("11");
    public static final JukeboxSong WAIT = register("wait");
    public static final JukeboxSong PIGSTEP = register("pigstep");
    public static final JukeboxSong OTHERSIDE = register("otherside");
    public static final JukeboxSong _5 = register("5");
    public static final JukeboxSong RELIC = register("relic");
    public static final JukeboxSong PRECIPICE = register("precipice");
    public static final JukeboxSong CREATOR = register("creator");
    public static final JukeboxSong CREATOR_MUSIC_BOX = register("creator_music_box");
    public static final JukeboxSong TEARS = register("tears");
    public static final JukeboxSong LAVA_CHICKEN = register("lava_chicken");

    private final NamespacedKey key;

    private JukeboxSong(NamespacedKey key) {
        this.key = key;
    }

    private static JukeboxSong register(String key) {
        JukeboxSong value = new JukeboxSong(NamespacedKey.minecraft(key));
        BY_KEY.put(value.key, value);
        return value;
    }

    public static List<JukeboxSong> values() {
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
