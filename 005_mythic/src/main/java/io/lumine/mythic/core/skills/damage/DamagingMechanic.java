/*
 * Base for mechanics that deal damage. Its constructor reads the damage options shared by all such
 * mechanics from the line config, and subclasses call doDamage with an amount. doDamage bundles
 * that amount with the stored options into a DamageMetadata and hands it to the skill adapter to
 * apply to the target.
 */
package io.lumine.mythic.core.skills.damage;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.damage.DamageMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

import java.io.File;

import org.bukkit.event.entity.EntityDamageEvent;

public abstract class DamagingMechanic extends SkillMechanic {
	protected static boolean noloop = false;
	protected boolean ignoresArmor;
	protected boolean preventImmunity;
	protected boolean preventKnockback;
	protected boolean ignoresEnchantments;
	protected String element;
	protected EntityDamageEvent.DamageCause cause;

	@Deprecated
	public DamagingMechanic(SkillExecutor manager, String file, MythicLineConfig mlc) {
		// Turns the file path into a File and takes the line from the config, then delegates to
		// the main constructor.
		this(manager, new File(file), mlc.getLine(), mlc);
	}

	public DamagingMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Damage is applied on the main thread only, so these mechanics cannot run asynchronously.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		this.ignoresArmor = mlc.getBoolean(new String[] { "ignorearmor", "ia", "i" }, false);
		this.preventImmunity = mlc.getBoolean(new String[] { "preventimmunity", "pi" }, false);
		this.preventKnockback = mlc.getBoolean(new String[] { "preventknockback", "pkb", "pk" }, false);
		this.ignoresEnchantments = mlc.getBoolean(new String[] { "ignoreenchantments", "ignoreenchants", "ie" }, false);
		this.element = mlc.getString(new String[]{"element", "e", "damagetype", "type"},null);
		// The cause name is upper-cased before valueOf, so entity_attack works, but a name that is
		// not a DamageCause constant throws IllegalArgumentException here.
		this.cause = EntityDamageEvent.DamageCause.valueOf(mlc.getString(new String[]{"damagecause", "dc", "cause" }, "ENTITY_ATTACK").toUpperCase());
		// On a server that is not volatile, a configured element is logged as a config error and
		// cleared, so damage goes out with no element.
		if (this.element != null && !MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, mlc, "Custom damage types require MythicMobs Premium to use.");
			this.element = null;
		}
	}

	protected void doDamage(SkillCaster caster, AbstractEntity target, double amount) {
		// Bundles the amount with the caster and every stored option, so each hit from one
		// mechanic uses the same settings.
		var meta = new DamageMetadata(caster, amount, element, ignoresArmor, preventImmunity, preventKnockback, ignoresEnchantments, cause);
		SkillAdapter.get().doDamage(meta, target);
	}
}
