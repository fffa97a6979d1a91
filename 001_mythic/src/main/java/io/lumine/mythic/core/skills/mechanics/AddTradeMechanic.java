/*
 * Changes the trade list of a merchant entity according to a configured action: insert a new
 * recipe at a slot, overwrite the recipe at a slot, or delete the recipe at a slot. The
 * constructor reads every option once. castAtEntity resolves the slot and other placeholders per
 * cast inside a region task. It builds recipes through createRecipe, which turns each item string
 * into an ItemStack with getItemStack. A villager with no profession is given one before its
 * trades are edited.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.entities.properties.MerchantProperty;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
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
        author = "Orin Falk",
        name = "addTrade",
        aliases = {"setTrade","removeTrade","replaceTrade"},
        description = "Changes the trades of a villager"
)
public class AddTradeMechanic extends SkillMechanic implements ITargetedEntitySkill {
    // Matched case-insensitively against ADD, REMOVE and REPLACE; any other value leaves the
    // trades unchanged while the cast still reports success.
    @MythicField(name = "action", aliases = {"mode", "m"}, defValue = "ADD", description = "The type of trade action to perform, valid values are ADD/REMOVE/REPLACE")
    final
    String action;
    // Zero-based index into the merchant's recipe list; the default 0 means ADD inserts the new
    // trade in front of all existing ones.
    @MythicField(name = "slot", aliases = {"s", "index"}, defValue = "0", description = "The slot to modify the trade in.")
    final
    PlaceholderInt slot;
    // Item strings take the form "name" or "name amount", which getItemStack splits apart.
    @MythicField(name = "ingredient", aliases = {"item", "ingredient1", "item1", "i", "i1"}, defValue = "STONE", description = "The item in the first trade slot.")
    final
    String ingredient1;
    @MythicField(name = "ingredient2", aliases = {"item2", "i2"}, description = "The item in the second trade slot.")
    final
    String ingredient2;
    @MythicField(name = "result", aliases = {"r"}, defValue = "STONE", description = "The resulting item from the trade.")
    final
    String result;
    // Defaults to Integer.MAX_VALUE, so a trade with no configured limit can be used practically
    // without end.
    @MythicField(name = "maxuses", aliases = {"uses", "u"}, defValue = "Integer.MAX_VALUE", description = "Max uses for the trade")
    final
    PlaceholderInt maxUses;
    @MythicField(name = "expReward", aliases = {"experienceReward", "exp", "dropExp"}, description = "Whether or not to reward EXP from the trade.", defValue = "false")
    final
    boolean expReward;
    @MythicField(name = "villagerExperience", aliases = {"villExp", "vexp"}, defValue = "0", description = "The amount of experience to give to the villager upon successful trade.")
    final PlaceholderInt villagerExperience;
    @MythicField(name = "priceMultiplier", aliases = {"multiplier"}, defValue = "0", description = "The multiplier to apply to the price of the trade.")
    final PlaceholderFloat priceMultiplier;
    @MythicField(name = "demand", aliases = {"d"}, defValue = "1", description = "The demand level of the trade.")
    final PlaceholderInt demand;
    @MythicField(name = "specialPrice", aliases = {"special"}, defValue = "1", description = "The special price of the trade.")
    final PlaceholderInt specialPrice;
    @MythicField(name = "ignoreDiscounts", aliases = {"discounts"}, defValue = "false", description = "Whether or not to ignore discounts for the trade.")
    final boolean ignoreDiscounts;

    // Options are read here when the skill line is parsed; the Placeholder fields are resolved
    // later, on each cast, with that cast's metadata.
    public AddTradeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.action = mlc.getString(new String[]{"action", "mode", "m"}, "ADD");
        this.slot = mlc.getPlaceholderInteger(new String[]{"slot", "s", "index"}, 0);
        this.ingredient1 = mlc.getString(new String[]{"ingredient", "item", "ingredient1", "item1", "i", "i1"}, "STONE");
        // A null default marks a single-ingredient trade; createRecipe checks it before adding a
        // second ingredient.
        this.ingredient2 = mlc.getString(new String[]{"ingredient2", "item2", "i2"}, null);
        this.result = mlc.getString(new String[]{"result", "r"}, "STONE");
        this.maxUses = mlc.getPlaceholderInteger(new String[]{"maxUses", "uses", "u"}, Integer.MAX_VALUE);
        this.expReward = mlc.getBoolean(new String[]{"experienceReward", "expReward", "exp", "dropExp"}, false);
        this.villagerExperience = mlc.getPlaceholderInteger(new String[]{"villagerExperience", "villagerExp", "villExp", "vexp"}, 0);
        this.priceMultiplier = mlc.getPlaceholderFloat(new String[]{"priceMultiplier", "multiplier"}, 0);
        this.demand = mlc.getPlaceholderInteger(new String[]{"demand", "d"}, 1);
        this.specialPrice = mlc.getPlaceholderInteger(new String[]{"specialPrice", "special"}, 1);
        this.ignoreDiscounts = mlc.getBoolean(new String[]{"ignoreDiscounts", "discounts"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // A non-merchant target is rejected without scheduling anything.
        if (target.getBukkitEntity() instanceof Merchant) {
            Merchant merchant = (Merchant) target.getBukkitEntity();

            // All reads and writes of the recipe list happen inside this task, so SUCCESS below is
            // returned whenever the target is a merchant, whatever the action or slot turns out to
            // be.
            Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
                // A villager without a profession would drop its custom trades
                if (merchant instanceof Villager) {
                    Villager villager = (Villager)merchant;
                    if (villager.getProfession() == Villager.Profession.NONE)
                        villager.setProfession(Villager.Profession.NITWIT);
                }

                int slot = this.slot.get(data);

                switch (this.action.toUpperCase()) {
                    case "REMOVE":
                        // Edits a copy of the current recipes and writes the whole list back with
                        // setRecipes. The int argument selects List.remove(int), so this deletes
                        // by index: with recipes [A, B, C] and slot 1 the result is [A, C]; a slot
                        // outside 0..size-1 makes the removal throw.
                        List<MerchantRecipe> oldRecipesRemoved = new ArrayList<>(merchant.getRecipes());
                        oldRecipesRemoved.remove(slot);
                        merchant.setRecipes(oldRecipesRemoved);
                        break;
                    case "REPLACE":
                        // Overwrites the single recipe at slot in place, so the list keeps its
                        // length.
                        merchant.setRecipe(slot, createRecipe(data, target));
                        break;
                    case "ADD":
                        List<MerchantRecipe> oldRecipes = new ArrayList<>(merchant.getRecipes());
                        // List.add(index, e) accepts 0..size, so with three recipes slot 3 appends
                        // and slot 0 prepends; larger slots throw.
                        oldRecipes.add(slot, createRecipe(data, target));
                        merchant.setRecipes(oldRecipes);
                        break;
                }
            });
            return SkillResult.SUCCESS;
        }
        return SkillResult.INVALID_TARGET;
    }

    // Builds a trade whose use count starts at 0, passing the resolved maxUses, villager
    // experience, price multiplier, demand and special price plus the two flags. It then adds the
    // first ingredient and, only if one is configured, the second.
    private MerchantRecipe createRecipe(SkillMetadata data, AbstractEntity target) {
        MerchantRecipe recipe = new MerchantRecipe(getItemStack(target, result, data), 0, maxUses.get(data), expReward, villagerExperience.get(data), priceMultiplier.get(data), demand.get(data), specialPrice.get(data), ignoreDiscounts);
        recipe.addIngredient(getItemStack(target, ingredient1, data));
        if (ingredient2 != null)
            recipe.addIngredient(getItemStack(target, ingredient2, data));
        return recipe;
    }

    private ItemStack getItemStack(AbstractEntity e, String stringItem, SkillMetadata data) {
        // The item name may be followed by an amount, separated by a space
        String[] split = stringItem.split(" ", 2);
        // For "DIAMOND 5" the name becomes "DIAMOND" and "5" is parsed as a placeholder amount,
        // giving 5; a string with no space keeps the amount at 1.
        stringItem = split[0];

        // Serves only as a mutable holder for the amount, starting at 1.
        AtomicInteger amount = new AtomicInteger(1);
        if (split.length > 1) {
            PlaceholderInt placeholderAmount = PlaceholderInt.of(split[1]);
            // If the amount text cannot be made into a placeholder, the default of 1 stays.
            if (placeholderAmount != null)
                amount.set(placeholderAmount.get(data));
        }

        // The item is looked up by name through MerchantProperty.getItemFromTable with the
        // target's Bukkit entity; setAmount then overrides its stack size.
        ItemStack itemStack = MerchantProperty.getItemFromTable(BukkitAdapter.adapt(e), stringItem);
        itemStack.setAmount(amount.get());
        return itemStack;
    }
}
