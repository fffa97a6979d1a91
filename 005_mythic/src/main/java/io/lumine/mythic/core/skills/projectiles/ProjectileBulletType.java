/*
 * Keeps a name-keyed registry of projectile bullet kinds, each tied to a bullet class that is
 * built by reflection. Each constant's constructor looks up the class's (type, Projectile,
 * MythicLineConfig) constructor. Only when that constructor is found does the constant register
 * itself in a shared concurrent map, under its name and every alias. get upper-cases the lookup
 * key, and create passes the projectile and config to the stored constructor.
 */
package io.lumine.mythic.core.skills.projectiles;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicLineConfig;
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
	 * Declared before the constants so it is already initialised when their constructors call
	 * registerBulletType; moving it below them would leave it null during static initialisation.
	 */
	private static final Map<String, ProjectileBulletType> bulletTypes = Maps.newConcurrentMap();

	public static final ProjectileBulletType ARROW = new ProjectileBulletType("ARROW", ArrowBullet.class);
	public static final ProjectileBulletType ARMOR_STAND = new ProjectileBulletType("STAND", ArmorStandBullet.class, "RTRACKING", "REALTRACKING", "REAL_ARMOR_STAND", "REALARMORSTAND");
	/**
	 * Registered after ARMOR_STAND, so the key "ARMOR_STAND" resolves to this packet type, while
	 * the real-entity type is reached by "STAND" or its own aliases.
	 */
	public static final ProjectileBulletType ARMOR_STAND_PACKET = new ProjectileBulletType("PSTAND", ArmorStandPacketBullet.class, "TRACKING", "ARMOR_STAND", "ARMORSTAND");
	public static final ProjectileBulletType BLOCK = new ProjectileBulletType("BLOCK", BlockBullet.class);
	public static final ProjectileBulletType DISPLAY = new ProjectileBulletType("DISPLAY", DisplayPacketBullet.class);
	public static final ProjectileBulletType ITEM = new ProjectileBulletType("ITEM", ItemBullet.class, "MYTHICITEM");
	public static final ProjectileBulletType MOB = new ProjectileBulletType("MOB", MobBullet.class);
	public static final ProjectileBulletType SMALL_BLOCK = new ProjectileBulletType("SMALLBLOCK", SmallBlockBullet.class);
	public static final ProjectileBulletType TEXT = new ProjectileBulletType("TEXT", TextDisplayPacketBullet.class);


	private final String name;
	private final String[] aliases;
	@SuppressWarnings("unused")
	private final Class<? extends ProjectileBullet> clazz;
	private final Constructor constructor;

	private ProjectileBulletType(String name, Class<? extends ProjectileBullet> clazz, String... aliases) {
		this.name = name;
		this.aliases = aliases;
		this.clazz = clazz;

		Constructor constructor;
		try {
			constructor = clazz.getConstructor(ProjectileBulletType.class, Projectile.class, MythicLineConfig.class);
		} catch (Throwable ex) {
			ex.printStackTrace();
			constructor = null;
		}
		this.constructor = constructor;
		// A class without the expected constructor is left out of the registry, so get never
		// returns such a type.
		if (this.constructor == null) return;

		registerBulletType(this);
	}

	/**
	 * Returns null instead of throwing when the reflective call fails, including when the bullet's
	 * own constructor throws.
	 */
	public ProjectileBullet create(Projectile projectile, MythicLineConfig config) {
		try {
			return (ProjectileBullet) constructor.newInstance(this, projectile, config);
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Keys are stored as given but looked up upper-cased, so a lower-case registered key can never
	 * be found. For example "armor_stand" becomes "ARMOR_STAND" and yields ARMOR_STAND_PACKET. A
	 * null name throws.
	 */
	public static final Optional<ProjectileBulletType> get(String name) {
		return Optional.ofNullable(bulletTypes.getOrDefault(name.toUpperCase(), null));
	}

	/**
	 * Public, so other code can add types; a name or alias that is already present is overwritten
	 * by the later type.
	 */
	public static final void registerBulletType(ProjectileBulletType type) {
		bulletTypes.put(type.getName(), type);
		if (type.getAliases() != null && type.getAliases().length > 0) {
			for (String alias : type.getAliases()) {
				bulletTypes.put(alias, type);
			}
		}
	}

	public String getName() {
		return this.name;
	}

	public String[] getAliases() {
		return aliases;
	}
}
