// Stand-in for the server API (Trident): a thrown trident.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Trident;
import org.bukkit.inventory.ItemStack;

public class StubTrident extends StubProjectile implements Trident {

    private static final Material DEFAULT_ITEM = Material.TRIDENT;
    private ItemStack item = new ItemStack(DEFAULT_ITEM);
    private double damage = 8.0;
    private int pierceLevel;
    private boolean critical;
    private AbstractArrow.PickupStatus pickupStatus = AbstractArrow.PickupStatus.ALLOWED;

    public StubTrident(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public ItemStack getItem() {
        return item.clone();
    }

    @Override
    public void setItem(ItemStack item) {
        this.item = item == null ? new ItemStack(DEFAULT_ITEM) : item.clone();
    }

    @Override
    public double getDamage() {
        return damage;
    }

    @Override
    public void setDamage(double damage) {
        // A negative damage is kept here; the server throws.
        this.damage = damage;
    }

    @Override
    public int getPierceLevel() {
        return pierceLevel;
    }

    @Override
    public void setPierceLevel(int pierceLevel) {
        this.pierceLevel = pierceLevel;
    }

    @Override
    public boolean isCritical() {
        return critical;
    }

    @Override
    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public AbstractArrow.PickupStatus getPickupStatus() {
        return pickupStatus;
    }

    @Override
    public void setPickupStatus(AbstractArrow.PickupStatus status) {
        this.pickupStatus = status;
    }
}
