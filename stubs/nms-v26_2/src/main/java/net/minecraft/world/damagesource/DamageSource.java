// Stand-in of the server's internals (v26_2).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Getters return null or false here; the server's class returns the type, entities and position
 * given.
 */
public class DamageSource {
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { }
    public DamageSource(Holder<DamageType> type, Vec3 damageSourcePosition) { }
    public Holder<DamageType> typeHolder() { return null; }
    public Entity getDirectEntity() { return null; }
    public Entity getEntity() { return null; }
    public Vec3 getSourcePosition() { return null; }
    public boolean is(TagKey<DamageType> tag) { return false; }
    public boolean is(ResourceKey<DamageType> key) { return false; }
    public EntityDamageEvent.DamageCause knownCause() { return null; }
    public Component getLocalizedDeathMessage(LivingEntity entity) { return null; }
}
