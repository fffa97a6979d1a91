/*
 * Compares whether the triggering event is cancelled with an expected boolean. The expected value
 * defaults to true, so a bare isCancelled passes only when the event is cancelled. Setting it to
 * false inverts the test, and the condition then passes only for events that were not cancelled.
 * The cancelled state comes from CancellableTriggerMetadata, based on the skill metadata.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.triggers.meta.CancellableTriggerMetadata;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Contributor", name = "isCancelled", aliases = {"isCanceled", "cancelled", "canceled"}, version = "5.12",
        description = "Checks if the triggering event is cancelled. Useful for onDamaged and similar trigger flows.")
public class IsCancelledCondition extends SkillCondition implements ISkillMetaCondition {

    @MythicField(name = "value", aliases = {"val", "v", "boolean", "bool", "b"}, description = "Expected cancelled state")
    private final boolean value;

    public IsCancelledCondition(String line, MythicLineConfig mlc) {
        super(line);
        // The expected state can be given under any of six keys. When none is present it falls
        // back to true.
        this.value = mlc.getBoolean(new String[]{"value", "val", "v", "boolean", "bool", "b"}, true);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        boolean cancelled = CancellableTriggerMetadata.resolveCancelled(meta);
        // Logs both sides of the comparison at condition debug level, which helps trace why a
        // trigger flow did or did not continue.
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "IsCancelled condition checking {0} == {1}", cancelled, this.value);
        return cancelled == this.value;
    }
}
