// Stand-in for the server API (a detached Merchant): a title and a list of trades.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

import net.kyori.adventure.text.Component;

public class StubMerchant implements Merchant {

    private final Component title;
    private final List<MerchantRecipe> recipes = new ArrayList<>();
    private HumanEntity trader;

    public StubMerchant(Component title) {
        this.title = title;
    }

    public Component title() {
        return title;
    }

    @Override
    public synchronized List<MerchantRecipe> getRecipes() {
        // This returns a modifiable copy, where the server returns a read-only list.
        return new ArrayList<>(recipes);
    }

    @Override
    public synchronized void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
    }

    @Override
    public synchronized MerchantRecipe getRecipe(int i) {
        return recipes.get(i);
    }

    @Override
    public synchronized void setRecipe(int i, MerchantRecipe recipe) {
        recipes.set(i, recipe);
    }

    @Override
    public synchronized int getRecipeCount() {
        return recipes.size();
    }

    @Override
    public boolean isTrading() {
        return trader != null;
    }

    @Override
    public HumanEntity getTrader() {
        return trader;
    }

    public void setTrader(HumanEntity trader) {
        this.trader = trader;
    }
}
