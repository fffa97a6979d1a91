// Stand-in for PhatLoots' API: com.codisimus.plugins.phatloots.PhatLootsAPI, the loot tables by name, in memory
// (addPhatLoot, the stand-in's own, adds one).
package com.codisimus.plugins.phatloots;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PhatLootsAPI {

    // Names are not case sensitive.
    private static final Map<String, PhatLoot> phatLoots = new ConcurrentHashMap<>();

    private PhatLootsAPI() {
    }

    public static PhatLoot getPhatLoot(String name) {
        return name == null ? null : phatLoots.get(name.toLowerCase(Locale.ROOT));
    }

    public static void addPhatLoot(PhatLoot phatLoot) {
        phatLoots.put(phatLoot.getName().toLowerCase(Locale.ROOT), phatLoot);
    }
}
