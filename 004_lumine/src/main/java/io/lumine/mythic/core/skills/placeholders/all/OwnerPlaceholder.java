/*
 * Resolves owner.<rest> by applying a target.* placeholder to the player who owns a Mythic mob
 * caster. The wrapped placeholder is found after load from the arguments, and the owner's UUID is
 * turned into a player through the plugin bootstrap. The player is then passed as an entity or by
 * location, depending on the placeholder's type.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "owner")
public class OwnerPlaceholder implements MetaPlaceholder {

    /**
     * Kept so apply can reach the plugin bootstrap for the owner lookup.
     */
    private final PlaceholderExecutor manager;
    private Placeholder targetPlaceholder;

    public OwnerPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        this.manager = manager;
        // With no arguments, the lookup is never queued and apply always returns
        // "[InvalidPlaceholder]".
        if (args.length == 0) return;
        manager.getPlugin().getClock().queueAfterLoad(() -> {
            String targetPlaceholderName = "target." + String.join(".", args);
            this.targetPlaceholder = manager.getPlaceholder(targetPlaceholderName).getPlaceholder();
        });
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String s) {
        if (targetPlaceholder == null) {
            return "[InvalidPlaceholder]";
        }
        if (placeholderMeta.getCaster() instanceof ActiveMob) {
            ActiveMob am = ((ActiveMob) placeholderMeta.getCaster());
            if (am.getOwnerUUID().isPresent()) {
                // If the bootstrap returns a null player, resolution ends with null before the
                // placeholder is applied.
                AbstractPlayer player = manager.getPlugin().getBootstrap().getPlayer(am.getOwnerUUID().get());
                if (player == null) {
                    return null;
                }

                if (targetPlaceholder instanceof EntityPlaceholder) {
                    var ePlaceholder = (EntityPlaceholder) targetPlaceholder;
                    return ePlaceholder.apply(player, s);
                }
                if (targetPlaceholder instanceof LocationPlaceholder) {
                    var lPlaceholder = (LocationPlaceholder) targetPlaceholder;
                    return lPlaceholder.apply(player.getLocation(), s);
                }
            }
        }
        // Casters that are not mobs, mobs without an owner, and wrapped placeholders of neither
        // type all end here with null.
        return null;
    }
}
