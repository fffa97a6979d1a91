package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.drops.Drop;

/**
 * Vanilla experience; on a mob's death it replaces the dropped experience, otherwise it is given
 * to the player.
 */
public class ExperienceDrop extends Drop implements IIntangibleDrop {

    public ExperienceDrop(String line, MythicLineConfig config) {
        super(line, config);
    }

    /**
     * The drop with a fixed amount.
     */
    public ExperienceDrop(String line, MythicLineConfig config, double amount) {
        super(line, config, amount);
    }

    @Override
    public void giveDrop(AbstractPlayer player, DropMetadata metadata, double amount) {
        // The amount is truncated toward zero, so 4.9 gives 4. LootBag.give hands out experience
        // itself and does not call this.
        BukkitAdapter.adapt(player).giveExp((int) amount);
    }
}
