// Stand-in for the server API (org.bukkit.inventory.meta.SkullMeta): the owner of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    String getOwner();

    boolean hasOwner();

    boolean setOwner(String owner);

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);

    PlayerProfile getOwnerProfile();

    void setOwnerProfile(PlayerProfile profile);

    default void setPlayerProfile(com.destroystokyo.paper.profile.PlayerProfile profile) {
        setOwnerProfile(profile);
    }

    default com.destroystokyo.paper.profile.PlayerProfile getPlayerProfile() {
        PlayerProfile profile = getOwnerProfile();
        return profile instanceof com.destroystokyo.paper.profile.PlayerProfile ? (com.destroystokyo.paper.profile.PlayerProfile) profile : null;
    }

    default boolean hasPlayerProfile() {
        return getOwnerProfile() != null;
    }

    @Override
    SkullMeta clone();
}
