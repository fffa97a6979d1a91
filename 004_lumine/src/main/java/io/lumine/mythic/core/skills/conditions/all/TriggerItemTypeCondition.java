/*
 * Decides whether the item recorded in a skill's metadata matches any of a configured set of item
 * types. The constructor only queues parsing of the type names for the plugin clock's second pass,
 * and that task fills the types set. check then reads the "item" metadata entry and compares it
 * against each parsed entry in turn. Until that second pass has run the set is empty, so every
 * check fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

@MythicCondition(author = "DevAlpha", name = "triggerItemType", aliases = "triggeringItemType", description = "Tests the item type that triggered the skill")
public class TriggerItemTypeCondition extends SkillCondition implements ISkillMetaCondition {

    /**
     * Starts empty and is filled only by the deferred task queued in the constructor.
     */
    @MythicField(name = "types", aliases = { "types",
            "type",
            "t",
            "material",
            "mat",
            "m" }, description = "A list of materials to check")
    private Collection<AbstractItemStack> types = Sets.newHashSet();

    public TriggerItemTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        getPlugin().getClock().queueSecondPass(() -> {
            // Accepts the item aliases (items, item, i) as well as those listed on the field; with
            // no key set, the list defaults to the single name DIRT.
            List<String> typeNames = mlc.getStringList(new String[] { "types",
                    "type",
                    "t",
                    "material",
                    "mat",
                    "m",
                    "items",
                    "item",
                    "i" }, "DIRT", conditionVar);

            for (String s : typeNames) {
                final AbstractItemStack item = getPlugin().getBootstrap().createItem(s);
                types.add(item);
            }
        });
    }

    @Override
    public boolean check(SkillMetadata meta) {
        Optional<Object> maybeItem = meta.getMetadata("item");
        if (maybeItem.isPresent()) {
            ItemStack itemStack = (ItemStack) maybeItem.get();
            // Stops at the first entry similar to the triggering item, and each mismatch on the
            // way is logged at condition debug level; missing item metadata skips the loop and
            // fails.
            for (AbstractItemStack type : types) {
                if (type.isSimilar(BukkitAdapter.adapt(itemStack))) {
                    MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Type {0} == {1}", type.toString(),
                            itemStack.toString());
                    return true;
                } else {
                    MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Type {0} != {1}", type.toString(),
                            itemStack.toString());
                }
            }
        } else {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION,
                    "triggerItemType Condition Failed: Item Metadata not found");
        }
        return false;
    }
}
