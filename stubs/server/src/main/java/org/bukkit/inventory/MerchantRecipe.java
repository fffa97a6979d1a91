// Stand-in for the server API (org.bukkit.inventory.MerchantRecipe): one trade: up to two ingredients for a
// result, with its use count and price settings.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {

    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private int uses;
    private int maxUses;
    private boolean experienceReward;
    private int villagerExperience;
    private float priceMultiplier;
    private int demand;
    private int specialPrice;
    private boolean ignoreDiscounts;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this(result, 0, maxUses, false);
    }

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
        this(result, uses, maxUses, experienceReward, 0, 0.0F);
    }

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience, float priceMultiplier) {
        this(result, uses, maxUses, experienceReward, villagerExperience, priceMultiplier, 0, 0, false);
    }

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience, float priceMultiplier, int demand, int specialPrice) {
        this(result, uses, maxUses, experienceReward, villagerExperience, priceMultiplier, demand, specialPrice, false);
    }

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience, float priceMultiplier, int demand, int specialPrice, boolean ignoreDiscounts) {
        this.demand = demand;
        this.specialPrice = specialPrice;
        this.ignoreDiscounts = ignoreDiscounts;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getResult() { return result; }

    public void addIngredient(ItemStack item) {
        if (ingredients.size() >= 2) {
            throw new IllegalArgumentException("MerchantRecipe can only have maximum 2 ingredients!");
        }
        ingredients.add(item.clone());
    }

    public void removeIngredient(int index) { ingredients.remove(index); }

    public void setIngredients(List<ItemStack> ingredients) {
        // Unlike the server API, which checks that the list holds at most two items before
        // clearing, this clears first and lets addIngredient throw, so a list of three leaves its
        // first two items as the ingredients when the exception comes.
        this.ingredients.clear();
        for (ItemStack item : ingredients) {
            addIngredient(item);
        }
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : ingredients) {
            copy.add(item.clone());
        }
        return copy;
    }

    public int getUses() { return uses; }
    public void setUses(int uses) { this.uses = uses; }
    public int getMaxUses() { return maxUses; }
    public void setMaxUses(int maxUses) { this.maxUses = maxUses; }
    public boolean hasExperienceReward() { return experienceReward; }
    public void setExperienceReward(boolean flag) { this.experienceReward = flag; }
    public int getVillagerExperience() { return villagerExperience; }
    public void setVillagerExperience(int villagerExperience) { this.villagerExperience = villagerExperience; }
    public float getPriceMultiplier() { return priceMultiplier; }
    public void setPriceMultiplier(float priceMultiplier) { this.priceMultiplier = priceMultiplier; }
    public int getDemand() { return demand; }
    public void setDemand(int demand) { this.demand = demand; }
    public int getSpecialPrice() { return specialPrice; }
    public void setSpecialPrice(int specialPrice) { this.specialPrice = specialPrice; }
    public boolean shouldIgnoreDiscounts() { return ignoreDiscounts; }
    public void setIgnoreDiscounts(boolean ignoreDiscounts) { this.ignoreDiscounts = ignoreDiscounts; }
}
