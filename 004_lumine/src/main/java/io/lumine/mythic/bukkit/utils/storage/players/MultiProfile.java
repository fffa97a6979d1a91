package io.lumine.mythic.bukkit.utils.storage.players;

/**
 * A profile of which a player may have several, told apart by the sub-profile id; 0 is the main
 * one.
 */
public interface MultiProfile extends Profile {

    /**
     * Values other than 0 pick additional profiles under the same player UUID.
     */
    int getSubProfileId();
}
