/*
 * Resolves caster.damage and its aliases to a damage number for the caster. It prefers the mob's
 * own damage value and falls back to a player's attack damage attribute.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.damage", aliases = {"caster.dmg", "caster.d", "c.d"})
public class CasterDamagePlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {

    public CasterDamagePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String s) {
        SkillCaster caster = placeholderMeta.getCaster();
        // The ActiveMob check runs first, so a mob caster reports its own damage value and never
        // reaches the attribute lookup below.
        if (caster instanceof ActiveMob) {
            var activeMob = (ActiveMob) caster;
            return format(activeMob.getDamage());
        }
        // For players, the ATTACK_DAMAGE attribute is looked up by name through BukkitAttribute
        // and its current value is formatted. Any other caster yields "0".
        if (caster.getEntity().isPlayer()) {
            return format(BukkitAdapter.adapt(caster.getEntity().asPlayer())
                    .getAttribute(BukkitAttribute.getAttribute("ATTACK_DAMAGE"))
                    .getValue()
            );
        }
        return "0";
    }
}
