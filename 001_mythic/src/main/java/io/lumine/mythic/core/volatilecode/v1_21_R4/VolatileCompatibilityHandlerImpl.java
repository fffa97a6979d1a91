/*
 * Reports an entity's variant as a set of strings for wolves, cows, chickens and pigs, and sets a
 * cow's variant from a text key. Wolf, chicken and pig read the variant through the Bukkit API and
 * pass its string form and key to the shared variantValues helper. Cow reads a Holder from the
 * server-side handle instead. Setting a cow variant normalizes the key, builds a ResourceKey and
 * looks it up in the server's cow-variant registry. An unparseable or unknown key leaves the cow
 * unchanged. The constructor ignores its handler.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatileCompatibilityHandler;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.animal.CowVariant;

import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftCow;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Wolf;

public class VolatileCompatibilityHandlerImpl implements VolatileCompatibilityHandler {

    public VolatileCompatibilityHandlerImpl(VolatileCodeHandler handler) {
    }

    @Override
    public Set<String> getWolfVariantValues(Wolf wolf) {
        Wolf.Variant variant = wolf.getVariant();
        return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
    }

    @Override
    public Set<String> getCowVariantValues(Cow cow) {
        Holder<CowVariant> variant = ((CraftCow) cow).getHandle().p();
        // The holder may carry no resource key; then key stays null.
        MinecraftKey key = variant.e().map(ResourceKey::a).orElse(null);

        // A keyless holder yields an empty set rather than calling variantValues, so callers never
        // receive a null set.
        return key == null ? Set.of() : VolatileCompatibilityHandler.variantValues(variant.a().toString(), NamespacedKey.fromString(key.toString()));
    }

    @Override
    public Set<String> getChickenVariantValues(Chicken chicken) {
        Chicken.Variant variant = chicken.getVariant();

        return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
    }

    @Override
    public Set<String> getPigVariantValues(Pig pig) {
        Pig.Variant variant = pig.getVariant();

        return VolatileCompatibilityHandler.variantValues(variant.toString(), variant.getKey());
    }

    @Override
    public void setCowVariant(Cow cow, String key) {
        key = VolatileCompatibilityHandler.normalizeRegistryKey(key);

        MinecraftKey location = MinecraftKey.c(key);
        // A null parse result ends the call with no change to the cow.
        if (location == null) return;

        ResourceKey<CowVariant> variantKey = ResourceKey.a(Registries.aM, location);

        // The lookup goes through the running server's registry access, so this needs a live
        // server and not just the entity.
        IRegistry<CowVariant> holderGetter = MinecraftServer.getServer().ba().f(Registries.aM);
        Holder.c<CowVariant> holder = holderGetter.a(variantKey).orElse(null);

        // A key that parses but names no registered variant is ignored silently.
        if (holder != null) {
            ((CraftCow) cow).getHandle().j(holder);
        }
    }
}
