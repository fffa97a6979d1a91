/*
 * Builds a ModelEngine model attachment for an aura from one skill-line config, then spawns it on
 * targets and removes it. The constructor reads every option once and, after loading, warns if
 * ModelEngine is missing. The create method gives each target its own tracker, which reads the
 * outer class's option fields directly. At spawn time the tracker resolves the placeholders
 * against the aura's skill metadata and asks the ModelEngine compatibility layer for the
 * attachment. It then applies culling and render radius, and terminates the model when the aura
 * ends.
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
			description = "The MEG model to use for the attachment.")
	protected PlaceholderString attachmentModel = null;

	@MythicField(
			name = "attachmentOffset",
			description = "Relative location specifying the model offset.")
	protected Orient offset;

	@MythicField(
			name = "attachmentState",
			description = "The MEG model's state to use for the attachment.")
	protected PlaceholderString attachmentState = null;

	@MythicField(
			name = "attachmentColor",
			description = "The color of the attachment type")
	protected PlaceholderString attachmentColor = null;

	/**
	 * Read with a default of 1.0, so unlike the string placeholders it is never null and spawn
	 * resolves it without a null check.
	 */
	protected PlaceholderDouble attachmentScale;

	@MythicField(
			name = "attachmentEnchanted",
			aliases = {"enchanted"},
			description = "Whether the item should be enchanted or not",
			defValue = "false")
	protected boolean attachmentEnchanted;

	@MythicField(
			name = "attachmentGlowing",
			aliases = {"glowing"},
			description = "Whether the item should be glowing or not",
			defValue = "false")
	protected boolean attachmentGlowing;

	@MythicField(
			name = "attachmentCulling",
			aliases = {"culling"},
			description = "",
			defValue = "true")
	protected boolean attachmentCulling;

	@MythicField(
			name = "attachmentViewRadius",
			aliases = {"viewradius"},
			description = "",
			defValue = "")
	protected int attachmentViewRadius;

	@MythicField(
			name = "attachmentGlowColor",
			description = "The color of the attachment glow")
	protected PlaceholderString attachmentGlowColor = null;

	public MEGAttachment(AuraAttachmentType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);

		// Each option accepts several keys. The string placeholders default to null, which spawn
		// treats as unset and passes on as null. The exception is the model, whose absence stops
		// the spawn.
		attachmentModel = config.getPlaceholderString(new String[]{"attachmentmodel", "attachmodel", "model"}, null);
		attachmentState = config.getPlaceholderString(new String[]{"attachmentstate", "attachstate", "state"}, null);
		attachmentColor = config.getPlaceholderString(new String[]{"attachmentcolor", "attachcolor"}, null);
		attachmentScale = config.getPlaceholderDouble(new String[]{"attachmentscale", "attachscale"}, 1.0);

		// Defaults to -1. Spawn only applies a radius above zero, so zero or a negative value
		// keeps the model's own render radius.
		attachmentViewRadius = config.getInteger(new String[]{"attachmentViewRadius", "attackviewradius"}, -1);

		attachmentEnchanted = config.getBoolean(new String[]{"attachmentEnchanted", "attachEnchanted", "enchanted"}, false);
		attachmentGlowing = config.getBoolean(new String[]{"attachmentGlowing", "attachGlowing", "glowing"}, false);
		attachmentCulling = config.getBoolean(new String[]{"attachmentCulling", "attachCulling", "culling"}, true);
		attachmentGlowColor = config.getPlaceholderString(new String[]{"attachmentglowcolor", "attachglowcolor"}, null);

		// The expected form is "x,y,z[,yaw[,pitch]]". For example, "0,1.5,0,90" gives position (0,
		// 1.5, 0) with yaw 90 and pitch 0. Fewer than three parts or a non-number throws, and the
		// catch falls back to a zero offset without logging.
		String offset = config.getString(new String[]{"attachmentoffset", "attachoffset"}, null);
		if (offset == null) this.offset = Orient.of(0, 0, 0, 0, 0);
		else {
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

		// Warn if there is no ModelEngine support.
		getPlugin().getSkillManager().queueAfterLoad(() -> {
			// Runs as a queued task after loading and only logs an error. The attachment is still
			// built, and every spawn checks for ModelEngine again.
			Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
			if (!support.isPresent())
				MythicLogger.errorMechanicConfig(projectile, config,
						"MEG Aura Attachments are not usable without ModelEngine");
		});

	}

	/**
	 * All trackers from one attachment share its configuration. Only the target and the aura
	 * differ between them.
	 */
	@Override
	public AttachmentTracker create(Aura.AuraTracker aura, AbstractEntity target) {
		return new MEGAttachmentTracker(aura, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	public class MEGAttachmentTracker extends AttachmentTracker {

		/**
		 * Stays null until spawn gets a non-null result from ModelEngine. Tick and despawn check
		 * for null before using it.
		 */
		protected AbstractModelEngineSupport.MEGAttachment attachment;

		public MEGAttachmentTracker(Aura.AuraTracker aura, AbstractEntity target) {
			super(aura, target);
		}

		/**
		 * Only valid after a successful spawn. Before that the field is null and this call throws
		 * NullPointerException.
		 */
		public UUID getEntityId() {
			return attachment.getEntityId();
		}

		@Override
		public void spawn(AbstractEntity target) {
			Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
			if (!support.isPresent()) {
				MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(),
						"MEG Bullets are not usable without ModelEngine");
				return;
			}

			// An attachment without a model cannot be created, so nothing is spawned.
			if (attachmentModel == null) {
				MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(),
						"MEG Aura Attachment has no model configured");
				return;
			}
			// Placeholders are resolved once here. Later changes to the metadata do not alter a
			// model that has already spawned.
			String model = attachmentModel.get(getAura().getSkillMetadata());
			String state = attachmentState == null ? null : attachmentState.get(getAura().getSkillMetadata());
			double scale = attachmentScale.get(getAura().getSkillMetadata());
			String color = attachmentColor == null ? null : attachmentColor.get(getAura().getSkillMetadata());
			String glowColor = attachmentGlowColor == null ? null : attachmentGlowColor.get(getAura().getSkillMetadata());

			// Every attachment from this class is anchored to the body. The last two arguments are
			// always null and false.
			AbstractModelEngineSupport.MEGAttachmentData data = new AbstractModelEngineSupport.MEGAttachmentData(model, offset, scale, color, attachmentEnchanted, attachmentGlowing, glowColor, state,
					AbstractModelEngineSupport.MEGAttachmentAnchor.BODY, null, false);

			this.attachment = support.get().createMEGAttachment(data, target);

			if (attachment == null) {
				MythicLogger.errorMechanicConfig(getProjectileMechanic(), getConfig(),
						"MEG Bullet is an invalid model, or MEG is out of date");
				return;
			}
			if (!attachmentCulling) {
				attachment.disableCulling();
			}
			if (attachmentViewRadius > 0) {
				attachment.setRenderRadius(attachmentViewRadius);
			}
			// If the aura ended while the model was being created, the model is terminated at once
			// so it is not left visible.
			if (getAura().hasTerminated()) {
				attachment.terminate();
			}
		}

		@Override
		public void tick() {
			if (attachment == null)
				return;

			// Removal is driven by the aura's state and not by the tracker itself. Each tick
			// checks whether the aura has terminated.
			if (getAura().hasTerminated()) {
				despawn();
			}
		}

		@Override
		public void despawn() {
			// Covers trackers whose spawn returned early, such as a missing model, missing
			// ModelEngine or a null result, leaving nothing to terminate.
			if (attachment != null) {
				this.attachment.terminate();
			}
		}
	}

}
