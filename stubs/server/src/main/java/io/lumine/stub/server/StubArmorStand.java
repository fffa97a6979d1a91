// Stand-in for the server API (ArmorStand): an armour stand with its equipment and flags.
package io.lumine.stub.server;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class StubArmorStand extends StubLivingEntity implements ArmorStand {

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean visible = true;
    private boolean small;
    private boolean marker;
    private boolean arms;
    private boolean basePlate = true;

    public StubArmorStand(StubServer server, Location location) {
        super(server, EntityType.ARMOR_STAND, location);
    }

    @Override
    public double getHeight() {
        return marker ? 0 : small ? 0.9875 : 1.975;
    }

    @Override
    public double getWidth() {
        return marker ? 0 : small ? 0.25 : 0.5;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = equipment.get(slot);
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.isEmpty()) {
            equipment.remove(slot);
        } else {
            equipment.put(slot, item.clone());
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isSmall() {
        return small;
    }

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public boolean isMarker() {
        return marker;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public boolean hasArms() {
        return arms;
    }

    @Override
    public void setArms(boolean arms) {
        this.arms = arms;
    }

    @Override
    public boolean hasBasePlate() {
        return basePlate;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }
}
