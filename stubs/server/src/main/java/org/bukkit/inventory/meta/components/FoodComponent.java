// Stand-in for the server API (org.bukkit.inventory.meta.components.FoodComponent): what eating an item gives.
package org.bukkit.inventory.meta.components;

public interface FoodComponent {

    int getNutrition();

    void setNutrition(int nutrition);

    float getSaturation();

    void setSaturation(float saturation);

    boolean canAlwaysEat();

    void setCanAlwaysEat(boolean canAlwaysEat);
}
