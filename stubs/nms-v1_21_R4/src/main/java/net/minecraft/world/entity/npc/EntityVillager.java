// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityCreature;

public class EntityVillager extends EntityCreature {
}
