// Stand-in for the server API (PotionMeta): an item meta with a potion colour.
package io.lumine.stub.server;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;

public class StubPotionMeta extends StubItemMeta implements PotionMeta {

    private Color color;

    public StubPotionMeta() {
    }

    public StubPotionMeta(StubItemMeta meta) {
        super(meta);
        if (meta instanceof StubPotionMeta) {
            this.color = ((StubPotionMeta) meta).color;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && color == null;
    }

    @Override
    public boolean hasColor() {
        return color != null;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    private java.util.List<org.bukkit.potion.PotionEffect> effects() {
        java.util.List<org.bukkit.potion.PotionEffect> list = extra("potionEffects");
        if (list == null) {
            list = new java.util.ArrayList<>();
            extra.put("potionEffects", list);
        }
        return list;
    }

    @Override
    public boolean clearCustomEffects() {
        boolean had = hasCustomEffects();
        extra.remove("potionEffects");
        return had;
    }

    @Override
    public boolean hasCustomEffects() {
        java.util.List<?> list = extra("potionEffects");
        return list != null && !list.isEmpty();
    }

    @Override
    public java.util.List<org.bukkit.potion.PotionEffect> getCustomEffects() {
        return hasCustomEffects() ? java.util.List.copyOf(effects()) : java.util.List.of();
    }

    @Override
    public boolean addCustomEffect(org.bukkit.potion.PotionEffect effect, boolean overwrite) {
        // A null effect is not rejected up front: it is stored when the list is empty and throws
        // NullPointerException otherwise, whereas Bukkit throws IllegalArgumentException for null.
        java.util.List<org.bukkit.potion.PotionEffect> list = effects();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().equals(effect.getType())) {
                if (!overwrite) {
                    return false;
                }
                list.set(i, effect);
                return true;
            }
        }
        list.add(effect);
        return true;
    }

    @Override
    public boolean removeCustomEffect(org.bukkit.potion.PotionEffectType type) {
        boolean removed = hasCustomEffects() && effects().removeIf(e -> e.getType().equals(type));
        if (!hasCustomEffects()) {
            extra.remove("potionEffects");
        }
        return removed;
    }

    @Override
    public boolean hasCustomEffect(org.bukkit.potion.PotionEffectType type) {
        return hasCustomEffects() && effects().stream().anyMatch(e -> e.getType().equals(type));
    }

    @Override
    public StubPotionMeta clone() {
        return (StubPotionMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(color, ((StubPotionMeta) obj).color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), color);
    }
}
