// Stand-in for the server API (WanderingTrader): a wandering trader with its own inventory and trades.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.MerchantRecipe;

public class StubWanderingTrader extends StubAgeable implements WanderingTrader {

    private final Inventory inventory = new StubInventory(this, InventoryType.CHEST, 8, "Wandering Trader");
    private final List<MerchantRecipe> recipes = new ArrayList<>();

    public StubWanderingTrader(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public List<MerchantRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    @Override
    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
    }

    @Override
    public MerchantRecipe getRecipe(int i) throws IndexOutOfBoundsException {
        return recipes.get(i);
    }

    @Override
    public void setRecipe(int i, MerchantRecipe recipe) throws IndexOutOfBoundsException {
        recipes.set(i, recipe);
    }

    @Override
    public int getRecipeCount() {
        return recipes.size();
    }

    @Override
    public boolean isTrading() {
        return false;
    }

    @Override
    public HumanEntity getTrader() {
        return null;
    }
}
