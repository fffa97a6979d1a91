/*
 * Passes when the block at the target location is a liquid, or when its block data supports
 * waterlogging and is currently waterlogged. On Folia, when the caller does not own the region,
 * the block is read on the owning region's scheduler; join() waits, and a null result counts as
 * false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Location;
import org.bukkit.block.data.Waterlogged;

@MythicCondition(author = "Tamsel", name = "inLiquid", aliases = {"insideliquid", "isinliquid"}, description = "Tests if the target location is a liquid or waterlogged block")
public class InLiquidCondition extends SkillCondition implements ILocationCondition {

    public InLiquidCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractLocation location) {
        Location bukkitLocation = BukkitAdapter.adapt(location);
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitLocation)) {
            Boolean result = Schedulers.of(bukkitLocation).supply(() -> checkLiquid(location)).join();
            return result != null && result;
        }
        return checkLiquid(location);
    }

    private boolean checkLiquid(AbstractLocation location) {
        // Liquid blocks pass here first; a waterlogged block such as a slab in water is caught by
        // the Waterlogged test that follows.
        if (location.getBlock().isLiquid()) return true;
        if (location.getBlock().getBlockData() instanceof Waterlogged) {
            return ((Waterlogged) location.getBlock().getBlockData()).isWaterlogged();
        }
        return false;
    }
}
