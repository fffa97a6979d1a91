/*
 * Resolves the target.damage placeholder to an entity's attack damage as text. For players it
 * reads the current value of the attack-damage attribute through the Bukkit attribute lookup.
 * Other entities are looked up as active Mythic mobs through the plugin's mob manager, and the
 * mob's damage is used. Both numeric results pass through the inherited format.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitAttribute;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Player;

@MythicPlaceholder(
        placeholder = "target.damage"
)
public class TargetDamagePlaceholder extends EntityNumericPlaceholder implements EntityPlaceholder {

    public TargetDamagePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        super(manager, config);
    }

    @Override
    public String apply(AbstractEntity entity, String args) {
        if (entity.isPlayer()) {
            Player player = BukkitAdapter.adapt(entity.asPlayer());
            return format(player.getAttribute(BukkitAttribute.getAttribute("ATTACK_DAMAGE")).getValue());
        }
        ActiveMob am = this.manager.getPlugin().getMobManager().getMythicMobInstance(entity);
        // Entities that are not tracked Mythic mobs have no damage value, so a literal 0 is
        // returned without going through format.
        if (am == null) {
            return "0";
        }
        return format(am.getDamage());
    }
}
