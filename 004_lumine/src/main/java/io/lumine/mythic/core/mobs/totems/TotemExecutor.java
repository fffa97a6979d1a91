/*
 * Watches block placements and spawns a mob when a placed block completes a registered totem.
 * registerTotem files each mob type's totem config under its trigger block's material. load
 * subscribes to block place events and handles each one after a delay of 5 on the scheduler for
 * the block's location. onBlockPlace looks up totems by the placed block's material and acts on
 * the first that matches.
 */
package io.lumine.mythic.core.mobs.totems;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.mobs.MobManager;
import io.lumine.mythic.api.mobs.NPCManager;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.mobs.MobType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;

public class TotemExecutor extends ReloadableModule<MythicBukkit> implements NPCManager {

    /**
     * Keyed by trigger block material, so a placement checks only the totems that could use that
     * block; unload empties it, so totems have to be registered again after a reload.
     */
    private final Map<Material, Collection<TotemConfig>> mobTotems = Maps.newConcurrentMap();
    public TotemExecutor(MythicBukkit plugin, MobManager mobManager) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit mythicBukkit) {
        Events.subscribe(BlockPlaceEvent.class).handler(
                        event -> Schedulers.of(event.getBlock().getLocation()).runLater(() -> onBlockPlace(event), 5L))
                .bindWith(this);
    }

    @Override
    public void unload() {
        this.mobTotems.clear();
    }

    public void registerTotem(MobType mobType) {
        TotemConfig totemConfig = mobType.getTotemConfig();
        if(totemConfig == null) return;

        Material material = totemConfig.getTriggerBlock().getBlockData().getMaterial();
        // Mob types that share a trigger material end up in the same list and are checked in
        // registration order.
        this.mobTotems.putIfAbsent(material, new ArrayList<>());
        this.mobTotems.get(material).add(totemConfig);
    }

    public void onBlockPlace(BlockPlaceEvent event) {
        Material material = event.getBlock().getType();
        Collection<TotemConfig> totems = this.mobTotems.get(material);

        if(totems == null || totems.isEmpty()) return;

        final Block placedBlock = event.getBlockPlaced();

        // Matching runs on the location's thread; the spawn and block changes are scheduled on the
        // location's thread as well.
        Schedulers.of(placedBlock.getLocation()).run(() -> {
            for (TotemConfig totem : totems) {
                AbstractBlock triggerBlock = totem.getTriggerBlock();
                boolean triggerMatch;
                // A Bukkit trigger block is compared against the placed block directly; other
                // trigger kinds are compared at the placed block's location.
                if (triggerBlock instanceof BukkitBlock bukkitBlock) {
                    triggerMatch = bukkitBlock.matches(placedBlock);
                } else {
                    triggerMatch = totem.getTriggerBlock().matches(BukkitAdapter.adapt(placedBlock.getLocation()));
                }

                // The cheap trigger test runs before the structure search, and the break stops
                // after the first valid totem, so one placement summons at most one mob.
                if (triggerMatch && totem.isValidTotemStructure(placedBlock)) {
                    Schedulers.of(placedBlock.getLocation()).run(() -> {
                        // summonMob must run before replacePattern, because both run the match
                        // again and replacing the blocks first would leave no pattern to find.
                        totem.summonMob(placedBlock);
                        totem.replacePattern(placedBlock);
                    });
                    break;
                }
            }
        });
    }
}
