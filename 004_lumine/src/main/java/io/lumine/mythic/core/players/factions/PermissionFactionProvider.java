package io.lumine.mythic.core.players.factions;

import io.lumine.mythic.api.adapters.AbstractPlayer;

import java.util.Optional;
import java.util.UUID;

/**
 * A simple permissions-based faction provider. Works with simple permissions plugins.
 * <p>
 * A player will be with the faction "foo" if they have the permission "faction.foo"
 */
public class PermissionFactionProvider implements FactionProvider {

    @Override
    public boolean isInFaction(AbstractPlayer player, String faction) {
        // Membership needs the lowercased "faction.<name>" permission, and holding
        // "mythicmobs.nofaction" cancels every faction at once.
        return player.hasPermission("faction." + faction.toLowerCase()) && !player.hasPermission("mythicmobs.nofaction");
    }

    @Override
    public Optional<String> getFaction(UUID player) {
        // Permissions cannot be listed here, so no faction is ever reported for a player.
        return Optional.empty();
    }
}
