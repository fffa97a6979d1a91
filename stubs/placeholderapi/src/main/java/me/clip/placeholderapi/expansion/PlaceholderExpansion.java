// Stand-in for PlaceholderAPI's API: me.clip.placeholderapi.expansion.PlaceholderExpansion, what another plugin
// registers to answer the placeholders of its identifier: what PlaceholderAPI asks of an expansion, and register().
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    // The value of %identifier_params% for the player; null leaves the placeholder as it is.
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    // Registers this expansion for its identifier, in place of one registered before under it.
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
