/*
 * Mechanic that edits the trade list of a Merchant target by adding, replacing or removing a
 * recipe at a slot index. All options are read once in the constructor as fixed values. The trade
 * items are plain strings, and an optional amount after a space is resolved as a placeholder per
 * cast. At cast time, the change is scheduled on the entity's region through
 * Schedulers.runOnRegion, and SUCCESS is returned straight away. The scheduled task builds a new
 * MerchantRecipe with createRecipe, which calls getItemStack for the result and each ingredient.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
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
        author = "Casey Morrow",
        name = "addTrade",
        aliases = { "setTrade", "removeTrade", "replaceTrade" },
        description = "Changes the trades of a villager"
)
public class AddTradeMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(
            name = "action",
            aliases = {"mode", "m"},
            defValue = "ADD",
            description = "The type of trade action to perform, valid values are ADD/REMOVE/REPLACE"
    )
    final String action;

    @MythicField(
            name = "slot",
            aliases = {"s", "index"},
            defValue = "0",
            description = "The slot to modify the trade in."
    )
    final int slot;

    @MythicField(
            name = "ingredient",
            aliases = {"item", "ingredient1", "item1", "i", "i1"},
            defValue = "STONE",
            description = "The item in the first trade slot."
    )
    final String ingredient1;

    @MythicField(
            name = "ingredient2",
            aliases = {"item2", "i2"},
            description = "The item in the second trade slot."
    )
    final String ingredient2;

    @MythicField(
            name = "result",
            aliases = {"r"},
            defValue = "STONE",
            description = "The resulting item from the trade."
    )
    final String result;

    @MythicField(
            name = "maxuses",
            aliases = {"uses", "u"},
            defValue = "Integer.MAX_VALUE",
            description = "Max uses for the trade"
    )
    final int maxUses;

    @MythicField(
            name = "expReward",
            aliases = {"experienceReward", "exp", "dropExp"},
            description = "Whether or not to reward EXP from the trade.",
            defValue = "false"
    )
    final boolean expReward;

    @MythicField(
            name = "villagerExperience",
            aliases = {"villExp", "vexp"},
            defValue = "0",
            description = "The amount of experience to give to the villager upon successful trade."
    )
    final int villagerExperience;

    @MythicField(
            name = "priceMultiplier",
            aliases = {"multiplier"},
            defValue = "0",
            description = "The multiplier to apply to the price of the trade."
    )
    final float priceMultiplier;

    @MythicField(
            name = "demand",
            aliases = {"d"},
            defValue = "1",
            description = "The demand level of the trade."
    )
    final int demand;

    @MythicField(
            name = "specialPrice",
            aliases = {"special"},
            defValue = "0",
            description = "The special price of the trade."
    )
    final int specialPrice;

    @MythicField(
            name = "ignoreDiscounts",
            aliases = {"discounts"},
            defValue = "false",
            description = "Whether or not to ignore discounts for the trade."
    )
    final boolean ignoreDiscounts;

    public AddTradeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        this.action = mlc.getString(new String[]{"action","mode","m"}, "ADD");
        this.slot = mlc.getInteger(new String[]{"slot","s","index"}, 0);
        this.ingredient1 = mlc.getString(new String[]{"ingredient","item","ingredient1","item1", "i","i1"}, "STONE");
        this.ingredient2 = mlc.getString(new String[]{"ingredient2","item2","i2"}, null);
        this.result = mlc.getString(new String[]{"result","r"}, "STONE");
        this.maxUses = mlc.getInteger(new String[]{"maxUses","uses","u"}, Integer.MAX_VALUE);
        this.expReward = mlc.getBoolean(new String[]{"experienceReward","expReward","exp","dropExp"}, false);
        this.villagerExperience = mlc.getInteger(new String[]{"villagerExperience","villagerExp","villExp","vexp"}, 0);
        this.priceMultiplier = mlc.getFloat(new String[]{"priceMultiplier","multiplier"}, 0);
        this.demand = mlc.getInteger(new String[]{"demand","d"}, 1);
        this.specialPrice = mlc.getInteger(new String[]{"specialPrice","special"}, 0);
        this.ignoreDiscounts = mlc.getBoolean(new String[]{"ignoreDiscounts","discounts"}, false);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Non-merchant targets return INVALID_TARGET without scheduling anything.
        if (target.getBukkitEntity() instanceof Merchant merchant) {
            // The edit runs later on the entity's region, so any exception from a bad slot
            // surfaces in that task, not in this call.
            Schedulers.runOnRegion(target.getBukkitEntity(), () -> {
                if (merchant instanceof Villager villager) {
                    // A villager with profession NONE is switched to NITWIT before its trades are
                    // touched.
                    if (villager.getProfession() == Villager.Profession.NONE)
                        villager.setProfession(Villager.Profession.NITWIT);
                }

                switch (this.action.toUpperCase()) {
                    case "REMOVE": {
                        // Works on a copy of the recipe list and writes the whole list back with
                        // setRecipes. Because slot is an int, remove deletes by index, not by
                        // value.
                        var recipes = new ArrayList<>(merchant.getRecipes());
                        recipes.remove(slot);
                        merchant.setRecipes(recipes);
                        break;
                    }
                    case "REPLACE": {
                        // Overwrites the recipe at the slot in place; the slot must already exist.
                        merchant.setRecipe(slot, createRecipe(data, target));
                        break;
                    }
                    case "ADD": {
                        List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());

                        // Inserts at the slot and shifts later trades up by one.
                        recipes.add(slot, createRecipe(data, target));
                        merchant.setRecipes(recipes);
                        break;
                    }
                }
            });

            return SkillResult.SUCCESS;
        }

        return SkillResult.INVALID_TARGET;
    }

    private MerchantRecipe createRecipe(SkillMetadata data, AbstractEntity target) {
        // The recipe starts with 0 uses so far; the other values come straight from the fixed
        // config fields.
        MerchantRecipe recipe = new MerchantRecipe(getItemStack(target, this.result, data), 0, this.maxUses,
                this.expReward, this.villagerExperience, this.priceMultiplier,this.demand, this.specialPrice,
                this.ignoreDiscounts);

        recipe.addIngredient(getItemStack(target, this.ingredient1, data));

        // The second ingredient is optional and is added only when it was configured.
        if (this.ingredient2 != null) {
            recipe.addIngredient(getItemStack(target, this.ingredient2, data));
        }

        return recipe;
    }

    private ItemStack getItemStack(AbstractEntity e, String stringItem, SkillMetadata data) {
        // A limit of 2 splits on the first space only. "DIAMOND 5" gives item "DIAMOND" and amount
        // 5. A plain "DIAMOND" keeps the default amount of 1.
        String[] split = stringItem.split(" ", 2);
        stringItem = split[0];

        AtomicInteger amount = new AtomicInteger(1);

        if (split.length > 1) {
            PlaceholderInt placeholderAmount = PlaceholderInt.of(split[1]);
            // The amount is resolved with the skill data alone; a null placeholder leaves the
            // amount at 1.
            if (placeholderAmount != null) {
                amount.set(placeholderAmount.get(data));
            }
        }

        // The item comes from MerchantProperty.getItemFromTable for the target entity, and its
        // stack size is then replaced by the parsed amount.
        ItemStack itemStack = MerchantProperty.getItemFromTable(BukkitAdapter.adapt(e), stringItem);
        itemStack.setAmount(amount.get());

        return itemStack;
    }
}
