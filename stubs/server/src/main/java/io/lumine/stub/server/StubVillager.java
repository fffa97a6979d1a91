// Stand-in for the server API (Villager): a villager with its own inventory and trades.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.MerchantRecipe;

public class StubVillager extends StubAgeable implements Villager {

    private final Inventory inventory = new StubInventory(this, InventoryType.CHEST, 8, "Villager");
    private final List<MerchantRecipe> recipes = new ArrayList<>();
    private Villager.Profession profession = Villager.Profession.NONE;
    private Villager.Type villagerType = Villager.Type.PLAINS;
    private int villagerLevel = 1;

    public StubVillager(StubServer server, EntityType type, Location location) {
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

    @Override
    public Villager.Profession getProfession() {
        return profession;
    }

    @Override
    public void setProfession(Villager.Profession profession) {
        this.profession = profession;
    }

    @Override
    public Villager.Type getVillagerType() {
        return villagerType;
    }

    @Override
    public void setVillagerType(Villager.Type type) {
        this.villagerType = type;
    }

    @Override
    public int getVillagerLevel() {
        return villagerLevel;
    }

    @Override
    public void setVillagerLevel(int level) {
        this.villagerLevel = level;
    }
}
