/*
 * Base class for aura attachments. It holds the mechanic and line config that created it, and it
 * hands out per-target trackers through create. Each tracker is an inner instance bound to its
 * attachment, asks it whether it is virtual, and is driven through spawn, tick and despawn.
 */
package io.lumine.mythic.core.skills.auras;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.auras.Aura.AuraTracker;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Getter
public abstract class AuraAttachment {

    SkillMechanic projectileMechanic;
    MythicLineConfig config;

    /**
     * The type argument is accepted to match the constructor signature AuraAttachmentType looks up
     * reflectively, but it is not stored.
     */
    public AuraAttachment(AuraAttachmentType type, SkillMechanic projectile, MythicLineConfig config) {
        this.projectileMechanic = projectile;
        this.config = config;
    }

    public MythicBukkit getPlugin() {
        // Without a mechanic, the global plugin instance is used.
        if (projectileMechanic == null) return MythicBukkit.inst();
        return this.projectileMechanic.getPlugin();
    }

    public abstract AttachmentTracker create(AuraTracker aura, AbstractEntity target);

    public abstract boolean isVirtual();

    /**
     * Non-static, so every tracker belongs to one attachment instance. Lombok's generated
     * constructor takes the aura and the target.
     */
    @Data
    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    public abstract class AttachmentTracker {

        AuraTracker aura;
        AbstractEntity target;

        public boolean isVirtual() {
          return AuraAttachment.this.isVirtual();
        }

        public abstract void spawn(AbstractEntity target);

        public abstract void tick();

        public abstract void despawn();

    }

}
