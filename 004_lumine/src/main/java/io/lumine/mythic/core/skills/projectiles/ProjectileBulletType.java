/*
 * Keeps a registry of named bullet kinds, each tying a name and aliases to a ProjectileBullet
 * subclass. Each constant looks up that subclass's (ProjectileBulletType, SkillMechanic,
 * MythicLineConfig) constructor by reflection. If the lookup succeeds, the constant adds itself to
 * a shared concurrent map under its name and every alias. get resolves a config string through
 * that map, and create then builds the bullet with the stored constructor.
 */
package io.lumine.mythic.core.skills.projectiles;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.bullet.ArmorStandBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.ArmorStandPacketBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.ArrowBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.BlockBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.DisplayPacketBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.ItemBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.MobBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.SmallBlockBullet;
import io.lumine.mythic.core.skills.projectiles.bullet.TextDisplayPacketBullet;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Optional;

public final class ProjectileBulletType {

	/**
	 * Declared before the constants so the map already exists when their constructors call
	 * registerBulletType during class initialization; placed after them, it would still be null at
	 * that point.
	 */
	private static final Map<String, ProjectileBulletType> bulletTypes = Maps.newConcurrentMap();

	public static final ProjectileBulletType ARROW = new ProjectileBulletType("ARROW", ArrowBullet.class);

	public static final ProjectileBulletType ARMOR_STAND = new ProjectileBulletType("RSTAND", ArmorStandBullet.class,
			"RTRACKING", "REALTRACKING", "REAL_ARMOR_STAND", "REALARMORSTAND");

	/**
	 * Example: get("armor_stand") upper-cases to "ARMOR_STAND" and resolves here, while
	 * get("real_armor_stand") resolves to ARMOR_STAND above.
	 */
	public static final ProjectileBulletType ARMOR_STAND_PACKET = new ProjectileBulletType("STAND", ArmorStandPacketBullet.class,
			"TRACKING", "ARMOR_STAND", "ARMORSTAND");

	public static final ProjectileBulletType BLOCK = new ProjectileBulletType("BLOCK", BlockBullet.class);

	public static final ProjectileBulletType DISPLAY = new ProjectileBulletType("DISPLAY", DisplayPacketBullet.class);

	public static final ProjectileBulletType ITEM = new ProjectileBulletType("ITEM", ItemBullet.class, "MYTHICITEM");

	public static final ProjectileBulletType MOB = new ProjectileBulletType("MOB", MobBullet.class);

	public static final ProjectileBulletType SMALL_BLOCK = new ProjectileBulletType("SMALLBLOCK", SmallBlockBullet.class);

	public static final ProjectileBulletType TEXT = new ProjectileBulletType("TEXT", TextDisplayPacketBullet.class);

	private final String name;
	private final String[] aliases;
	private final Class<? extends ProjectileBullet> clazz;
	private final Constructor<? extends ProjectileBullet> constructor;

	private ProjectileBulletType(String name, Class<? extends ProjectileBullet> clazz, String... aliases) {
		this.name = name;
		this.aliases = aliases;
		this.clazz = clazz;
		Constructor<? extends ProjectileBullet> constructor;
		try {
			// A subclass needs a public constructor with exactly these three parameter types,
			// because getConstructor matches no other signature.
			constructor = clazz.getConstructor(new Class[] { ProjectileBulletType.class, SkillMechanic.class, MythicLineConfig.class });
		} catch (Throwable ex) {
			ex.printStackTrace();
			constructor = null;
		}
		this.constructor = constructor;
		// Only types with a usable constructor are registered
		if (this.constructor == null)
			return;
		registerBulletType(this);
	}

	public ProjectileBullet create(SkillMechanic projectile, MythicLineConfig config) {
		try {
			// If no constructor was found, this call throws a NullPointerException, which the
			// catch below handles, so the caller gets null rather than an exception.
			return this.constructor.newInstance(this, projectile, config);
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static final Optional<ProjectileBulletType> get(String name) {
		// Only the lookup string is upper-cased and keys are stored as given, so a type registered
		// under a lowercase name or alias is never found here. A null name throws.
		return Optional.ofNullable(bulletTypes.getOrDefault(name.toUpperCase(), null));
	}

	public static final void registerBulletType(ProjectileBulletType type) {
		// put replaces any existing entry, so a type registered later under the same name or alias
		// takes over that key.
		bulletTypes.put(type.getName(), type);
		if (type.getAliases() != null && type.getAliases().length > 0)
			for (String alias : type.getAliases())
				bulletTypes.put(alias, type);
	}

	public String getName() {
		return this.name;
	}

	public String[] getAliases() {
		return this.aliases;
	}
}
