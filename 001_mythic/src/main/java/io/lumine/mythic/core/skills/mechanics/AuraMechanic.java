/*
 * Builds a generic aura whose behaviour comes from pluggable components listed in the mechanic
 * line. At load time each component line is parsed, and its name is looked up to find a factory.
 * The components' own cancel flags may also fill in cancel options that the mechanic line leaves
 * unset. Each cast, at an entity or at a location, creates a Tracker that asks every factory for a
 * fresh component and forwards the aura's start, tick and stop events to them. The public setters
 * let other code change the thread-safety level, interval and tags after construction.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.auras.components.AuraComponent;
import io.lumine.mythic.core.skills.auras.components.AuraComponentFactory;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@MythicMechanic(
			author = "ExampleAuthor",
			name = "aura",
			aliases = {"buff", "debuff"},
			description = "Applies a generic aura to the target"
	)
	public class AuraMechanic extends Aura implements ITargetedEntitySkill, ITargetedLocationSkill {
		// Filled once in the constructor and shared by every Tracker; each tracker makes its own
		// component instances from these factories.
		private final List<AuraComponentFactory> componentFactories = new ArrayList<>();

		public AuraMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
			super(manager, file, skill, mlc);

			List<String> componentLines = mlc.getStringList(new String[] { "components", "component", "comp" }, null);
			// With no components listed, the aura behaves as the plain parent aura and the cancel
			// flags are left as they are.
			if (componentLines == null || componentLines.isEmpty()) {
				return;
			}
			List<MythicLineConfig> componentConfigs = new ArrayList<>();

			for (String componentLine : componentLines) {
				if (componentLine == null || componentLine.isEmpty()) {
					continue;
				}

				// Both the component name and the component config are taken from the unparsed
				// block form of the line.
				componentLine = MythicLineConfigImpl.unparseBlock(componentLine);
				String name = extractComponentName(componentLine);
				MythicLineConfig componentConfig = new MythicLineConfigImpl(componentLine);
				// Added before the factory lookup, so even an unknown component's line still
				// counts in the cancel-flag resolution below.
				componentConfigs.add(componentConfig);
				
				AuraComponentFactory factory = this.getManager().getAuraComponentFactory(name, this, componentConfig);
				if (factory != null) {
					componentFactories.add(factory);
					continue;
				}
				
				// Unknown names are logged and skipped; the mechanic is still built with the
				// components that did resolve.
				MythicLogger.errorMechanicConfig(this, componentConfig, "Unknown aura component: " + name);
			}
			applyComponentCancelOverrides(mlc, componentConfigs);
		}

		// Runs only after every component config is parsed, because each flag is taken from the
		// first component that sets it.
		private void applyComponentCancelOverrides(MythicLineConfig mlc, List<MythicLineConfig> componentConfigs) {
			if (componentConfigs.isEmpty()) {
				return;
			}
			this.cancelOnDeath = resolveCancelFlag(mlc, componentConfigs, this.cancelOnDeath, "cancelondeath", "cod");
			this.cancelOnCasterDeath = resolveCancelFlag(mlc, componentConfigs, this.cancelOnCasterDeath, "canceloncasterdeath", "cocd");
			this.cancelOnTeleport = resolveCancelFlag(mlc, componentConfigs, this.cancelOnTeleport, "cancelonteleport", "cot");
			this.cancelOnChangeWorld = resolveCancelFlag(mlc, componentConfigs, this.cancelOnChangeWorld, "cancelonchangeworld", "cocw");
			this.cancelOnGiveDamage = resolveCancelFlag(mlc, componentConfigs, this.cancelOnGiveDamage, "cancelongivedamage", "cogd");
			this.cancelOnTakeDamage = resolveCancelFlag(mlc, componentConfigs, this.cancelOnTakeDamage, "cancelontakedamage", "cotd");
		}

		// Returns current when the mechanic line sets any of the keys, so the line always wins.
		// Otherwise the first component in list order that sets a key decides, and if none does,
		// current is kept. Example: with no cod on the line and components [A without cod,
		// B{cod=true}, C{cod=false}], the result is true from B.
		static boolean resolveCancelFlag(MythicLineConfig mlc, List<MythicLineConfig> componentConfigs, boolean current, String... keys) {
			if (mlc.getBooleanNullable(keys) != null) {
				return current;
			}
			for (MythicLineConfig componentConfig : componentConfigs) {
				var value = componentConfig.getBooleanNullable(keys);
				if (value != null) {
					return value;
				}
			}
			return current;
		}

		@Override
		public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
			new Tracker(data, target);
			return SkillResult.SUCCESS;
		}

		@Override
		public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
			// With targetIsCaster the aura runs as the target; the metadata is deep-cloned first
			// so swapping the caster does not alter the object the caller passed in.
			if (this.targetIsCaster) {
				SkillCaster caster = this.getManager().getCaster(target);
				data = data.deepClone();
				data.setCaster(caster);
			}

			new Tracker(data, target);
			return SkillResult.SUCCESS;
		}

		// One tracker per cast; it is also the parent handed to every component factory.
		private class Tracker extends AuraTracker implements IParentSkill, Runnable {
			private final List<AuraComponent> components = new ArrayList<>();

			public Tracker(SkillMetadata data, AbstractEntity entity) {
				super(entity, data);
				// Components are built before start() so the list is complete when the aura
				// begins.
				buildComponents();
				start();
			}

			public Tracker(SkillMetadata data, AbstractLocation location) {
				super(location, data);
				buildComponents();
				start();
			}

			private void buildComponents() {
				if (componentFactories.isEmpty()) {
					return;
				}
				for (AuraComponentFactory factory : componentFactories) {
					// The factory receives this tracker; a null result just leaves that component
					// out of this aura instance.
					AuraComponent component = factory.create(this);
					if (component == null) {
						continue;
					}
					components.add(component);
					if (component instanceof Terminable terminable) {
						// Terminable components are handed to registerAuraComponent as well as
						// being kept in the list.
						this.registerAuraComponent(terminable);
					}
				}
			}

			@Override
			public void auraStart() {
				// The parent aura starts first, then each component in factory order.
				super.auraStart();
				components.forEach(AuraComponent::auraStart);
			}

			@Override
			public void auraTick() {
				super.auraTick();
				components.forEach(AuraComponent::auraTick);
			}

			@Override
			public void auraStop() {
				// Stop mirrors start: the components stop before the parent aura does.
				components.forEach(AuraComponent::auraStop);
				super.auraStop();
			}
		}

		@Override
		public void setThreadSafetyLevel(ThreadSafetyLevel level) {
			this.threadSafetyLevel = level;
		}

		public void setInterval(PlaceholderInt interval) {
			this.interval = interval;
		}

		public void setInterval(PlaceholderDuration interval) {
			// The duration is resolved once, here, with no skill metadata, and is stored as a
			// fixed tick count, so any placeholder in it is not re-evaluated per cast.
			this.interval = PlaceholderInt.of(String.valueOf(interval.get().getTicks()));
		}

		public void addAuraTag(String tag) {
			// Null or empty tags are ignored rather than added.
			if (tag == null || tag.isEmpty()) {
				return;
			}

			this.auraTags.add(PlaceholderString.of(tag));
		}

		// Returns the trimmed text before the first '{', e.g. ' glow {color=RED}' gives 'glow'; a
		// line with no brace is returned whole, trimmed.
		private String extractComponentName(String componentLine) {
			int braceIndex = componentLine.indexOf("{");
			if (braceIndex < 0) {
				return componentLine.trim();
			}
			return componentLine.substring(0, braceIndex).trim();
		}
	}
