/*
 * Entity condition that passes only for players whose UUID the shared dialog tracker currently
 * reports as having an open dialog.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.mechanics.DialogTracker;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(name = "hasDialogOpen",
        aliases = { "dialogOpen" },
        premium = true,
        description = "Whether the target player has a dialog open")
public class HasDialogOpenCondition extends SkillCondition implements IEntityCondition {

    public HasDialogOpenCondition(String line, MythicLineConfig mlc) {
        // Takes no options; the config line is not read.
        super(line);
    }

    @Override
    public boolean check(AbstractEntity e) {
        // Non-players return false before the tracker is queried.
        return e.isPlayer() && DialogTracker.isOpen(e.getUniqueId());
    }
}
