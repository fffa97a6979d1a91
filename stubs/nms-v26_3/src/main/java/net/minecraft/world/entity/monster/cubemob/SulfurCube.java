// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

public abstract class SulfurCube extends Mob {
    public boolean canUseSlot(EquipmentSlot slot) { return false; }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { }
    public void setDropChance(EquipmentSlot slot, float chance) { }
}
