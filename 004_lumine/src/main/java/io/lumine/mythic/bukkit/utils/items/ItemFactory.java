package io.lumine.mythic.bukkit.utils.items;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

/**
 * Fluent builder of an ItemStack: ItemFactory.of(Material.STONE).name("&aStone").lore("...").build().
 * Each call changes the factory's own stack; build() returns a copy, so one factory can build many
 * items. Between beginBatch and endBatch the item meta is read once and written back once.
 */
public class ItemFactory {

    /**
     * Prefix for a texture given as a bare hex hash.
     */
    private static final String TEXTURE_URL = "https://textures.minecraft.net/texture/";

    private final ItemStack itemStack;
    private ItemMeta batchMeta;
    /**
     * Counts nested beginBatch calls. Only the endBatch that brings it back to 0 writes the meta.
     */
    private int batchDepth = 0;

    public static ItemFactory of(Material material) {
        return new ItemFactory(new ItemStack(material));
    }

    /**
     * Works on a copy of the given stack.
     */
    public static ItemFactory of(ItemStack itemStack) {
        return new ItemFactory(itemStack.clone());
    }

    /**
     * A material name, in any case; an unknown name gives stone.
     */
    public static ItemFactory of(String material) {
        Material type = material == null ? null : Material.matchMaterial(material.trim());
        return of(type == null ? Material.STONE : type);
    }

    private ItemFactory(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /**
     * Applies the change to the item meta; items without meta (air) are left as they are.
     */
    private ItemFactory meta(Consumer<ItemMeta> change) {
        // Inside a batch the change goes to the held meta. It reaches the stack only at endBatch,
        // or in the copy made by build.
        if (this.batchMeta != null) {
            change.accept(this.batchMeta);
            return this;
        }
        // getItemMeta gives a copy, so the meta must be set back for the change to stick.
        ItemMeta meta = this.itemStack.getItemMeta();
        if (meta != null) {
            change.accept(meta);
            this.itemStack.setItemMeta(meta);
        }
        return this;
    }

    public ItemFactory beginBatch() {
        // Only the outermost begin reads the meta, and nested begins share it. For air the meta is
        // null, so batched changes do nothing.
        if (this.batchDepth++ == 0) {
            this.batchMeta = this.itemStack.getItemMeta();
        }
        return this;
    }

    public ItemFactory endBatch() {
        // An endBatch without a matching begin does nothing.
        if (this.batchDepth > 0 && --this.batchDepth == 0) {
            if (this.batchMeta != null) {
                this.itemStack.setItemMeta(this.batchMeta);
            }
            this.batchMeta = null;
        }
        return this;
    }

    public ItemFactory amount(int amount) {
        this.itemStack.setAmount(amount);
        return this;
    }

    public ItemFactory name(String name) {
        // A null name leaves the current name in place.
        if (name == null) {
            return this;
        }
        return meta(meta -> meta.setDisplayName(Text.colorize(name)));
    }

    /**
     * Adds the lines after any lore the item already has.
     */
    public ItemFactory lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    public ItemFactory lore(List<String> lines) {
        // A null or empty list changes nothing.
        if (lines == null || lines.isEmpty()) {
            return this;
        }
        return meta(meta -> {
            // Starts from the existing lore, so repeated calls keep appending.
            List<String> lore = meta.getLore() == null ? new ArrayList<>() : new ArrayList<>(meta.getLore());
            for (String line : lines) {
                lore.add(Text.colorize(line));
            }
            meta.setLore(lore);
        });
    }

    public ItemFactory clearLore() {
        // null removes the lore altogether.
        return meta(meta -> meta.setLore(null));
    }

    /**
     * A model of 0 removes the custom model data.
     */
    public ItemFactory model(int model) {
        // null clears the value, so 0 itself can never be stored as model data.
        return meta(meta -> meta.setCustomModelData(model == 0 ? null : model));
    }

    public ItemFactory itemModel(NamespacedKey key) {
        return meta(meta -> meta.setItemModel(key));
    }

    /**
     * A key such as "minecraft:stick"; an invalid key throws IllegalArgumentException.
     */
    public ItemFactory itemModel(String key) {
        // Gives null for a malformed key. A key without a namespace, such as "stick", takes
        // minecraft.
        NamespacedKey namespacedKey = NamespacedKey.fromString(key);
        if (namespacedKey == null) {
            throw new IllegalArgumentException("Invalid item model key: " + key);
        }
        return itemModel(namespacedKey);
    }

    /**
     * Colours leather armour and potions; the colour is anything Chroma reads, such as "#FF0000"
     * or "255,0,0". Other items are left as they are.
     */
    public ItemFactory color(String color) {
        Color bukkitColor = Chroma.of(color).toBukkitColor();
        return meta(meta -> {
            if (meta instanceof LeatherArmorMeta leather) {
                leather.setColor(bukkitColor);
            } else if (meta instanceof PotionMeta potion) {
                potion.setColor(bukkitColor);
            }
        });
    }

    public ItemFactory enchant(Enchantment enchantment) {
        return enchant(enchantment, 1);
    }

    public ItemFactory enchant(Enchantment enchantment, int level) {
        // true lets the level exceed the enchantment's usual maximum.
        return meta(meta -> meta.addEnchant(enchantment, level, true));
    }

    public ItemFactory glint(boolean glint) {
        return meta(meta -> meta.setEnchantmentGlintOverride(glint));
    }

    public ItemFactory breakable(boolean breakable) {
        // Inverted: breakable(false) makes the item unbreakable.
        return meta(meta -> meta.setUnbreakable(!breakable));
    }

    public ItemFactory flag(List<ItemFlag> flags) {
        return meta(meta -> meta.addItemFlags(flags.toArray(new ItemFlag[0])));
    }

    /**
     * Hides every tooltip section the item flags cover.
     */
    public ItemFactory hideAttributes() {
        // Every flag the running server defines, including ones newer than this code.
        return meta(meta -> meta.addItemFlags(ItemFlag.values()));
    }

    public ItemFactory showAttributes() {
        return meta(meta -> meta.removeItemFlags(ItemFlag.values()));
    }

    public ItemFactory pdc(Consumer<PersistentDataContainer> change) {
        return meta(meta -> change.accept(meta.getPersistentDataContainer()));
    }

    public ItemFactory skullOwner(String owner) {
        return meta(meta -> {
            if (meta instanceof SkullMeta skull) {
                skull.setOwner(owner);
            }
        });
    }

    /**
     * The texture is the base64 value of a textures property, a texture URL, or the hash at the end
     * of one.
     */
    public ItemFactory skullTexture(String texture) {
        if (texture == null || texture.isEmpty()) {
            return this;
        }
        URL url = textureUrl(texture);
        // A texture that yields no URL leaves the item unchanged.
        if (url == null) {
            return this;
        }
        return meta(meta -> {
            if (meta instanceof SkullMeta skull) {
                // The profile id follows from the texture, so equal textures give equal items.
                PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)), null);
                profile.getTextures().setSkin(url);
                skull.setOwnerProfile(profile);
            }
        });
    }

    private static URL textureUrl(String texture) {
        String url;
        // Anything with a scheme is taken as a full URL.
        if (texture.contains("://")) {
            url = texture;
        } else if (texture.matches("[0-9a-fA-F]+")) {
            url = TEXTURE_URL + texture;
        } else {
            // Otherwise the value is base64 JSON holding textures.SKIN.url. Bad base64, bad JSON
            // or a missing field all throw a RuntimeException and give null.
            try {
                String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                url = root.getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();
            } catch (RuntimeException ex) {
                return null;
            }
        }
        try {
            // A string with an unknown scheme fails here and gives null.
            return new URL(url);
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * A copy of the item as it stands, including changes of an unfinished batch.
     */
    public ItemStack build() {
        // A copy, so changes made to the factory afterwards do not reach items already built.
        ItemStack copy = this.itemStack.clone();
        if (this.batchMeta != null) {
            // An open batch's meta goes only into the copy. The factory's own stack still waits
            // for endBatch.
            copy.setItemMeta(this.batchMeta);
        }
        return copy;
    }
}
