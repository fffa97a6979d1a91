/*
 * Resolves parent.<rest> by applying a target.* placeholder to the parent entity of a Mythic mob
 * caster. The wrapped placeholder is looked up after load from the joined arguments, and the
 * parent is passed as an entity or by its location, depending on the placeholder's type.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "parent")
public class ParentPlaceholder implements MetaPlaceholder {

    /**
     * Set only by the queued lookup. While it is null, apply returns "[InvalidPlaceholder]"
     * without looking at the caster.
     */
    private Placeholder targetPlaceholder;

    public ParentPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        if (args.length == 0) return;
        manager.getPlugin().getClock().queueAfterLoad(() -> {
            // Arguments {"location","y"} are joined into "target.location.y", so any target
            // placeholder can be reused on the parent.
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
            // Without a parent, or when the caster is not an ActiveMob, control reaches the final
            // null. A wrapped placeholder of neither type also ends there.
            if (am.getParent().isPresent()) {
                AbstractEntity parent = am.getParent().get();
                if (targetPlaceholder instanceof EntityPlaceholder) {
                    var ePlaceholder = (EntityPlaceholder) targetPlaceholder;
                    return ePlaceholder.apply(parent, s);
                }
                if (targetPlaceholder instanceof LocationPlaceholder) {
                    var lPlaceholder = (LocationPlaceholder) targetPlaceholder;
                    return lPlaceholder.apply(parent.getLocation(), s);
                }
            }
        }
        return null;
    }
}
