// Stand-in for the server API (FireworkMeta): a rocket's bursts and power, kept in the meta's extra data.
package io.lumine.stub.server;

import java.util.Map;

import org.bukkit.inventory.meta.FireworkMeta;

public class StubFireworkMeta extends StubItemMeta implements FireworkMeta {

    public StubFireworkMeta() {
    }

    public StubFireworkMeta(StubItemMeta meta) {
        super(meta);
    }

    private java.util.List<org.bukkit.FireworkEffect> effects() {
        java.util.List<org.bukkit.FireworkEffect> list = extra("fireworkEffects");
        if (list == null) {
            list = new java.util.ArrayList<>();
            extra.put("fireworkEffects", list);
        }
        return list;
    }

    @Override
    public void addEffect(org.bukkit.FireworkEffect effect) {
        // Adds a null effect as given; the server's meta rejects null with an
        // IllegalArgumentException.
        effects().add(effect);
    }

    @Override
    public void addEffects(org.bukkit.FireworkEffect... effects) {
        effects().addAll(java.util.List.of(effects));
    }

    @Override
    public java.util.List<org.bukkit.FireworkEffect> getEffects() {
        return hasEffects() ? java.util.List.copyOf(effects()) : java.util.List.of();
    }

    @Override
    public int getEffectsSize() {
        return hasEffects() ? effects().size() : 0;
    }

    @Override
    public void removeEffect(int index) {
        effects().remove(index);
    }

    @Override
    public void clearEffects() {
        extra.remove("fireworkEffects");
    }

    @Override
    public boolean hasEffects() {
        java.util.List<?> list = extra("fireworkEffects");
        return list != null && !list.isEmpty();
    }

    @Override
    public int getPower() {
        Integer power = extra("power");
        return power == null ? 1 : power;
    }

    @Override
    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("Power cannot be less than zero or greater than 255");
        }
        extra("power", power);
    }

    @Override
    public StubFireworkMeta clone() {
        return (StubFireworkMeta) super.clone();
    }
}
