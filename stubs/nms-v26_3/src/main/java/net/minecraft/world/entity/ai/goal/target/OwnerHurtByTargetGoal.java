// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    /**
     * Passes null to the super call, unlike the server, which passes the animal.
     */
    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) { super(null, false); }
}
