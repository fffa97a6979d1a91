// Stand-in for the server API (UnsafeValues): writes an item stack (type, amount and every meta field
// the stand-in keeps, persistent data included) to bytes and reads it back.
package io.lumine.stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.UnsafeValues;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

public class StubUnsafeValues implements UnsafeValues {

    private static final int MAGIC = 0x5354_4931;

    @Override
    public byte[] serializeItem(ItemStack item) {
        if (item == null || item.isEmpty()) {
            throw new IllegalArgumentException("Cannot serialize empty ItemStack");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeUTF(item.getType().name());
            out.writeInt(item.getAmount());
            out.writeBoolean(item.hasItemMeta());
            if (item.hasItemMeta()) {
                writeMeta(out, (StubItemMeta) item.getItemMeta());
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ItemStack deserializeItem(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != MAGIC) {
                throw new IllegalArgumentException("Not an item stack");
            }
            Material type = Material.valueOf(in.readUTF());
            ItemStack item = new ItemStack(type, in.readInt());
            if (in.readBoolean()) {
                ItemMeta meta = item.getItemMeta();
                readMeta(in, (StubItemMeta) meta);
                item.setItemMeta(meta);
            }
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid item bytes", e);
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeMeta(DataOutputStream out, StubItemMeta meta) throws IOException {
        writeString(out, meta.hasDisplayName() ? meta.getDisplayName() : null);
        writeString(out, meta.hasItemName() ? meta.getItemName() : null);
        List<String> lore = meta.getLore();
        out.writeInt(lore == null ? -1 : lore.size());
        if (lore != null) {
            for (String line : lore) {
                out.writeUTF(line);
            }
        }
        out.writeBoolean(meta.hasCustomModelData());
        if (meta.hasCustomModelData()) {
            out.writeInt(meta.getCustomModelData());
        }
        out.writeInt(meta.getEnchants().size());
        for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
            out.writeUTF(entry.getKey().getKey().toString());
            out.writeInt(entry.getValue());
        }
        out.writeInt(meta.getItemFlags().size());
        for (ItemFlag flag : meta.getItemFlags()) {
            out.writeUTF(flag.name());
        }
        out.writeBoolean(meta.isUnbreakable());
        out.writeByte(meta.hasEnchantmentGlintOverride() ? (meta.getEnchantmentGlintOverride() ? 1 : 0) : -1);
        writeString(out, meta.hasItemModel() ? meta.getItemModel().toString() : null);
        out.writeInt(meta.getDamage());
        out.writeBoolean(meta.isHideTooltip());
        out.writeInt(meta.hasMaxStackSize() ? meta.getMaxStackSize() : -1);
        out.writeBoolean(meta.isFireResistant());
        writeContainer(out, (StubPersistentDataContainer) meta.getPersistentDataContainer());
        if (meta instanceof StubLeatherArmorMeta) {
            out.writeInt(((StubLeatherArmorMeta) meta).getColor().asARGB());
        } else if (meta instanceof StubPotionMeta) {
            StubPotionMeta potion = (StubPotionMeta) meta;
            out.writeBoolean(potion.hasColor());
            if (potion.hasColor()) {
                out.writeInt(potion.getColor().asARGB());
            }
        } else if (meta instanceof StubSkullMeta) {
            StubSkullMeta skull = (StubSkullMeta) meta;
            PlayerProfile profile = skull.getOwnerProfile();
            writeString(out, profile == null ? skull.getOwner() : null);
            out.writeBoolean(profile != null);
            if (profile != null) {
                writeString(out, profile.getUniqueId() == null ? null : profile.getUniqueId().toString());
                writeString(out, profile.getName());
                writeString(out, profile.getTextures().getSkin() == null ? null : profile.getTextures().getSkin().toString());
                writeString(out, profile.getTextures().getCape() == null ? null : profile.getTextures().getCape().toString());
            }
        }
    }

    private static void readMeta(DataInputStream in, StubItemMeta meta) throws IOException {
        meta.setDisplayName(readString(in));
        meta.setItemName(readString(in));
        int loreSize = in.readInt();
        if (loreSize >= 0) {
            List<String> lore = new ArrayList<>();
            for (int i = 0; i < loreSize; i++) {
                lore.add(in.readUTF());
            }
            meta.setLore(lore);
        }
        if (in.readBoolean()) {
            meta.setCustomModelData(in.readInt());
        }
        int enchants = in.readInt();
        for (int i = 0; i < enchants; i++) {
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(in.readUTF()));
            int level = in.readInt();
            if (enchantment != null) {
                meta.addEnchant(enchantment, level, true);
            }
        }
        int flags = in.readInt();
        for (int i = 0; i < flags; i++) {
            meta.addItemFlags(ItemFlag.valueOf(in.readUTF()));
        }
        meta.setUnbreakable(in.readBoolean());
        byte glint = in.readByte();
        meta.setEnchantmentGlintOverride(glint < 0 ? null : glint == 1);
        String model = readString(in);
        meta.setItemModel(model == null ? null : NamespacedKey.fromString(model));
        meta.setDamage(in.readInt());
        meta.setHideTooltip(in.readBoolean());
        int maxStackSize = in.readInt();
        meta.setMaxStackSize(maxStackSize < 0 ? null : maxStackSize);
        meta.setFireResistant(in.readBoolean());
        readContainer(in, (StubPersistentDataContainer) meta.getPersistentDataContainer());
        if (meta instanceof StubLeatherArmorMeta) {
            ((StubLeatherArmorMeta) meta).setColor(Color.fromARGB(in.readInt()));
        } else if (meta instanceof StubPotionMeta) {
            if (in.readBoolean()) {
                ((StubPotionMeta) meta).setColor(Color.fromARGB(in.readInt()));
            }
        } else if (meta instanceof StubSkullMeta) {
            StubSkullMeta skull = (StubSkullMeta) meta;
            String owner = readString(in);
            if (owner != null) {
                skull.setOwner(owner);
            }
            if (in.readBoolean()) {
                String id = readString(in);
                PlayerProfile profile = Bukkit.createPlayerProfile(id == null ? null : UUID.fromString(id), readString(in));
                String skin = readString(in);
                String cape = readString(in);
                profile.getTextures().setSkin(skin == null ? null : new URL(skin));
                profile.getTextures().setCape(cape == null ? null : new URL(cape));
                skull.setOwnerProfile(profile);
            }
        }
    }

    private static void writeContainer(DataOutputStream out, StubPersistentDataContainer container) throws IOException {
        Map<NamespacedKey, Object> values = container.raw();
        out.writeInt(values.size());
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            out.writeUTF(entry.getKey().toString());
            writeValue(out, entry.getValue());
        }
    }

    private static void readContainer(DataInputStream in, StubPersistentDataContainer container) throws IOException {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            NamespacedKey key = NamespacedKey.fromString(in.readUTF());
            container.raw().put(key, readValue(in));
        }
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Byte) {
            out.writeByte(1);
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.writeByte(2);
            out.writeShort((Short) value);
        } else if (value instanceof Integer) {
            out.writeByte(3);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(4);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte(5);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(6);
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            out.writeByte(7);
            out.writeUTF((String) value);
        } else if (value instanceof byte[]) {
            out.writeByte(8);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof int[]) {
            out.writeByte(9);
            out.writeInt(((int[]) value).length);
            for (int v : (int[]) value) {
                out.writeInt(v);
            }
        } else if (value instanceof long[]) {
            out.writeByte(10);
            out.writeInt(((long[]) value).length);
            for (long v : (long[]) value) {
                out.writeLong(v);
            }
        } else if (value instanceof StubPersistentDataContainer) {
            out.writeByte(11);
            writeContainer(out, (StubPersistentDataContainer) value);
        } else if (value instanceof PersistentDataContainer[]) {
            out.writeByte(12);
            out.writeInt(((PersistentDataContainer[]) value).length);
            for (PersistentDataContainer container : (PersistentDataContainer[]) value) {
                writeContainer(out, (StubPersistentDataContainer) container);
            }
        } else {
            throw new IOException("Cannot write a value of " + value.getClass());
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: return in.readUTF();
            case 8: {
                byte[] array = new byte[in.readInt()];
                in.readFully(array);
                return array;
            }
            case 9: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = in.readInt();
                }
                return array;
            }
            case 10: {
                long[] array = new long[in.readInt()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = in.readLong();
                }
                return array;
            }
            case 11: {
                StubPersistentDataContainer container = new StubPersistentDataContainer();
                readContainer(in, container);
                return container;
            }
            case 12: {
                PersistentDataContainer[] array = new PersistentDataContainer[in.readInt()];
                for (int i = 0; i < array.length; i++) {
                    StubPersistentDataContainer container = new StubPersistentDataContainer();
                    readContainer(in, container);
                    array[i] = container;
                }
                return array;
            }
            default:
                throw new IOException("Unknown value tag " + tag);
        }
    }
}
