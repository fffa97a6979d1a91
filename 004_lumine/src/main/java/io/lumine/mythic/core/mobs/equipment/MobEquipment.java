/*
 * Wraps an item a mob wears in one slot and feeds that item's stat modifiers into the mob's stat
 * registry. The constructor reads stat entries from the item's persistent data and records them
 * per stat and operation. It registers each value with this object as its source. It also
 * withdraws from the registry the values that the previous equipment object for the slot supplied.
 */
package io.lumine.mythic.core.mobs.equipment;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

@Getter
public class MobEquipment implements StatSource {

    @Setter
    private ItemStack itemStack;
    private EquipSlot equippedSlot;

    /**
     * Per stat, the value for each modifier operation; a later instance built with this one as
     * previousItem removes shared stats from this map, so its contents can shrink after creation.
     */
    private Map<StatType, Map<StatModifierType, Double>> stats = Maps.newConcurrentMap();
    public MobEquipment(ActiveMob activeMob, ItemStack item, EquipSlot equippedSlot, MobEquipment previousItem) {
        this.itemStack = item;
        this.equippedSlot = equippedSlot;
        if(item.hasItemMeta()) {
            ItemMeta itemMeta = item.getItemMeta();
            PersistentDataContainer data = itemMeta.getPersistentDataContainer();

            if(data.has(MobKeys.STATS, MobKeys.STAT_FIELD_ITEMS)) {
                HashMap<String, HashMap<String, Double>> stats = data.get(MobKeys.STATS, MobKeys.STAT_FIELD_ITEMS);

                // This is the same map object as the previous item's stats, so the removals in the
                // overlap step below are visible to the clean-up loop after it; it is null when
                // there is no previous item or that item had no stats.
                Map<StatType, Map<StatModifierType, Double>> previousStats = (previousItem != null && !previousItem.getStats().isEmpty()) ? previousItem.getStats() : null; // Cache to prevent repeated calls
                for (var statEntry : stats.entrySet()){
                    String statName = statEntry.getKey();

                    // Stat names the stat manager does not know are skipped, leaving no entry and
                    // no registry value for them.
                    Optional<StatType> maybeStat = MythicProvider.get().getStatManager().getStat(statName);
                    if(maybeStat.isEmpty()) continue;
                    StatType statType = maybeStat.get();

                    // A stat that both items carry is withdrawn here and dropped from the previous
                    // item's map before the new values go in, so the clean-up loop below does not
                    // withdraw it a second time.
                    if(previousStats != null && previousStats.containsKey(statType)){
                        previousItem.getStats().remove(statType);
                        activeMob.getStatRegistry().removeValueSilently(statType, previousItem);
                    }

                    // Starts from a fresh map for this stat, discarding anything already stored
                    // under it.
                    var statMap = this.stats.compute(statType, (x, y) -> Maps.newHashMap());
                    for (var valueEntry :statEntry.getValue().entrySet()){
                        // The inner map's keys are operation names converted with valueOf; each
                        // value is kept locally and registered with this object as its source.
                        StatModifierType operation = StatModifierType.valueOf(valueEntry.getKey());
                        statMap.put(operation, valueEntry.getValue());
                        activeMob.getStatRegistry().putValueSilently(statType, this, operation, valueEntry.getValue());
                    }
                    this.stats.put(statType, statMap);
                }

                // Only the stats the new item lacks are left in the previous map here. For
                // example, with previous {A, B} and new {B, C}, B was withdrawn above, so this
                // loop withdraws A.
                if(previousStats != null) {
                    for (StatType statType : previousStats.keySet()) {
                        activeMob.getStatRegistry().removeValueSilently(statType, previousItem);
                    }
                }
            }else{
                // When the item has no stat data, or no item meta at all in the branch below, the
                // new item contributes nothing and every stat of the previous item is withdrawn.
                if(previousItem != null && previousItem.hasStats()){
                    for (StatType statType : previousItem.getStats().keySet()) {
                        activeMob.getStatRegistry().removeValueSilently(statType, previousItem);
                    }
                }
            }
        }else{
            if(previousItem != null && previousItem.hasStats()){
                for (StatType statType : previousItem.getStats().keySet()) {
                    activeMob.getStatRegistry().removeValueSilently(statType, previousItem);
                }
            }
        }
    }

    public boolean hasStats() {
        return !stats.isEmpty();
    }
}
