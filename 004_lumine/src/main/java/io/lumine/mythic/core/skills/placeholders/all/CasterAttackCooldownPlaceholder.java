/*
 * Resolves the caster.attack_cooldown placeholder to the caster's attack cooldown when the caster
 * is a player, formatted through the inherited numeric formatter.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "caster.attack_cooldown",
        version = "5.8",
        description = "returns a float value between 0 and 1. (1 = no cooldown)"
)
public class CasterAttackCooldownPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {

    public CasterAttackCooldownPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String s) {
        SkillCaster caster = placeholderMeta.getCaster();
        // Only players have an attack cooldown here. The entity is adapted to Bukkit to read it,
        // and any other caster falls through to "1", which the annotation describes as no
        // cooldown.
        if (caster.getEntity().isPlayer()) {
            return format(BukkitAdapter.adapt(caster.getEntity().asPlayer()).getAttackCooldown());
        }
        return "1";
    }
}
