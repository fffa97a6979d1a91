/*
 * Lets endermen carry a block. instantiate reads the block material from the mob config, and
 * applyOptions gives that block to each spawned enderman. AIR, the default, means no block is set.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * <b>Entity Type Info</b>
 *     - Types: ENDERMAN
 *     - Parameters: HeldBlock
 */
public class BukkitEnderman extends BukkitEntityType {
    @Getter private EntityType bukkitType = EntityType.ENDERMAN;

    private static final int HEIGHT = 1;

    /* Options */
    @Getter private Material heldBlock = Material.AIR;

    public BukkitEnderman() {
    }

    @Override
    public void instantiate(MythicConfig mc) {
        try {
            // Material.valueOf needs the exact enum name, such as STONE. A lowercase or unknown
            // name throws, the error is logged, and heldBlock keeps its previous value.
            this.heldBlock = Material.valueOf(mc.getString("Options.HeldBlock", "AIR"));
        } catch (Exception | Error ex) {
            MythicLogger.errorEntityConfig(this, mc, "Invalid Material specified for Options.HeldBlock");
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        Enderman e = (Enderman) entity;

        // AIR skips the call, so the enderman keeps the carried-block state it spawned with.
        if (heldBlock != Material.AIR) {
            e.setCarriedBlock(heldBlock.createBlockData());
        }

        return entity;
    }
}
