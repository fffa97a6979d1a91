// Stand-in of the server's internals (v26_2).
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.LivingEntity;

public abstract class IronGolem extends LivingEntity {
}
