/*
 * Removes aura stacks from a targeted entity's aura registry. It removes either one named aura or,
 * when the name is the static text ANY, every aura in turn. The name and the stack count come from
 * the mechanic line once. The ANY check happens at load, so each cast only branches on a flag.
 * Every cast returns SUCCESS, whatever was removed.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.auras.AuraRegistry;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;

@MythicMechanic(
        author = "Ashijin",
        name = "auraRemove",
        aliases = {"removeaura", "removebuff", "removedebuff"},
        description = "Removes an aura from the target.")
public class AuraRemoveMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(
            name = "aura",
            aliases = {"buff", "debuff", "name", "b", "n"},
            description = "The name of the aura to remove from the target. The mechanic will remove all auras if the auraname is \"ANY\"",
            defValue = "default")
    private final PlaceholderString auraName;

    @MythicField(
            name = "stacks",
            aliases = {"s"},
            description = "The amount of stacks to remove",
            defValue = "2147483647")
    private final PlaceholderInt stacks;

    // Set only in the constructor. When true, castAtEntity ignores auraName and walks all auras in
    // the target's registry.
    private boolean matchAny = false;

    public AuraRemoveMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.auraName = mlc.getPlaceholderString(
                new String[]{"aura", "auraname", "b", "buff", "buffname", "debuff", "debuffname", "n", "name"}, "default");
        this.stacks = mlc.getPlaceholderInteger(
                new String[]{"stacks", "s"}, Integer.MAX_VALUE, new String[0]);

        // Only a static name can be compared at load. A placeholder that resolves to ANY during a
        // cast goes to removeStack as an ordinary aura name.
        if (this.auraName.isStatic()) {
            if (this.auraName.get().equals("ANY")) {
                this.matchAny = true;
            }
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (this.matchAny) {
            // The stack count is a budget spent one whole aura at a time. With stacks 5 and auras
            // holding 3 and 4 stacks, the first loses 3 (budget 2), then the second loses all 4
            // (budget -2) and the loop stops. Later auras in the map's iteration order keep their
            // stacks. The default Integer.MAX_VALUE clears every aura.
            int remaining = stacks.get(data, target);
            AuraRegistry registry = getPlugin().getSkillManager().getAuraManager().getAuraRegistry(target);
            // Iterates a copy of the registry's key set while removing stacks from it.
            for (String name : new ArrayList<>(registry.getAuras().keySet())) {
                int stacks = registry.getStacks(name);
                registry.removeStack(name, stacks);
                remaining -= stacks;
                if (remaining <= 0) {
                    break;
                }
            }
        } else {
            // Removes up to the resolved count from the aura named for this cast. The name
            // placeholder is resolved from the metadata alone, while the count is also resolved
            // against the target.
            getPlugin().getSkillManager().getAuraManager().getAuraRegistry(target)
                    .removeStack(auraName.get(data), stacks.get(data, target));
        }
        return SkillResult.SUCCESS;
    }

}
