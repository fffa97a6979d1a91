// Stand-in for PlaceholderAPI's API: me.clip.placeholderapi.PlaceholderAPI, which fills %identifier_params%
// placeholders in text. No expansions are installed here, so a placeholder is left as it is, as PlaceholderAPI
// does for an identifier that no expansion claims.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return text;
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }
}
