// Stand-in of the server's internals (v1_21_R3).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityCreature;

public class EntityVillager extends EntityCreature {
}
