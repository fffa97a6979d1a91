/*
 * Reads a ModelEngine-backed aura attachment's settings from a skill line once, in the
 * constructor, then creates one tracker per aura target that builds the model through the
 * ModelEngine compatibility layer. The outer object holds the shared configuration. Each
 * MEGAttachmentTracker resolves the placeholder values against its aura's skill metadata at spawn
 * time, so one config can give a different model, state or color per cast. Despawn only removes
 * what spawn stored, so spawn must run first for anything to be cleaned up. ModelEngine's presence
 * is checked once after skill loading and again on every spawn.
 */
package io.lumine.mythic.core.skills.auras.attachment;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.auras.AuraAttachment;
import io.lumine.mythic.core.skills.auras.AuraAttachmentType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;
import java.util.UUID;

public class MEGAttachment extends AuraAttachment {

    @MythicField(
            name = "attachmentModel",
            description = "The MEG model to use for the attachment."
    )
    protected PlaceholderString attachmentModel = null;

    @MythicField(
            name = "attachmentOffset",
            description = "Relative location specifying the model offset."
    )
    protected Orient offset;

    @MythicField(
            name = "attachmentState",
            description = "The MEG model's state to use for the attachment."
    )
    protected PlaceholderString attachmentState = null;

    @MythicField(
            name = "attachmentColor",
            description = "The color of the attachment type"
    )
    protected PlaceholderString attachmentColor = null;

    /**
     * Read with a default of 1.0 and resolved per spawn, like the placeholder strings.
     */
    protected PlaceholderDouble attachmentScale;

    @MythicField(
            name = "attachmentEnchanted",
            aliases = "enchanted",
            description = "Whether the item should be enchanted or not",
            defValue = "false"
    )
    protected boolean attachmentEnchanted;

    @MythicField(
            name = "attachmentGlowing",
            aliases = "glowing",
            description = "Whether the item should be glowing or not",
            defValue = "false"
    )
    protected boolean attachmentGlowing;

    @MythicField(
            name = "attachmentCulling",
            aliases = "culling",
            description = "",
            defValue = "true"
    )
    protected boolean attachmentCulling;

    /**
     * Holds -1 when unset; spawn applies it only when it is above zero.
     */
    @MythicField(
            name = "attachmentViewRadius",
            aliases = "viewradius",
            description = "",
            defValue = ""
    )
    protected int attachmentViewRadius;

    @MythicField(
            name = "attachmentGlowColor",
            description = "The color of the attachment glow"
    )
    protected PlaceholderString attachmentGlowColor = null;

    public MEGAttachment(AuraAttachmentType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);

        // State, color and glow color stay null when their keys are absent, and spawn passes them
        // on as null rather than resolving them.
        this.attachmentModel = config.getPlaceholderString(new String[]{"attachmentmodel", "attachmodel", "model"}, null);
        this.attachmentState = config.getPlaceholderString(new String[]{"attachmentstate", "attachstate", "state"}, null);
        this.attachmentColor = config.getPlaceholderString(new String[]{"attachmentcolor", "attachcolor"}, null);
        this.attachmentScale = config.getPlaceholderDouble(new String[]{"attachmentscale", "attachscale"}, 1.0);

        // Defaults are a view radius of -1, enchanted and glowing false, and culling true.
        this.attachmentViewRadius = config.getInteger(new String[]{"attachmentViewRadius", "attackviewradius"}, -1);
        this.attachmentEnchanted = config.getBoolean(new String[]{"attachmentEnchanted", "attachEnchanted", "enchanted"}, false);
        this.attachmentGlowing = config.getBoolean(new String[]{"attachmentGlowing", "attachGlowing", "glowing"}, false);
        this.attachmentCulling = config.getBoolean(new String[]{"attachmentCulling", "attachCulling", "culling"}, true);
        this.attachmentGlowColor = config.getPlaceholderString(new String[]{"attachmentglowcolor", "attachglowcolor"}, null);

        // The offset text is comma separated as x,y,z with optional yaw and pitch; for example
        // "0,1.5,0,90" gives x 0, y 1.5, z 0, yaw 90 and pitch 0.
        String offset = config.getString(new String[]{"attachmentoffset", "attachoffset"}, null);
        if (offset == null) {
            this.offset = Orient.of(0, 0, 0, 0, 0);
        } else {
            try {
                String[] split = offset.split(",");
                double x = Double.parseDouble(split[0]);
                double y = Double.parseDouble(split[1]);
                double z = Double.parseDouble(split[2]);
                float yaw = split.length > 3 ? Float.parseFloat(split[3]) : 0;
                float pitch = split.length > 4 ? Float.parseFloat(split[4]) : 0;
                this.offset = Orient.of(x, y, z, yaw, pitch);
            } catch (Throwable e) {
                this.offset = Orient.of(0, 0, 0, 0, 0);
            }
        }

        // Queued to run after skill loading instead of during construction; a missing ModelEngine
        // only logs a config error and the attachment is still built.
        getPlugin().getSkillManager().queueAfterLoad(() -> {
            Optional<AbstractModelEngineSupport> modelEngine = getPlugin().getCompatibility().getModelEngine();
            if (!modelEngine.isPresent()) {
                MythicLogger.errorMechanicConfig(projectile, config, "MEG Aura Attachments are not usable without ModelEngine");
            }
        });
    }

    @Override
    public AttachmentTracker create(Aura.AuraTracker aura, AbstractEntity target) {
        return new MEGAttachmentTracker(aura, target);
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    public class MEGAttachmentTracker extends AuraAttachment.AttachmentTracker {

        /**
         * Null until a spawn succeeds, and stays null if ModelEngine is missing or model creation
         * returns null; tick and despawn check for that.
         */
        protected AbstractModelEngineSupport.MEGAttachment attachment;

        public MEGAttachmentTracker(Aura.AuraTracker aura, AbstractEntity target) {
            super(aura, target);
        }

        public UUID getEntityId() {
            return this.attachment.getEntityId();
        }

        @Override
        public void spawn(AbstractEntity target) {
            // Looked up again on each spawn, so a missing ModelEngine ends this tracker's spawn
            // with a logged error and leaves the attachment null.
            Optional<AbstractModelEngineSupport> modelEngineOp = MEGAttachment.this.getPlugin().getCompatibility().getModelEngine();
            if (!modelEngineOp.isPresent()) {
                MythicLogger.errorMechanicConfig(MEGAttachment.this.getProjectileMechanic(), MEGAttachment.this.getConfig(), "MEG Bullets are not usable without ModelEngine");
                return;
            }

            // Each placeholder is resolved against the owning aura's skill metadata, so the values
            // can differ from cast to cast.
            String model = attachmentModel.get(getAura().getSkillMetadata());
            String state = attachmentState == null ? null : attachmentState.get(getAura().getSkillMetadata());
            double scale = attachmentScale.get(getAura().getSkillMetadata());
            String color = attachmentColor == null ? null : attachmentColor.get(getAura().getSkillMetadata());
            String glowColor = attachmentGlowColor == null ? null : attachmentGlowColor.get(getAura().getSkillMetadata());

            // The model is always anchored to the target's body, and the offset and both flags
            // come straight from the shared config.
            AbstractModelEngineSupport.MEGAttachmentData data = new AbstractModelEngineSupport.MEGAttachmentData(
                    model, MEGAttachment.this.offset, scale, color,
                    attachmentEnchanted, attachmentGlowing, glowColor,
                    state, AbstractModelEngineSupport.MEGAttachmentAnchor.BODY);

            this.attachment = modelEngineOp.get().createMEGAttachment(data, target);
            if (this.attachment == null) {
                MythicLogger.errorMechanicConfig(MEGAttachment.this.getProjectileMechanic(), MEGAttachment.this.getConfig(), "MEG Bullet is an invalid model, or MEG is out of date");
                return;
            }
            // Culling is disabled only when the config turns it off, and the render radius is set
            // only for a positive value, so the default -1 leaves the radius as created.
            if (!attachmentCulling) {
                attachment.disableCulling();
            }
            if (attachmentViewRadius > 0) {
                attachment.setRenderRadius(attachmentViewRadius);
            }

            // If the aura has already terminated by the end of this spawn, the new attachment is
            // ended at once.
            if (getAura().hasTerminated()) {
                this.attachment.terminate();
            }
        }

        @Override
        public void tick() {
            if (this.attachment == null) {
                return;
            }
        }

        @Override
        public void despawn() {
            // Does nothing when spawn failed or never ran.
            if (this.attachment != null) {
                this.attachment.terminate();
            }
        }

    }

}
