/*
 * Converts meta skills to and from text under the name metaskill by passing both directions to
 * MetaSkillVariable; formatting falls back to the serialized text.
 */
package io.lumine.mythic.core.skills.placeholders.serialization.serializers;

import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.placeholders.serialization.MythicPlaceholderClassSerializer;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializer;
import io.lumine.mythic.core.skills.variables.types.MetaSkillVariable;

import org.jetbrains.annotations.NotNull;

@MythicPlaceholderClassSerializer(name = "metaskill")
public class MetaskillSerializer extends PlaceholderClassSerializer<MetaSkill> {
    @Override
    @NotNull
    public String serialize(@NotNull MetaSkill object) {
        // Both directions share one helper class, so changing its text form changes both what is
        // written and what can be read back.
        return MetaSkillVariable.toString(object);
    }

    @Override
    @NotNull
    public MetaSkill deserialize(@NotNull String object) {
        return MetaSkillVariable.fromString(object);
    }
}
