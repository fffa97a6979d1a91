/*
 * Registers a zombieAttack goal that gives zombies the game's ZombieAttackGoal. isValid admits
 * only entities whose Bukkit form is a Zombie, and create() relies on that check when it casts the
 * game-side entity.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.goals;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_20_R1.ai.PathfinderHolder;

import net.minecraft.world.entity.ai.goal.Goal;

import org.bukkit.entity.Zombie;

@MythicAIGoal(name = "zombieAttack", aliases = {}, description = "Zombie melee attack")
public class ZombieAttackGoal extends WrappedPathfindingGoal implements PathfinderHolder {

    public ZombieAttackGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
        super(entity, line, mlc);
    }

    @Override
    public boolean isValid() {
        // This check is what lets the cast in create() succeed, since any other entity type is
        // rejected here.
        return entity.getBukkitEntity() instanceof Zombie;
    }

    @Override
    public Goal create() {
        // The cast is routed through Object, so Java accepts it whatever type getNMSEntity
        // declares; it holds at runtime only for zombies.
        return new ZombieMeleeAttackGoal((net.minecraft.world.entity.monster.Zombie) (Object) PathfinderHolder.getNMSEntity(this.entity));
    }

    protected static class ZombieMeleeAttackGoal extends net.minecraft.world.entity.ai.goal.ZombieAttackGoal {
        public ZombieMeleeAttackGoal(net.minecraft.world.entity.monster.Zombie entity) {
            // Passes a speed modifier of 1.0 and false for the base goal's boolean argument;
            // neither comes from the config line.
            super(entity, 1.0D, false);
        }
    }
}
