/*
 * Exposes a held-key snapshot to a skill as variables: each key becomes an int flag, and input
 * holds a comma-joined list of the held keys.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import lombok.Getter;

@Getter
public class PlayerInputMeta extends SkillTriggerMetadata {

    private final InputState state;

    public PlayerInputMeta(InputState state) {
        // Null becomes EMPTY, so applyToSkillMetadata never dereferences a null state.
        this.state = state == null ? InputState.EMPTY : state;
    }

    @Override
    public void applyToSkillMetadata(SkillMetadata skillMetadata) {
        VariableRegistry variables = skillMetadata.getVariables();
        // Flags are stored as 1 or 0 rather than booleans, one per key under an input- prefixed
        // name.
        variables.putInt("input-forward", state.forward() ? 1 : 0);
        variables.putInt("input-backward", state.backward() ? 1 : 0);
        variables.putInt("input-left", state.left() ? 1 : 0);
        variables.putInt("input-right", state.right() ? 1 : 0);
        variables.putInt("input-jump", state.jump() ? 1 : 0);
        variables.putInt("input-sneak", state.sneak() ? 1 : 0);
        variables.putInt("input-sprint", state.sprint() ? 1 : 0);
        variables.putString("input", describeActive());
    }

    /**
     * Keys are listed in a fixed order, not in press order. With forward and jump held the result
     * is "forward,jump"; with nothing held it is the word none.
     */
    private String describeActive() {
        StringBuilder activeKeys = new StringBuilder();
        if (state.forward()) append(activeKeys, "forward");
        if (state.backward()) append(activeKeys, "backward");
        if (state.left()) append(activeKeys, "left");
        if (state.right()) append(activeKeys, "right");
        if (state.jump()) append(activeKeys, "jump");
        if (state.sneak()) append(activeKeys, "sneak");
        if (state.sprint()) append(activeKeys, "sprint");
        return activeKeys.isEmpty() ? "none" : activeKeys.toString();
    }

    private static void append(StringBuilder keys, String key) {
        // A comma goes before every key but the first, so the list never starts or ends with one.
        if (!keys.isEmpty()) keys.append(',');
        keys.append(key);
    }
}
