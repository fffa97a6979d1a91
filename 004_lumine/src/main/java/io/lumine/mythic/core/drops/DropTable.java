package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

/**
 * A named list of drop lines with the rules for rolling them.
 *
 * Each drop line ("item amount chance") is kept when its chance roll succeeds. TotalItems, when
 * set, instead picks exactly that many lines, weighted by their chances. MinItems and MaxItems
 * bound the number of lines kept.
 */
public class DropTable {

    @Getter private final String file;
    @Getter private final String internalName;
    @Getter private final List<String> dropLines = new ArrayList<>();
    @Getter private final List<Drop> drops = new ArrayList<>();

    /**
     * -1 means unset for all three.
     */
    @Getter private int totalItems = -1;
    @Getter private int minItems = -1;
    @Getter private int maxItems = -1;

    /**
     * A table from a DropTables file. The drop lines are parsed in the second pass of the load, once
     * every table is known, so tables can refer to each other.
     */
    public DropTable(DropExecutor manager, String file, String name, MythicConfig config) {
        this.file = file;
        this.internalName = name;
        this.dropLines.addAll(config.getStringList("Drops"));
        this.totalItems = config.getInteger("TotalItems", -1);
        this.minItems = config.getInteger("MinItems", -1);
        this.maxItems = config.getInteger("MaxItems", -1);

        manager.queueSecondPass(this::parseDrops);
    }

    /**
     * A table made on the spot from drop lines, as mechanics and options do.
     */
    public DropTable(String file, String name, List<String> drops) {
        this.file = file;
        this.internalName = name;
        if (drops != null) {
            this.dropLines.addAll(drops);
        }
        parseDrops();
    }

    private void parseDrops() {
        // Clearing first keeps a second run from doubling the drops. Invalid lines are logged and
        // skipped, so a table may hold fewer drops than lines.
        this.drops.clear();
        final DropExecutor manager = MythicBukkit.inst().getDropManager();
        for (String line : dropLines) {
            if (line == null || line.isBlank()) continue;
            final Drop drop = manager.getDrop(file, line.trim());
            if (drop == null || drop instanceof InvalidDrop) {
                MythicLogger.error("DropTable {0}: could not load drop ''{1}''", internalName, line);
                continue;
            }
            this.drops.add(drop);
        }
    }

    public boolean hasDrops() {
        return !drops.isEmpty();
    }

    public LootBag generate(DropMetadata meta) {
        final LootBag bag = new LootBag(meta);
        final List<Drop> picked = new ArrayList<>();

        // TotalItems ignores the chance rolls as well as MinItems and MaxItems, and the same line
        // can be picked more than once.
        if (totalItems > 0) {
            for (int i = 0; i < totalItems; i++) {
                final Drop drop = pickWeighted();
                if (drop == null) break;
                picked.add(drop);
            }
        } else {
            for (Drop drop : drops) {
                if (drop.rollChance()) {
                    picked.add(drop);
                }
            }
            // Shuffling makes the removed lines random. MaxItems 0 drops everything.
            if (maxItems >= 0 && picked.size() > maxItems) {
                Collections.shuffle(picked);
                picked.subList(maxItems, picked.size()).clear();
            }
            // Filling to MinItems runs after the cut, so MinItems wins when it is above MaxItems,
            // and added lines may repeat. The null check stops the loop on an empty table.
            while (minItems > 0 && picked.size() < minItems) {
                final Drop drop = pickWeighted();
                if (drop == null) break;
                picked.add(drop);
            }
        }

        for (Drop drop : picked) {
            bag.add(meta, drop);
        }
        return bag;
    }

    private Drop pickWeighted() {
        if (drops.isEmpty()) {
            return null;
        }
        double total = 0;
        for (Drop drop : drops) {
            total += Math.max(0, drop.getChance());
        }
        if (total <= 0) {
            return drops.get(ThreadLocalRandom.current().nextInt(drops.size()));
        }
        double roll = ThreadLocalRandom.current().nextDouble() * total;
        for (Drop drop : drops) {
            roll -= Math.max(0, drop.getChance());
            if (roll <= 0) {
                return drop;
            }
        }
        // Reached only when rounding leaves the roll above 0.
        return drops.get(drops.size() - 1);
    }

    @Override
    public String toString() {
        return "DropTable{" + internalName + "}";
    }
}
