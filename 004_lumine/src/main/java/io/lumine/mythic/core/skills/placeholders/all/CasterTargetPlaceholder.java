/*
 * Resolves caster.target.<rest> by applying a target.* placeholder to whatever entity the caster
 * is currently targeting. The wrapped placeholder is looked up after load from the remaining
 * arguments, and the call is dispatched by its type.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.target")
public class CasterTargetPlaceholder implements MetaPlaceholder {

    /**
     * Null until the queued lookup runs, and always null when no arguments followed caster.target.
     */
    private Placeholder targetPlaceholder;

    public CasterTargetPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        if (args.length == 0) return;
        manager.getPlugin().getClock().queueAfterLoad(() -> {
            // Arguments {"name"} give "target.name", and the result is whatever placeholder the
            // executor has registered under that key.
            String targetPlaceholderName = "target." + String.join(".", args);
            this.targetPlaceholder = manager.getPlaceholder(targetPlaceholderName).getPlaceholder();
        });
    }

    @Override
    public String apply(PlaceholderMeta m, String s) {
        if (targetPlaceholder == null) {
            return "[Invalid Placeholder]";
        }

        // The caster's target is read on each call. If there is none, "[No Target]" is returned
        // before the type dispatch, so neither kind of placeholder is given a null entity.
        AbstractEntity target = m.getCaster().getEntity().getTarget();
        if (target == null) {
            return "[No Target]";
        }
        if (targetPlaceholder instanceof EntityPlaceholder) {
            var ePlaceholder = (EntityPlaceholder) targetPlaceholder;
            return ePlaceholder.apply(target, s);
        }
        if (targetPlaceholder instanceof LocationPlaceholder) {
            var lPlaceholder = (LocationPlaceholder) targetPlaceholder;
            return lPlaceholder.apply(target.getLocation(), s);
        }
        return "[Invalid Placeholder Type]";
    }

}
