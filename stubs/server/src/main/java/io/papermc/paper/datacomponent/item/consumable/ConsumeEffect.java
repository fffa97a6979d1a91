// Stand-in for the server API (io.papermc.paper.datacomponent.item.consumable.ConsumeEffect): what consuming an item does.
package io.papermc.paper.datacomponent.item.consumable;

import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import io.papermc.paper.registry.set.RegistryKeySet;
import net.kyori.adventure.key.Key;

public interface ConsumeEffect {

    static ConsumeEffect teleportRandomlyEffect(float diameter) {
        return new TeleportRandomly(diameter);
    }

    static ConsumeEffect removeEffects(RegistryKeySet<PotionEffectType> effects) {
        return new RemoveStatusEffects(effects);
    }

    static ConsumeEffect playSoundConsumeEffect(Key key) {
        return new PlaySound(key);
    }

    static ConsumeEffect clearAllStatusEffects() {
        return new ClearAllStatusEffects();
    }

    static ConsumeEffect applyStatusEffects(List<PotionEffect> effects, float probability) {
        return new ApplyStatusEffects(List.copyOf(effects), probability);
    }

    record TeleportRandomly(float diameter) implements ConsumeEffect {
    }

    record RemoveStatusEffects(RegistryKeySet<PotionEffectType> removeEffects) implements ConsumeEffect {
    }

    record PlaySound(Key sound) implements ConsumeEffect {
    }

    record ClearAllStatusEffects() implements ConsumeEffect {
    }

    record ApplyStatusEffects(List<PotionEffect> effects, float probability) implements ConsumeEffect {
    }
}
