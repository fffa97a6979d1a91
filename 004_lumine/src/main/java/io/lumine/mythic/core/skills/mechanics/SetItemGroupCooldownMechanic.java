/*
 * Puts a cooldown on an item group for each targeted player, identified by a namespaced key
 * string. Both the key and the tick count are placeholders resolved per target. Targets that are
 * not players return INVALID_TARGET, and the mechanic is marked sync-only.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
            author = "Corvin Hale",
            name = "setItemGroupCooldown",
            description = "Sets the cooldown on an item group for the target player"
    )
    public class SetItemGroupCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {
        protected PlaceholderString namespacedKey;
        protected PlaceholderInt ticks;

        public SetItemGroupCooldownMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
            super(manager, file, skill, mlc);
            this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

            // The key is read from key, k, group or g and defaults to minecraft:item_group; the
            // duration defaults to 20 ticks.
            this.namespacedKey = mlc.getPlaceholderString(new String[]{"key", "k", "group", "g"}, "minecraft:item_group");
            this.ticks = mlc.getPlaceholderInteger(new String[]{"ticks", "t"}, 20);
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            if (!target.isPlayer()) return SkillResult.INVALID_TARGET;

            // Both values are resolved against this target before the call, so a single cast can
            // give different players different cooldowns.
            target.asPlayer().setItemGroupCooldown(this.namespacedKey.get(data, target), this.ticks.get(data, target));
            return SkillResult.SUCCESS;
        }
    }
