/*
 * Resolves trigger.<name> by delegating to the matching target.<name> placeholder and feeding it
 * the skill's trigger instead of the target. The delegate is looked up only after loading
 * finishes, through a task queued on the plugin clock. Calls before that point, or with no
 * arguments, report an invalid placeholder. Entity placeholders receive the trigger entity, and
 * location placeholders receive its location.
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

@MythicPlaceholder(
        placeholder = "trigger"
)
public class TriggerPlaceholder implements MetaPlaceholder {

    /**
     * Set once by the queued after-load task, and null until then or when no arguments were given.
     */
    private Placeholder targetPlaceholder;

    public TriggerPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
        if (args.length == 0) {
            return;
        }
        manager.getPlugin().getClock().queueAfterLoad(() -> {
            // The argument parts are rejoined with dots, so the arguments item and type look up
            // target.item.type.
            String targetPlaceholderName = "target." + String.join(".", args);
            targetPlaceholder = manager.getPlaceholder(targetPlaceholderName).getPlaceholder();
        });
    }

    @Override
    public String apply(PlaceholderMeta placeholderMeta, String args) {
        if (targetPlaceholder == null) {
            return "[Invalid Placeholder]";
        }
        if (targetPlaceholder instanceof EntityPlaceholder) {
            EntityPlaceholder entityPlaceholder = (EntityPlaceholder) targetPlaceholder;
            // The trigger is passed as-is, including null when the meta has none.
            return entityPlaceholder.apply(placeholderMeta.getTrigger(), args);
        }
        if (targetPlaceholder instanceof LocationPlaceholder) {
            LocationPlaceholder locationPlaceholder = (LocationPlaceholder) targetPlaceholder;
            // Unlike the entity branch, a missing trigger is caught here because its location has
            // to be read before delegating.
            if (placeholderMeta.getTrigger() == null) {
                return "[Invalid Placeholder]";
            }
            return locationPlaceholder.apply(placeholderMeta.getTrigger().getLocation(), args);
        }
        return "[Invalid Placeholder Type]";
    }
}
