// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.LivingEntity;

public abstract class Villager extends LivingEntity {
}
