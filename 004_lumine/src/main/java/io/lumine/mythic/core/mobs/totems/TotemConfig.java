/*
 * Builds one mob type's totem definition from its config and decides whether blocks in the world
 * form that totem. The constructor parses the trigger block, the block pattern, the replacement
 * pattern and the skill conditions. findMatch tries to fit the pattern around a placed block in
 * four yaw rotations. isValidTotemStructure, summonMob and replacePattern each run findMatch
 * again, so the world must still hold the pattern when each one is called.
 */
package io.lumine.mythic.core.mobs.totems;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.MobType;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

@Data
public class TotemConfig {

    private final MobType mobType;
    private final AbstractBlock triggerBlock;
    private final List<TotemPatternBlock> pattern;
    private final List<TotemPatternBlock> replacePattern;
    private final List<TotemPatternBlock> triggerPatternBlocks;
    /**
     * Condition lines that resolve to null are left out, so an empty list places no location
     * requirement on the totem.
     */
    private final List<SkillCondition> conditions = new ArrayList<>();

    public TotemConfig(MobType mobType, MythicConfig config){
        this.mobType = mobType;

        String triggerBlockStr = config.getString("Head");
        List<String> listPattern = config.getStringList("Pattern");
        List<String> listReplacePattern = config.getStringList("Replacement");
        List<String> listConditions = config.getStringList("Conditions");

        this.triggerBlock = mobType.getPlugin().getBootstrap().getBlock(triggerBlockStr);
        this.pattern = this.parsePatternBlocks(listPattern);
        // Pattern entries whose material equals the trigger block's material; only these can serve
        // as the anchor when a placed trigger block is matched.
        this.triggerPatternBlocks = this.pattern.stream().filter(pb -> pb.material().getBlockData().getMaterial() == triggerBlock.getBlockData().getMaterial()).collect(Collectors.toList());

        // Without a Replacement key, every pattern position becomes air after a summon; an
        // explicitly set but empty list means nothing is replaced, because replacePattern returns
        // early on an empty list.
        if(config.isSet("Replacement")){
            this.replacePattern = this.parsePatternBlocks(listReplacePattern);
        }else{
            this.replacePattern = this.generateDefaultReplacePattern();
        }

        for(String line : listConditions){
            SkillCondition condition = MythicBukkit.inst().getSkillManager().getCondition(line);
            if(condition != null){
                conditions.add(condition);
            }
        }
    }

    /**
     * Each line reads "dx,dy,dz" followed by a block name, e.g. "0,1,0" gives an offset one block
     * up; malformed lines are logged against the mob config and skipped, so the result can be
     * shorter than the input.
     */
    private List<TotemPatternBlock> parsePatternBlocks(List<String> config) {
        List<TotemPatternBlock> patternBlocks = new ArrayList<>();
        for(String line : config){
            // Splitting on any run of whitespace means a line with more than two tokens is
            // rejected, so the block string itself cannot contain spaces.
            String[] parts = line.trim().split("\\s+");
            if (parts.length != 2) {
                MythicLogger.errorMobConfig(this.mobType, this.mobType.getConfig(), "Invalid totem pattern line: " + line);
                continue;
            }

            String[] coords = parts[0].split(",");
            if (coords.length != 3) {
                MythicLogger.errorMobConfig(this.mobType, this.mobType.getConfig(), "Invalid totem coordinates in pattern line: " + line);
                continue;
            }

            try {
                int dx = Integer.parseInt(coords[0]);
                int dy = Integer.parseInt(coords[1]);
                int dz = Integer.parseInt(coords[2]);

                AbstractBlock material = MythicBukkit.inst().getBootstrap().getBlock(parts[1]);

                if (material == null || material instanceof AbstractBlock.InvalidBlock) {
                    MythicLogger.errorMobConfig(this.mobType, this.mobType.getConfig(), "Invalid totem material in pattern line: " + line);
                    continue;
                }
                patternBlocks.add(new TotemPatternBlock(dx, dy, dz, material));
            } catch (NumberFormatException e) {
                MythicLogger.errorMobConfig(this.mobType, this.mobType.getConfig(), "Invalid number in totem pattern line: " + line);
            }
        }

        return patternBlocks;
    }

    private List<TotemPatternBlock> generateDefaultReplacePattern(){
        AbstractBlock air = MythicBukkit.inst().getBootstrap().getBlock("air");

        return this.pattern.stream().map(pb -> new TotemPatternBlock(pb.dx(), pb.dy(), pb.dz(), air)).collect(Collectors.toList());
    }

    /**
     * The rotation field holds degrees (0, 90, 180 or 270), not a turn count, and is passed
     * unchanged to rotateCoords.
     */
    private static class MatchResult {
        final Location origin;
        final int rotation;
        MatchResult(Location origin, int rotation) {
            this.origin = origin;
            this.rotation = rotation;
        }
    }

    /**
     * Anchors each trigger-material pattern entry on the placed block: the origin is the placed
     * block minus that entry's rotated offset, and every pattern entry is then checked relative to
     * the origin. For example, an anchor at 1,2,0 with rotation 90 rotates to (0, 1), so a block
     * placed at 10,64,10 gives origin 10,62,9. The first anchor and rotation that fit win; the
     * result is null when none fits.
     */
    private MatchResult findMatch(Block triggerBlock) {
        Material triggerMaterial = this.triggerBlock.getBlockData().getMaterial();

        for (TotemPatternBlock patternTriggerBlock : this.triggerPatternBlocks) {
            if (patternTriggerBlock.material().getBlockData().getMaterial() != triggerMaterial) continue;

            for (int rotation = 0; rotation < 4; rotation++) {
                int yawDegrees = rotation * 90;
                int[] rotatedTriggerCoords = this.rotateCoords(patternTriggerBlock.dx(), patternTriggerBlock.dz(), yawDegrees);

                Location originLocation = triggerBlock.getLocation().clone()
                        .subtract(rotatedTriggerCoords[0], patternTriggerBlock.dy(), rotatedTriggerCoords[1]);

                boolean match = true;
                for (TotemPatternBlock patternBlock : pattern) {
                    int[] rotatedCoords = rotateCoords(patternBlock.dx(), patternBlock.dz(), yawDegrees);

                    int x = originLocation.getBlockX() + rotatedCoords[0];
                    int y = originLocation.getBlockY() + patternBlock.dy();
                    int z = originLocation.getBlockZ() + rotatedCoords[1];

                    Block relativeBlock = triggerBlock.getWorld().getBlockAt(x, y, z);

                    // Bukkit blocks are compared by material only, so block states are ignored;
                    // other block kinds compare their full block data through matches.
                    if(patternBlock.material() instanceof BukkitBlock bukkitBlock){
                        if(patternBlock.material().getBlockData().getMaterial() != relativeBlock.getBlockData().getMaterial()){
                            match = false;
                            break;
                        }
                    }else{
                        if (!patternBlock.material().getBlockData().matches(relativeBlock.getBlockData())) {
                            match = false;
                            break;
                        }
                    }
                }

                if (match) {
                    return new MatchResult(originLocation, yawDegrees);
                }
            }
        }

        return null;
    }

    public void replacePattern(Block triggerBlock) {
        // With nothing to place, the match search is skipped entirely.
        if (replacePattern == null || replacePattern.isEmpty()) return;

        MatchResult match = this.findMatch(triggerBlock);
        if (match == null) return;

        Location origin = match.origin;
        int rotation = match.rotation;

        // Uses the rotation found for the pattern, so the replacements turn with the structure;
        // the replacement offsets need not be the same as the pattern's.
        for (TotemPatternBlock patternBlock : this.replacePattern) {
            int[] rotatedCoords = rotateCoords(patternBlock.dx(), patternBlock.dz(), rotation);

            int x = origin.getBlockX() + rotatedCoords[0];
            int y = origin.getBlockY() + patternBlock.dy();
            int z = origin.getBlockZ() + rotatedCoords[1];

            Block relativeBlock = triggerBlock.getWorld().getBlockAt(x, y, z);

            relativeBlock.setBlockData(patternBlock.material().getBlockData());
        }
    }

    public boolean isValidTotemStructure(Block triggerBlock) {
        AbstractLocation aLocation = BukkitAdapter.adapt(triggerBlock.getLocation());
        for(SkillCondition condition : this.conditions){
            // Conditions are tested at the trigger block's location before any block matching, and
            // the first failing one ends the check.
            if(!condition.evaluateLocation(aLocation)) return false;
        }

        MatchResult match = this.findMatch(triggerBlock);
        return match != null; // If a match was found, the structure is valid
    }

    /**
     * Rotates a horizontal offset about the vertical axis in 90-degree steps; any value that is
     * not 90, 180 or 270 modulo 360 falls through to the unrotated case. For example, (2, 1) at 90
     * gives (-1, 2).
     */
    private int[] rotateCoords(int dx, int dz, int yawDegrees) {
        switch (yawDegrees % 360) {
            case 90:
                // 90°: -dz, +dx
                return new int[] { -dz, dx };
            case 180:
                // 180°: -dx, -dz
                return new int[] { -dx, -dz };
            case 270:
                // 270°: +dz, -dx
                return new int[] { dz, -dx };
            default:
                // 0: +dx, +dz
                return new int[] { dx, dz };
        }
    }

    public void summonMob(Block triggerBlock) {
        MatchResult match = this.findMatch(triggerBlock);

        if (match == null) return;

        // Spawns at the pattern origin (offset 0,0,0), which is the trigger block only when the
        // anchoring entry itself sits at 0,0,0.
        AbstractLocation spawnLocation = BukkitAdapter.adapt(match.origin).center();

        this.mobType.spawn(spawnLocation, 1.0, SpawnReason.TOTEM);
    }
}
