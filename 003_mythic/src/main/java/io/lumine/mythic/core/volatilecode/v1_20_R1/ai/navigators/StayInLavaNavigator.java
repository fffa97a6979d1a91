/*
 * Navigation built on the guardian navigation: its overrides supply a water node evaluator for
 * path searches and a block-type test for positions.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1.ai.navigators;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.navigation.NavigationGuardian;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Pathfinder;
import net.minecraft.world.level.pathfinder.PathfinderWater;

public class StayInLavaNavigator extends NavigationGuardian {
   public StayInLavaNavigator(EntityInsentient mob, World world) {
      super(mob, world);
   }

   protected boolean a() {
      return true;
   }

   /**
    * The evaluator is stored in o before it is wrapped, so the navigation and the returned
    * pathfinder share one evaluator instance.
    */
   protected Pathfinder a(int maxVisitedNodes) {
      this.o = new PathfinderWater(true);
      return new Pathfinder(this.o, maxVisitedNodes);
   }

   /**
    * True only when the block state read at pos is the Blocks.H block.
    */
   public boolean a(BlockPosition pos) {
      return this.b.a_(pos).a(Blocks.H);
   }
}
