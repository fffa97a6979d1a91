/*
 * Shows a projectile's bullet as a client-side item entity for the resolved audience and keeps it
 * a fixed distance below the projectile's path. The constructor reads the config but builds the
 * item factory on the skill manager's after-load queue. There the material string is matched
 * against a ModelEngine "model:bone" reference (when ModelEngine support is present), then a
 * Mythic item name, then a Bukkit material. Each tracker builds one item stack from that shared
 * factory at spawn, moves it on every tick and destroys it on despawn.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.volatilecode.virtual.PacketItem;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.compatibility.AbstractModelEngineSupport;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class ItemBullet extends ProjectileBullet {
	@MythicField(
			name = "audience",
			description = "The audience of the message"
	)
	protected SkillAudience audience;
	@MythicField(
			name = "bulletMaterial",
			aliases = {"material", "mat"},
			description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types",
			defValue = "STONE"
	)
	protected Material bulletMaterial = null;
	@MythicField(
			name = "bulletModel",
			aliases = "model",
			description = "The custom model data of the bullet type",
			defValue = "0"
	)
	protected int bulletModelId = 0;
	@MythicField(
			name = "bulletColor",
			description = "The color of the bullet type if applicable i.e. potion color, leather armor."
	)
	protected String bulletColor = null;
	@MythicField(
			name = "bulletMatchDirection",
			aliases = "bmd",
			description = "Make the bullet face where the projectile is facing",
			defValue = "false"
	)
	protected boolean bulletMatchDirection;
	@MythicField(
			name = "bulletEnchanted",
			aliases = "enchanted",
			description = "Whether the item should be enchanted or not",
			defValue = "false"
	)
	protected boolean bulletEnchanted;
    /**
     * Null until the deferred resolution in the constructor finishes; spawn calls build on it, so
     * it must be set before any bullet spawns.
     */
    private ItemFactory bulletItemStack;

	public ItemBullet(ProjectileBulletType type, Projectile projectile, MythicLineConfig config) {
		super(type, projectile, config);
		this.audience = config.getAudience("audience", "world");
		String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
		// The -1 default is overwritten with the resolved model id, or with a re-read defaulting
		// to 0 on the plain-material path.
		this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, -1);
		this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
		this.bulletMatchDirection = config.getBoolean(new String[]{"bulletsmall", "bulletmatchdirection", "bmd"}, false);
		this.bulletEnchanted = config.getBoolean(new String[]{"bulletEnchanted", "enchanted"}, false);

		// Deferred so item and model lookups run after skills load; failures inside fall back to a
		// plain STONE factory.
		this.getPlugin().getSkillManager().queueAfterLoad(() -> {
			try {
				Optional<AbstractModelEngineSupport> support = this.getPlugin().getCompatibility().getModelEngine();
				// Without ModelEngine support, a string such as "orb:core" goes to the
				// item-manager and material lookups and usually ends in the STONE fallback.
				if (strBulletMaterial.contains(":") && support.isPresent()) {
					// Runs after model registration; its own catch handles failures here, because
					// the outer catch has already returned by then.
					support.get().queuePostModelRegistration(() -> {
						try {
							String[] mat = strBulletMaterial.split(":");
							AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
							int id = modelConfig.getId();
							// An id of -1 is treated as a failed lookup and leads to the STONE
							// fallback below.
							if (id == -1) {
								throw new Exception();
							}

							this.bulletModelId = id;
							this.bulletMaterial = modelConfig.getMaterial();
                            this.bulletItemStack = BukkitItemStack.of(this.bulletMaterial).model(this.bulletModelId);
                            if (this.bulletEnchanted) {
                                this.bulletItemStack.enchant(Enchantment.VANISHING_CURSE);
                            }
						} catch (Exception e) {
							e.printStackTrace();
							this.bulletMaterial = Material.STONE;
							this.bulletItemStack = BukkitItemStack.of(this.bulletMaterial);
						}

					});
				} else {
                    Optional<MythicItem> maybeMI;
                    // A configured Mythic item name takes priority over a Bukkit material of the
                    // same spelling.
                    if ((maybeMI = this.getPlugin().getItemManager().getItem(strBulletMaterial)).isPresent()) {
                        // Generates a single item and uses it as the factory for every bullet of
                        // this type.
                        this.bulletItemStack = (ItemFactory) maybeMI.get().generateItemStack(1);
                    } else {
						// The name is upper-cased, so "gold_nugget" resolves to GOLD_NUGGET; an
						// unknown name throws to the outer catch.
						this.bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
						this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
                        this.bulletItemStack = BukkitItemStack.of(this.bulletMaterial).model(this.bulletModelId);
					}
				}

				this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Logs the config line, then falls back to a plain STONE factory so spawns can
				// still build an item.
				MythicLogger.errorMechanicConfig(projectile, config, "Specified bullet material does not exist");
				this.bulletMaterial = Material.STONE;
                this.bulletItemStack = BukkitItemStack.of(this.bulletMaterial);
			}
		});
	}

	@Override
	public BulletTracker create(Projectile.ProjectileTracker projectile, AbstractEntity target) {
		return new ItemBulletTracker(projectile, target);
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	public class ItemBulletTracker extends BulletTracker {

		private PacketItem virtualItem;

		public ItemBulletTracker(Projectile.ProjectileTracker projectile, AbstractEntity target) {
			super(projectile, target);
		}

		@Override
		public void spawn(AbstractLocation start) {
            ItemStack i = bulletItemStack.build();
			// The item spawns 0.35 below the start point; tick then keeps it 0.3 below the
			// projectile's position.
			AbstractLocation l = start.clone().subtract(0, 0.35, 0);
			this.virtualItem = ItemBullet.this.getPlugin().getVolatileCodeHandler().getWorldHandler().createVirtualItem(i, l);
			// The audience is resolved once, so the viewer set is fixed for the life of this item.
			this.virtualItem.spawn(ItemBullet.this.audience.get(getProjectile().getData(), getTarget()));
		}

		@Override
		public void tick(AbstractLocation origin) {
			this.virtualItem.update(origin.clone().add(0, -0.3, 0));
		}

		@Override
		public void despawn() {
			this.virtualItem.destroy();
		}
	}
}
