/*
 * Drops a plain Bukkit item stack. The string constructor builds the stack from a material name
 * plus line options such as name, lore, data, model, color, enchantments, potion effects and skull
 * settings. The other two constructors wrap a ready stack, as the PhatLoots and vanilla loot-table
 * drops do for each generated item. getDrop scales the stored stack's amount by the requested
 * multiplier, lets rollBonuses adjust it and returns a stack with that amount.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.numbers.RandomDouble;
import io.lumine.mythic.core.skills.SkillString;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class VanillaItemDrop extends ItemDrop implements IItemDrop {

    /**
     * Template stack whose own amount is the base count for each drop.
     */
    private final AbstractItemStack item;

    public VanillaItemDrop(String line, MythicLineConfig config, String item) {
        super(line, config);

        // The name is matched in upper case; an unknown material falls back to a paper stack
        // instead of failing.
        Material material = Material.matchMaterial(item.toUpperCase());
        if (material != null) {
            this.item = BukkitAdapter.adapt(material);
        } else {
            this.item = BukkitAdapter.adapt(new ItemStack(Material.PAPER));
        }
        
        String display = config.getString("name;display;n".split(";"), null);
        int data = config.getInteger("data;d".split(";"), 0);
        int amount = config.getInteger("amount;a".split(";"), 1);
        int model = config.getInteger("model".split(";"), 0);

        String lore = config.getString("lore;l".split(";"), null);
        String color = config.getString("color".split(";"), null);
        String enchantments = config.getString("enchantments;enchants;ench;e".split(";"), null);
        String potionEffects = config.getString("potioneffects;peffects;potion;pe".split(";"), null);

        String skullOwner = config.getString("skullowner".split(";"), null);
        String skullTexture = config.getString("skulltexture".split(";"), null);

        if (display != null) {
            // A leading quote means the value is wrapped, so the first and last characters are
            // dropped, e.g. "Gold" becomes Gold.
            if (display.startsWith("\"")) {
                display = display.substring(1, display.length() - 1);
            }
            display = SkillString.parseMessageSpecialChars(display);
            this.item.setName(display);
        }
        // data, model and amount are applied only when they differ from their defaults: data and
        // model above 0, amount other than 1.
        if (data > 0) {
            this.item.data((byte) data);
        }
        if (model > 0) {
            this.item.modelData(model);
        }
        if (amount != 1) {
            this.item.amount(amount);
        }

        if (lore != null) {
            try {
                List<String> loreList = new ArrayList<>();
                // Entries are split on commas, and each must be wrapped in one character per side,
                // which is removed: "A","B" gives the lines A and B. An entry shorter than two
                // characters throws, and the whole lore is then skipped.
                for (String s : lore.split(",")) {
                    String lores = s.substring(1, s.length() - 1);
                    lores = SkillString.parseMessageSpecialChars(lores);
                    loreList.add(lores);
                }
                this.item.setLore(loreList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (color != null) {
            this.item.color(color);
        }

        if (enchantments != null) {
            try {
                // Each entry has the form name:level, e.g. sharpness:3,unbreaking:2. A malformed
                // entry is logged and skipped while the remaining entries still apply.
                for (String s : enchantments.split(",")) {
                    try {
                        String[] split = s.split(":");
                        Enchantment ench = Enchantment.getByName(split[0].toUpperCase());
                        int level = Integer.parseInt(split[1]);
                        this.item.enchant(ench, level);
                    } catch (Exception ex) {
                        Log.error("Badly configured enchantment");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (potionEffects != null) {
            try {
                // Each entry has the form type:duration or type:duration:amplifier, e.g.
                // speed:200:1. The amplifier defaults to 0, and an entry missing its duration is
                // logged and skipped.
                for (String s : potionEffects.split(",")) {
                    try {
                        String[] split = s.split(":");
                        PotionEffectType type = PotionEffectType.getByName(split[0].toUpperCase());
                        int duration = Integer.parseInt(split[1]);
                        int amplifier = 0;
                        if (split.length > 2) {
                            amplifier = Integer.parseInt(split[2]);
                        }
                        this.item.potionEffect(type, duration, amplifier);
                    } catch (Exception ex) {
                        Log.error("Badly configured enchantment " + s);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (skullOwner != null) {
            this.item.skullOwner(skullOwner);
        }
        if (skullTexture != null) {
            this.item.skullTexture(skullTexture);
        }
    }

    /**
     * Wraps an existing stack as is; no line options are read.
     */
    public VanillaItemDrop(String line, MythicLineConfig config, AbstractItemStack item) {
        super(line, config);
        this.item = item;
    }

    /**
     * Same as the constructor above, but also hands the amount to the parent constructor.
     */
    public VanillaItemDrop(String line, MythicLineConfig config, AbstractItemStack item, RandomDouble amount) {
        super(line, config, amount);
        this.item = item;
    }

    @Override
    public AbstractItemStack getDrop(DropMetadata meta, double amount) {
        // The truncated product of stack size and multiplier, e.g. 3 * 1.5 = 4.5 gives 4, so the
        // floor below changes nothing.
        amount = (int) (item.getAmount() * amount);
        final int finalAmount = rollBonuses(meta, Numbers.floor(amount));
        // The final amount is set on item.copy(), not on the stored template.
        return item.copy().amount(finalAmount);
    }

    @Override
    public String toString() {
        return "ItemDrop{" + this.item.toString() + "}";
    }
}
