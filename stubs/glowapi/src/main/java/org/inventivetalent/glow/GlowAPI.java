// Stand-in for GlowAPI's API: org.inventivetalent.glow.GlowAPI, which makes an entity glow in a colour for
// chosen viewers. Kept in memory: the colour each viewer sees on each entity (no packets are sent).
package org.inventivetalent.glow;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class GlowAPI {

    public enum Color {
        BLACK,
        DARK_BLUE,
        DARK_GREEN,
        DARK_AQUA,
        DARK_RED,
        DARK_PURPLE,
        GOLD,
        GRAY,
        DARK_GRAY,
        BLUE,
        GREEN,
        AQUA,
        RED,
        PURPLE,
        YELLOW,
        WHITE,
        NONE
    }

    // entity id -> viewer id -> colour
    private static final Map<UUID, Map<UUID, Color>> glowing = new ConcurrentHashMap<>();

    public static void setGlowing(Entity entity, Color color, Player receiver) {
        if (entity == null || receiver == null) {
            return;
        }
        if (color == null) {
            Map<UUID, Color> viewers = glowing.get(entity.getUniqueId());
            if (viewers != null) {
                viewers.remove(receiver.getUniqueId());
                if (viewers.isEmpty()) {
                    glowing.remove(entity.getUniqueId());
                }
            }
        } else {
            glowing.computeIfAbsent(entity.getUniqueId(), id -> new ConcurrentHashMap<>()).put(receiver.getUniqueId(), color);
        }
    }

    public static void setGlowing(Entity entity, Color color, Collection<? extends Player> receivers) {
        for (Player receiver : receivers) {
            setGlowing(entity, color, receiver);
        }
    }

    // true glows white, false stops the glow.
    public static void setGlowing(Entity entity, boolean glowing, Collection<? extends Player> receivers) {
        setGlowing(entity, glowing ? Color.WHITE : null, receivers);
    }

    public static boolean isGlowing(Entity entity, Player receiver) {
        return getGlowColor(entity, receiver) != null;
    }

    public static Color getGlowColor(Entity entity, Player receiver) {
        Map<UUID, Color> viewers = glowing.get(entity.getUniqueId());
        return viewers == null ? null : viewers.get(receiver.getUniqueId());
    }
}
