// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityCreature;

/**
 * Abstract here, unlike the server's concrete villager class.
 */
public abstract class EntityVillager extends EntityCreature {
}
