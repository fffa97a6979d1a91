/*
 * Shows a projectile's bullet as a packet-only dropped item that follows the projectile. The
 * constructor reads the bullet options and queues the item stack to be resolved after skills load.
 * That resolution accepts a model-engine bone reference written as two parts joined by a colon, a
 * MythicMobs item name, or a vanilla material name. Each projectile gets an ItemBulletTracker that
 * spawns the item to the audience, moves it each tick to a point ahead of and above the
 * projectile, and destroys it on despawn. Trackers read the bulletItemStack that the queued step
 * sets.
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

    /**
     * Who can see the bullet; it defaults to world and is narrowed for each cast by
     * SkillAudience.getEffective in spawn.
     */
    @MythicField(
        name = "audience",
        description = "The audience of the message")
    protected SkillAudience audience;

    @MythicField(
        name = "bulletMaterial",
        aliases = {"material", "mat"},
        description = "The material to use for TRACKING, BLOCK, ITEM, or MYTHICITEM bullet types",
        defValue = "STONE")
    protected Material bulletMaterial = null;

    @MythicField(
            name = "bulletModel",
            aliases = {"model"},
            description = "The custom model data of the bullet type",
            defValue = "0")
    protected int bulletModelId = 0;

    @MythicField(
            name = "bulletColor",
            description = "The color of the bullet type if applicable i.e. potion color, leather armor.")
    protected String bulletColor = null;

    @MythicField(
        name = "bulletMatchDirection",
        aliases = {"bmd"},
        description = "Make the bullet face where the projectile is facing",
        defValue = "false")
    protected boolean bulletMatchDirection;
    @MythicField(name = "bulletEnchanted",
            aliases = {"enchanted"},
            description = "Whether the item should be enchanted or not",
    defValue = "false")
    protected boolean bulletEnchanted;

    /**
     * Item shown for every bullet of this mechanic; it is assigned only inside the queued
     * callbacks, never directly in the constructor.
     */
    private AbstractItemStack bulletItemStack;


    public ItemBullet(ProjectileBulletType type, SkillMechanic projectile, MythicLineConfig config) {
        super(type, projectile, config);

        this.audience = config.getAudience("audience", "world");

        // Material that is used for certain bullet types
        String strBulletMaterial = config.getString(new String[]{"bulletmaterial", "material", "mat"}, "STONE");
        // Read here with -1 as the default; the vanilla branch reads it again with 0, and the
        // model-engine branch replaces it with the bone's id.
        this.bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, -1);
        this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
        // Also accepts the key bulletsmall for this same switch.
        this.bulletMatchDirection = config.getBoolean(new String[]{"bulletsmall", "bulletmatchdirection", "bmd"}, false);
        this.bulletEnchanted = config.getBoolean(new String[]{"bulletEnchanted", "enchanted"}, false);

        // Runs later, when the skill manager drains its after-load queue; until then
        // bulletItemStack stays unset.
        getPlugin().getSkillManager().queueAfterLoad(() -> {
            try {
                var support = getPlugin().getCompatibility().getModelEngine();
                // A colon selects the model-engine lookup only when model-engine support is
                // present; without that support the string goes on to the item and material
                // checks.
                if (strBulletMaterial.contains(":") && support.isPresent()) {
                    support.get().queuePostModelRegistration(() -> {
                        try {
                            // example value: warlock:head_light
                            String[] mat = strBulletMaterial.split(":");
                            // For "warlock:head_light", getBoneModel receives "warlock" and
                            // "head_light".
                            AbstractModelEngineSupport.ModelConfig modelConfig = support.get().getBoneModel(mat[0], mat[1]);
                            int id = modelConfig.getId();
                            // An id of -1 counts as a failed lookup. The local catch only prints
                            // it and leaves material and item unset, because the outer stone
                            // fallback does not wrap this deferred callback.
                            if (id == -1) {
                                throw new Exception();
                            }


                            bulletModelId = id;
                            bulletMaterial = modelConfig.getMaterial();
                            bulletItemStack = BukkitAdapter.adapt(bulletMaterial).modelData(bulletModelId).enchantmentGlow(bulletEnchanted);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    // Check if we are dealing with a MythicMobs item
                    Optional<MythicItem> maybeMI = getPlugin().getItemManager().getItem(strBulletMaterial);
                    // A MythicMobs item name wins over a vanilla material with the same spelling.
                    if (maybeMI.isPresent()) {
                        bulletItemStack = maybeMI.get().generateItemStack(1);
                    }
                    else {
                        // Otherwise, it is a vanilla type
                        bulletMaterial = Material.valueOf(strBulletMaterial.toUpperCase());
                        bulletModelId = config.getInteger(new String[]{"bulletmodel", "model"}, 0);
                        bulletItemStack = BukkitAdapter.adapt(bulletMaterial).modelData(bulletModelId).enchantmentGlow(bulletEnchanted);
                    }
                }
                this.bulletColor = config.getString(new String[]{"bulletcolor"}, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure in the non-model path logs a config error and falls back to a plain
                // stone item.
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
        // True because the bullet is a packet item sent to the audience rather than a server
        // entity.
        return true;
    }

    public class ItemBulletTracker extends BulletTracker {
        private PacketItem virtualItem;

        public ItemBulletTracker(ProjectileBulletableTracker projectile, AbstractEntity target) {
            super(projectile, target);
        }

        public void spawn(AbstractLocation start) {
            // Converts the shared abstract stack into a Bukkit ItemStack for the packet item.
            ItemStack i = BukkitAdapter.adapt(bulletItemStack);

            AbstractVector dir = getProjectile().getCurrentVelocity().clone().normalize();
            // Moves the point bulletForwardOffset blocks along the travel direction, then
            // bulletYOffset up. For example, velocity (0,0,3) normalizes to (0,0,1), so an offset
            // of 0.5 puts the item 0.5 blocks ahead on z.
            AbstractLocation l = start.clone().add(dir.multiply(bulletForwardOffset)).add(0, bulletYOffset, 0);

            if (bulletMatchDirection) {
                l.setDirection(dir);
            }

            virtualItem = new PacketItem<ItemStack>(l);
            virtualItem.item.set(i);
            // Gravity is off; the item's position comes only from tick's teleports.
            virtualItem.setHasGravity(false);
            virtualItem.getRenderer().spawn(SkillAudience.getEffective(audience, getProjectile().getData(), getTarget()));
        }

        public void tick(AbstractLocation origin) {
            // Repeats spawn's placement from the new origin and teleports the existing packet item
            // rather than spawning a new one.
            AbstractVector dir = getProjectile().getCurrentVelocity().clone().normalize();
            AbstractLocation l = origin.clone().add(dir.multiply(bulletForwardOffset)).add(0, bulletYOffset, 0);

            if (bulletMatchDirection) {
                l.setDirection(dir);
            }

            virtualItem.teleport(l);
        }

        public void despawn() {
            // Requires spawn to have run first, since virtualItem is only created there.
            virtualItem.destroy();
        }
    }
}
