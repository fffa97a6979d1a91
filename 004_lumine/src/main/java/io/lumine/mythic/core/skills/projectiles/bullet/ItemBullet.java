/*
 * Shows a projectile's bullet as a virtual item that follows the projectile. The constructor reads
 * the options, then hands the choice of item to a task that runs after skills load. A "model:bone"
 * string with ModelEngine present uses that bone's material and model id. Any other string is
 * tried as a Mythic item name, then as a Bukkit material, and any failure falls back to STONE.
 * Each ItemBulletTracker turns the shared item stack into a virtual item at spawn, shows it to the
 * audience, moves it every tick and destroys it on despawn.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemBullet extends ProjectileBullet {

	@MythicField(name = "audience", description = "The audience of the message")
	protected SkillAudience audience;
	@MythicField(name = "bulletMaterial",  aliases = {"material", "mat"}, description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types", defValue = "STONE")
    protected Material bulletMaterial = null;
	@MythicField(name = "bulletModel", aliases = "model", description = "The custom model data of the bullet type", defValue = "0")
    protected int bulletModelId = 0;
	@MythicField(name = "bulletColor", description = "The color of the bullet type if applicable i.e. potion color, leather armor.")
	protected String bulletColor = null;
	@MythicField(name = "bulletMatchDirection", aliases = "bmd", description = "Make the bullet face where the projectile is facing", defValue = "false")
	protected boolean bulletMatchDirection;
	@MythicField(name = "bulletEnchanted", aliases = "enchanted", description = "Whether the item should be enchanted or not", defValue = "false")
	protected boolean bulletEnchanted;
	
	/**
	 * Set only by the deferred tasks in the constructor and shared by every tracker of this
	 * bullet; it stays null until one of those tasks has run.
	 */
	private AbstractItemStack bulletItemStack; 
	
	public ItemBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
		super(type, projectile, config);
        // Defaults to "world"; spawn resolves it once to pick who is sent the virtual item.
        audience = config.getAudience("audience", "world");
		final String strBulletMaterial = config.getString(new String[] { "bulletmaterial", "material", "mat" }, "STONE");
		// The -1 default only holds until the deferred task runs: the plain-material branch
		// re-reads this key with default 0, and the ModelEngine branch replaces it with the bone's
		// id.
		bulletModelId = config.getInteger(new String[] { "bulletmodel", "model" }, -1);
		bulletColor = config.getString(new String[] { "bulletcolor" }, null);
		// "bulletsmall" is read as one more alias of the match-direction flag.
		bulletMatchDirection = config.getBoolean(new String[] { "bulletsmall", "bulletmatchdirection", "bmd" }, false);
		bulletEnchanted = config.getBoolean(new String[] { "bulletEnchanted", "enchanted" }, false);
        // Everything in this block runs from the skill manager's after-load queue, not during
        // construction.
        getPlugin().getSkillManager().queueAfterLoad(() -> {
            try {
                Optional<AbstractModelEngineSupport> support = getPlugin().getCompatibility().getModelEngine();
                // For example, "mymodel:head" asks for bone "head" of model "mymodel". Without
                // ModelEngine a colon string falls to the else branch, where Material.valueOf
                // rejects it and the outer catch picks STONE.
                if (strBulletMaterial.contains(":") && support.isPresent()) {
                    // This waits again until ModelEngine has registered its models. An exception
                    // inside is handled here; the outer catch has already returned, so this catch
                    // applies its own STONE fallback.
                    support.get().queuePostModelRegistration(() -> {
                        try {
                            // Only the first two parts are used, so "a:b:c" still looks up model
                            // "a", bone "b".
                            final String[] mat = strBulletMaterial.split(":");
                            AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
                            int id = modelConfig.getId();
                            // An id of -1 means the bone gave no model id; throwing sends the bone
                            // case to the STONE fallback below.
                            if (id == -1) {
                                throw new Exception();
                            }
                            bulletModelId = id;
                            bulletMaterial = modelConfig.getMaterial();
                            this.bulletItemStack = BukkitAdapter.adapt(bulletMaterial).modelData(bulletModelId).enchantmentGlow(bulletEnchanted);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
                            bulletMaterial = Material.STONE;
                            bulletItemStack = BukkitAdapter.adapt(bulletMaterial);
                        }
                    });
                } else {
                    // A Mythic item name wins over a material name, and its generated stack is
                    // used as is, so bulletModelId and bulletEnchanted are not applied to it.
                    final Optional<MythicItem> maybeMI = getPlugin().getItemManager().getItem(strBulletMaterial);
                    if (maybeMI.isPresent()) {
                        bulletItemStack = maybeMI.get().generateItemStack(1);
                    } else {
                        // Upper-casing lets "diamond" match DIAMOND; an unknown name throws
                        // IllegalArgumentException, which the catch below turns into STONE.
                        bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
                        bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
                        this.bulletItemStack = BukkitAdapter.adapt(bulletMaterial).modelData(bulletModelId).enchantmentGlow(bulletEnchanted);
                    }
                }
                bulletColor = config.getString(new String[]{"bulletcolor"}, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
                bulletMaterial = Material.STONE;
                bulletItemStack = BukkitAdapter.adapt(bulletMaterial);
            }
        });
	}
	
	@Override
	public BulletTracker create(ProjectileBulletableTracker projectile, AbstractEntity target) {
		return new ItemBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	/*
	 *  Inner class for bullet tracker
	 */
	
	public class ItemBulletTracker extends BulletTracker {
		
		private PacketItem virtualItem;
		
		public ItemBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
			ItemStack item = BukkitAdapter.adapt(bulletItemStack);
			// Normalizing makes bulletForwardOffset a distance in blocks: velocity (0,0,2) becomes
			// (0,0,1), so with offset 0.5, Y offset 0.2 and start (10,64,10) the item is placed at
			// (10,64.2,10.5).
			AbstractVector dir = getProjectile().getCurrentVelocity().clone().normalize();
			AbstractLocation location = start.clone().add(dir.multiply(bulletForwardOffset)).add(0, bulletYOffset, 0);
			// Without this flag the location keeps the facing it was cloned from.
			if (bulletMatchDirection) {
				location.setDirection(dir);
			}
			virtualItem = new PacketItem(location);
			virtualItem.item.set(item);
			// Gravity is off, so between ticks the item stays where the last teleport put it
			// instead of dropping.
			virtualItem.setHasGravity(false);
			// Receivers are worked out here, once per tracker, from the projectile's skill data
			// and the target.
			virtualItem.getRenderer().spawn(audience.get(getProjectile().getData(), getTarget()));
		}

		@Override
		public void tick(AbstractLocation origin) {
			AbstractVector dir = getProjectile().getCurrentVelocity().clone().normalize();
			AbstractLocation location = origin.clone().add(dir.multiply(bulletForwardOffset)).add(0, bulletYOffset, 0);
			if (bulletMatchDirection) {
				location.setDirection(dir);
			}
			virtualItem.teleport(location);
		}

		@Override
		public void despawn() {
			virtualItem.destroy();
		}
		
	}
}
