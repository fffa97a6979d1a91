package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IMultiDrop;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.LootBag;

import lombok.Getter;

/**
 * Represents the loot of a named drop table.
 */
public class DropTableDrop extends Drop implements IMultiDrop {

    /** The DropTable provided through the config line */
    @Getter
    private DropTable dropTable;

    /** The level to use when rolling for items. */
    private PlaceholderDouble level;

    public DropTableDrop(String line, String item, MythicLineConfig config) {
        super(line, config);
        // The item name must match a loaded drop table; the unchecked get() throws if the Optional
        // is empty.
        this.dropTable = MythicBukkit.inst().getDropManager().getDropTable(item).get();

        // Level placeholder
        this.level = config.getPlaceholderDouble(new String[]{"level", "lvl", "l"}, (String) null);
    }

    @Override
    public LootBag get(DropMetadata meta) {
        // A level option overrides the caller's level on a clone, so the caller's metadata keeps
        // its own level.
        if (level != null) {
            meta = meta.clone();
            meta.setLevel(level.get(meta));
        }
        return dropTable.generate(meta);
    }
}
