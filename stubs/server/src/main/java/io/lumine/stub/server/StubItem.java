// Stand-in for the server API (Item): a dropped item lying in a world.
package io.lumine.stub.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StubItem extends StubEntity implements Item {

    private ItemStack stack;
    private int pickupDelay = 10;
    private UUID owner;
    private UUID thrower;
    private boolean unlimitedLifetime;
    private boolean canMobPickup = true;
    private boolean canPlayerPickup = true;

    public StubItem(StubServer server, Location location, ItemStack stack) {
        super(server, EntityType.ITEM, location);
        this.stack = stack.clone();
    }

    @Override
    public double getHeight() {
        return 0.25;
    }

    @Override
    public double getWidth() {
        return 0.25;
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public int getPickupDelay() {
        return pickupDelay;
    }

    @Override
    public void setPickupDelay(int delay) {
        this.pickupDelay = Math.min(delay, Short.MAX_VALUE);
    }

    @Override
    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    @Override
    public void setThrower(UUID uuid) {
        this.thrower = uuid;
    }

    @Override
    public UUID getThrower() {
        return thrower;
    }

    @Override
    public boolean isUnlimitedLifetime() {
        return unlimitedLifetime;
    }

    @Override
    public void setUnlimitedLifetime(boolean unlimited) {
        this.unlimitedLifetime = unlimited;
    }

    @Override
    public boolean canMobPickup() {
        return canMobPickup;
    }

    @Override
    public void setCanMobPickup(boolean canMobPickup) {
        this.canMobPickup = canMobPickup;
    }

    @Override
    public boolean canPlayerPickup() {
        return canPlayerPickup;
    }

    @Override
    public void setCanPlayerPickup(boolean canPlayerPickup) {
        this.canPlayerPickup = canPlayerPickup;
    }
}
