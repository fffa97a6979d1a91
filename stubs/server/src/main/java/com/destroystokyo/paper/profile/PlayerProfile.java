// Stand-in for the server API (com.destroystokyo.paper.profile.PlayerProfile): Paper's player profile, the
// Bukkit one with its id and name settable and its properties.
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

public interface PlayerProfile extends org.bukkit.profile.PlayerProfile {

    UUID getId();

    UUID setId(UUID uuid);

    String setName(String name);

    Set<ProfileProperty> getProperties();

    boolean hasProperty(String property);

    void setProperty(ProfileProperty property);

    boolean removeProperty(String property);

    /**
     * This only reports isComplete in this stub; the server's complete() looks the profile up to
     * fill it.
     */
    default boolean complete() {
        return isComplete();
    }

    @Override
    PlayerProfile clone();
}
