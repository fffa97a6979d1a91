package io.lumine.mythic.core.constants;

import org.bukkit.entity.Player;

/**
 * Helper class for playing sounds to users.
 */
public class UIEffects {

    /**
     * Plays a sound to the specified player indicating an error has occurred.
     *
     * @param player The player to whom the sound should be played
     */
    public static final void playErrorSound(final Player player) {
        // Every helper plays at the player's own location with volume 1 and pitch 1, so only that
        // player's position matters. The sound key must be a valid resource key for the client.
        player.playSound(player.getLocation(), "block.note_block.didgeridoo", 1f, 1f);
    }

    /**
     * Plays a sound to the specified player indicating a successful action.
     *
     * @param player The player to whom the sound should be played
     */
    public static final void playSuccessSound(final Player player) {
        player.playSound(player.getLocation(), "block.note_block.bell", 1f, 1f);
    }

    /**
     * Plays a sound to the specified player indicating data has been updated.
     *
     * @param player The player to whom the sound should be played
     */
    public static final void playDataUpdatedSound(final Player player) {
        player.playSound(player.getLocation(), "ui.cartography_table.take_result", 1f, 1f);
    }

    /**
     * Plays a sound to the specified player indicating a click action has occurred.
     *
     * @param player The player to whom the sound should be played
     */
    public static final void playClickSound(final Player player) {
        player.playSound(player.getLocation(), "ui.button.click", 1f, 1f);
    }

    /**
     * Plays a sound to the specified player indicating a page change.
     *
     * @param player The player to whom the sound should be played
     */
    public static final void playPageSound(final Player player) {
        player.playSound(player.getLocation(), "ui.loom.select_pattern", 1f, 1f);
    }
}
