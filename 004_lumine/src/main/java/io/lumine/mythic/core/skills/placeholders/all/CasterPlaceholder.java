/*
 * Resolves caster.<rest> by reusing a target placeholder. The remaining arguments name a target.*
 * placeholder, which is looked up once and then applied to the caster's entity or location instead
 * of to a target.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster")
public class CasterPlaceholder implements MetaPlaceholder {

    /**
     * Stays null when no arguments were given, and also until the queued lookup has run.
     */
    private Placeholder targetPlaceholder;

    public CasterPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        if (args.length == 0) return;
        // The lookup is queued with queueAfterLoad rather than done in the constructor. For
        // example, args {"location","x"} fetch the placeholder registered as "target.location.x".
        manager.getPlugin().getClock().queueAfterLoad(() -> {
            String targetPlaceholderName = "target." + String.join(".", args);
            this.targetPlaceholder = manager.getPlaceholder(targetPlaceholderName).getPlaceholder();
        });
    }

    @Override
    public String apply(PlaceholderMeta m, String s) {
        if (targetPlaceholder == null) {
            return "[Invalid Placeholder]";
        }
        // Entity placeholders receive the caster entity and location placeholders receive the
        // caster's location. Any other kind yields "[Invalid Placeholder Type]".
        if (targetPlaceholder instanceof EntityPlaceholder) {
            var ePlaceholder = (EntityPlaceholder) targetPlaceholder;
            return ePlaceholder.apply(m.getCaster().getEntity(), s);
        }
        if (targetPlaceholder instanceof LocationPlaceholder) {
            var lPlaceholder = (LocationPlaceholder) targetPlaceholder;
            return lPlaceholder.apply(m.getCaster().getLocation(), s);
        }
        return "[Invalid Placeholder Type]";
    }

}
