// Stand-in for the server API (item meta component implementations): food, tool, equippable and cooldown
// data as plain fields.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.inventory.meta.components.ToolComponent;
import org.bukkit.inventory.meta.components.UseCooldownComponent;

public final class StubItemComponents {

    private StubItemComponents() {
    }

    public static class Food implements FoodComponent {
        private int nutrition;
        private float saturation;
        private boolean canAlwaysEat;

        @Override public int getNutrition() { return nutrition; }
        /**
         * Negative nutrition is stored as given here, where the server rejects it with an
         * IllegalArgumentException.
         */
        @Override public void setNutrition(int nutrition) { this.nutrition = nutrition; }
        @Override public float getSaturation() { return saturation; }
        @Override public void setSaturation(float saturation) { this.saturation = saturation; }
        @Override public boolean canAlwaysEat() { return canAlwaysEat; }
        @Override public void setCanAlwaysEat(boolean canAlwaysEat) { this.canAlwaysEat = canAlwaysEat; }
    }

    public static class UseCooldown implements UseCooldownComponent {
        private float seconds;
        private NamespacedKey group;

        @Override public float getCooldownSeconds() { return seconds; }
        /**
         * Any value, zero or negative too, is kept here, while the server requires a cooldown
         * greater than zero.
         */
        @Override public void setCooldownSeconds(float cooldown) { this.seconds = cooldown; }
        @Override public NamespacedKey getCooldownGroup() { return group; }
        @Override public void setCooldownGroup(NamespacedKey group) { this.group = group; }
    }

    public static class Tool implements ToolComponent {
        private float defaultMiningSpeed = 1.0f;
        private int damagePerBlock = 1;
        private final List<ToolRule> rules = new ArrayList<>();

        @Override public float getDefaultMiningSpeed() { return defaultMiningSpeed; }
        @Override public void setDefaultMiningSpeed(float speed) { this.defaultMiningSpeed = speed; }
        @Override public int getDamagePerBlock() { return damagePerBlock; }
        /**
         * A negative damage per block is stored here, while the server rejects it.
         */
        @Override public void setDamagePerBlock(int damage) { this.damagePerBlock = damage; }
        @Override public List<ToolRule> getRules() { return new ArrayList<>(rules); }

        @Override
        public void setRules(List<ToolRule> rules) {
            this.rules.clear();
            this.rules.addAll(rules);
        }

        @Override
        public ToolRule addRule(Material block, Float speed, Boolean correctForDrops) {
            return addRule(List.of(block), speed, correctForDrops);
        }

        @Override
        public ToolRule addRule(Collection<Material> blocks, Float speed, Boolean correctForDrops) {
            Rule rule = new Rule(new ArrayList<>(blocks), speed, correctForDrops);
            rules.add(rule);
            return rule;
        }

        @Override
        public ToolRule addRule(Tag<Material> tag, Float speed, Boolean correctForDrops) {
            return addRule(tag.getValues(), speed, correctForDrops);
        }

        @Override
        public boolean removeRule(ToolRule rule) {
            return rules.remove(rule);
        }
    }

    public static class Rule implements ToolComponent.ToolRule {
        private Collection<Material> blocks;
        private Float speed;
        private Boolean correct;

        Rule(Collection<Material> blocks, Float speed, Boolean correct) {
            this.blocks = blocks;
            this.speed = speed;
            this.correct = correct;
        }

        @Override public Collection<Material> getBlocks() { return new ArrayList<>(blocks); }
        @Override public void setBlocks(Material block) { this.blocks = List.of(block); }
        @Override public void setBlocks(Collection<Material> blocks) { this.blocks = new ArrayList<>(blocks); }
        @Override public void setBlocks(Tag<Material> tag) { this.blocks = new ArrayList<>(tag.getValues()); }
        @Override public Float getSpeed() { return speed; }
        @Override public void setSpeed(Float speed) { this.speed = speed; }
        @Override public Boolean isCorrectForDrops() { return correct; }
        @Override public void setCorrectForDrops(Boolean correct) { this.correct = correct; }
    }

    public static class Equippable implements EquippableComponent {
        private EquipmentSlot slot = EquipmentSlot.HEAD;
        private Sound equipSound;
        private NamespacedKey model;
        private NamespacedKey cameraOverlay;
        private Collection<EntityType> allowedEntities;
        private boolean dispensable = true;
        private boolean swappable = true;
        private boolean damageOnHurt = true;

        @Override public EquipmentSlot getSlot() { return slot; }
        @Override public void setSlot(EquipmentSlot slot) { this.slot = slot; }
        @Override public Sound getEquipSound() { return equipSound; }
        @Override public void setEquipSound(Sound sound) { this.equipSound = sound; }
        @Override public NamespacedKey getModel() { return model; }
        @Override public void setModel(NamespacedKey key) { this.model = key; }
        @Override public NamespacedKey getCameraOverlay() { return cameraOverlay; }
        @Override public void setCameraOverlay(NamespacedKey key) { this.cameraOverlay = key; }
        @Override public Collection<EntityType> getAllowedEntities() { return allowedEntities; }
        @Override public void setAllowedEntities(EntityType entities) { this.allowedEntities = entities == null ? null : List.of(entities); }
        @Override public void setAllowedEntities(Collection<EntityType> entities) { this.allowedEntities = entities == null ? null : new ArrayList<>(entities); }
        @Override public boolean isDispensable() { return dispensable; }
        @Override public void setDispensable(boolean dispensable) { this.dispensable = dispensable; }
        @Override public boolean isSwappable() { return swappable; }
        @Override public void setSwappable(boolean swappable) { this.swappable = swappable; }
        @Override public boolean isDamageOnHurt() { return damageOnHurt; }
        @Override public void setDamageOnHurt(boolean damage) { this.damageOnHurt = damage; }
    }
}
