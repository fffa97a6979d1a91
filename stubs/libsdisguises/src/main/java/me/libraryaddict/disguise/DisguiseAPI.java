// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.DisguiseAPI, which puts disguises on entities, for
// everyone or for some players. Kept in memory by entity id (no packets are sent).
package me.libraryaddict.disguise;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class DisguiseAPI {

    // The viewers are null for a disguise that everyone sees.
    private record Applied(Disguise disguise, Set<UUID> viewers) {
    }

    private static final Map<UUID, Applied> disguises = new ConcurrentHashMap<>();

    private DisguiseAPI() {
    }

    public static void disguiseEntity(Entity entity, Disguise disguise) {
        if (entity == null || disguise == null) {
            return;
        }
        disguise.setEntity(entity);
        disguises.put(entity.getUniqueId(), new Applied(disguise, null));
    }

    public static void disguiseToPlayers(Entity entity, Disguise disguise, Collection<? extends Player> playersToViewDisguise) {
        if (entity == null || disguise == null) {
            return;
        }
        disguise.setEntity(entity);
        Set<UUID> viewers = playersToViewDisguise.stream().map(Player::getUniqueId).collect(Collectors.toUnmodifiableSet());
        disguises.put(entity.getUniqueId(), new Applied(disguise, viewers));
    }

    public static boolean isDisguised(Entity entity) {
        return entity != null && disguises.containsKey(entity.getUniqueId());
    }

    public static Disguise getDisguise(Entity entity) {
        Applied applied = entity == null ? null : disguises.get(entity.getUniqueId());
        return applied == null ? null : applied.disguise();
    }

    // The disguise that the observer sees on the entity, or null.
    public static Disguise getDisguise(Player observer, Entity entity) {
        Applied applied = entity == null ? null : disguises.get(entity.getUniqueId());
        if (applied == null || (applied.viewers() != null && !applied.viewers().contains(observer.getUniqueId()))) {
            return null;
        }
        return applied.disguise();
    }

    public static void undisguiseToAll(Entity entity) {
        if (entity == null) {
            return;
        }
        Applied applied = disguises.remove(entity.getUniqueId());
        if (applied != null) {
            applied.disguise().setEntity(null);
        }
    }
}
