/*
 * Holds one item animation setting, made up of an optional type string and a duration. Kind
 * selects which of the three sections (swing, attack or interact) the setting belongs to. The
 * constructor reads the "Type" and "Duration" keys straight from the given config, so that config
 * is expected to be the section itself. apply passes the result to the item stack.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AbstractItemSwingAnimationComponent implements AbstractItemComponent {
	@Getter public enum Kind {
		SWING("SwingAnimation"),
		ATTACK("AttackAnimation"),
		INTERACT("InteractAnimation")
		;
		private final String section;
		Kind(final String section) {
			this.section = section;
		}
	}
	/**
	 * Within this class the kind is used only to name the section in error messages; it is also
	 * exposed through its getter.
	 */
	private final Kind kind;
	private String type;
	private Integer duration;
	public AbstractItemSwingAnimationComponent(MythicItem mythicItem, MythicConfig config) {
		// With no kind given, the component is treated as a swing animation.
		this(mythicItem, config, Kind.SWING);
	}
	public AbstractItemSwingAnimationComponent(MythicItem mythicItem, MythicConfig config, Kind kind) {
		this.kind = kind;
		if (config.isSet("Type")) {
			this.type = config.getString("Type");
		}
		if (config.isSet("Duration")) {
			this.duration = config.getInteger("Duration");
			// Durations below 1 are clamped, so 0 or -5 both become 1 after logging an error that
			// names the section, such as "AttackAnimation.Duration".
			if (this.duration < 1) {
				MythicLogger.errorGenericConfig(config, kind.getSection() + ".Duration must be greater than 0, using 1 instead");
				this.duration = 1;
			}
		}
	}
	@Override public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
		itemStack.applySwingAnimationComponent(dropMetadata, this);
	}
}
