/*
 * Changes a merchant's trade list by adding, replacing or removing a trade at one index. The
 * constructor reads the action, slot, item strings and recipe settings once. On cast, the target
 * must be a merchant, and the action picks how its recipe list is changed. Recipes are built by
 * createRecipe, which turns each item string into an item stack through getItemStack.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.entities.properties.MerchantProperty;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderIntImpl;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

@MythicMechanic(
        author = "Tamsin",
        name = "addTrade",
        aliases = {"setTrade", "removeTrade", "replaceTrade"},
        description = "Changes the trades of a villager"
)

public class AddTradeMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Matched case-insensitively against ADD, REPLACE and REMOVE; it defaults to ADD.
    final String action;
    // A zero-based index into the merchant's recipe list, so the default of 0 means the first
    // trade.
    final int slot;
    final String ingredient1;
    final String ingredient2;
    final String result;
    final int maxUses;
    final boolean expReward;
    final int villagerExperience;
    final float priceMultiplier;
    final int demand;
    final int specialPrice;
    final boolean ignoreDiscounts;

    public AddTradeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        action = mlc.getString(new String[]{"action", "mode", "m"}, "ADD");
        slot = mlc.getInteger(new String[]{"slot", "s", "index"}, 0);

        // An item string is a table name, optionally followed by a space and an amount, such as
        // STONE or EMERALD 3.
        ingredient1 = mlc.getString(new String[]{"ingredient", "item", "ingredient1", "item1", "i", "i1"}, "STONE");
        // Stays null unless configured, and then the recipe gets only one ingredient.
        ingredient2 = mlc.getString(new String[]{"ingredient2", "item2", "i2"}, null);

        result = mlc.getString(new String[]{"result", "r"}, "STONE");

        maxUses = mlc.getInteger(new String[]{"maxUses", "uses", "u"}, Integer.MAX_VALUE); // maybe a more practical default?
        expReward = mlc.getBoolean(new String[]{"experienceReward", "expReward", "exp", "dropExp"}, false);
        villagerExperience = mlc.getInteger(new String[]{"villagerExp", "villExp", "vexp"}, 0);
        // Together with the demand and special price below, this is passed straight into the
        // MerchantRecipe constructor.
        priceMultiplier = mlc.getFloat(new String[]{"priceMultiplier", "multiplier"}, 0.0f);
        demand = mlc.getInteger(new String[]{"demand", "d"}, 1);
        specialPrice = mlc.getInteger(new String[]{"specialPrice", "special"}, 0);
        ignoreDiscounts = mlc.getBoolean(new String[]{"ignoreDiscounts", "discounts"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.getBukkitEntity() instanceof Merchant) {
            Merchant merchant = (Merchant) target.getBukkitEntity();
            if (merchant instanceof Villager) {
                Villager villager = (Villager) merchant;
                // A villager with no profession is first made a nitwit, which gives it a
                // profession before its trades are changed.
                if (villager.getProfession() == Villager.Profession.NONE) {
                    villager.setProfession(Villager.Profession.NITWIT);
                }
            }
            // Any other action string matches no case and leaves the trades unchanged, yet the
            // cast still reports SUCCESS.
            switch (action.toUpperCase()) {
                case "REMOVE":
                    List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());
                    // Removes by index, so a slot at or past the list size throws
                    // IndexOutOfBoundsException.
                    recipes.remove(slot);
                    merchant.setRecipes(recipes);
                    break;
                case "REPLACE":
                    // Overwrites the trade already at that index rather than shifting the others
                    // down.
                    merchant.setRecipe(slot, createRecipe(data, target));
                    break;
                case "ADD":
                    recipes = new ArrayList<>(merchant.getRecipes());
                    // Inserts at the slot and shifts later trades down. A slot equal to the list
                    // size appends, and a larger one throws.
                    recipes.add(slot, createRecipe(data, target));
                    merchant.setRecipes(recipes);
                    break;

            }
            return SkillResult.SUCCESS;
        }

        // Non-merchant entities are rejected without any change.
        return SkillResult.INVALID_TARGET;
    }

    private MerchantRecipe createRecipe(SkillMetadata data, AbstractEntity target) {
        // The recipe starts with 0 uses. Unless configured, the price multiplier is 0.0, demand
        // is 1, special price is 0, and maxUses is Integer.MAX_VALUE.
        MerchantRecipe recipe = new MerchantRecipe(
                getItemStack(target, result, data),
                0,
                maxUses,
                expReward,
                villagerExperience,
                priceMultiplier,
                demand,
                specialPrice,
                ignoreDiscounts
        );
        // The first ingredient is always added, and the second follows only when it is configured.
        recipe.addIngredient(getItemStack(target, ingredient1, data));
        if (ingredient2 != null)
            recipe.addIngredient(getItemStack(target, ingredient2, data));
        return recipe;
    }

    private ItemStack getItemStack(AbstractEntity e, String stringItem, SkillMetadata data) {
        // Splits at the first space only: DIAMOND 4 gives the name DIAMOND and the amount text 4.
        String[] split = stringItem.split(" ", 2);
        stringItem = split[0];
        // Starts at 1, so a string with no amount, or one whose amount does not parse as a
        // placeholder, yields a single item.
        AtomicInteger amount = new AtomicInteger(1);
        if (split.length > 1) {
            PlaceholderIntImpl placeholderAmount = PlaceholderIntImpl.of(split[1]);
            if (placeholderAmount != null) {
                // The amount is resolved against this cast's metadata, so a placeholder can differ
                // from one cast to the next.
                amount.set(placeholderAmount.get(data));
            }
        }
        // The item name is looked up in the merchant item table for the target entity, and the
        // amount then overwrites the stack's own count.
        ItemStack itemStack = MerchantProperty.getItemFromTable(BukkitAdapter.adapt(e), stringItem);
        itemStack.setAmount(amount.get());
        return itemStack;
    }
}
