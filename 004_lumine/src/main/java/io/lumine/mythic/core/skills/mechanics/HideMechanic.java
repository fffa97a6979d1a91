/*
 * Hides the caster from targeted players, either for good or for as long as an aura lasts. In
 * permanent mode the caster is hidden at once and, if save is set, the player's UUID is added to a
 * set stored in the caster's persistent data container. Otherwise each cast starts a Tracker aura
 * that hides the caster when the aura starts and shows it again when the aura stops. The static
 * helpers read and update the stored UUID set.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.pdc.DataType;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.persistence.PersistentDataContainer;

@MythicMechanic(
        name = "hideFromPlayers",
        aliases = {"hideFromPlayer", "hide"},
        description = "Hides the caster from the targeted player(s)"
)
public class HideMechanic extends Aura implements ITargetedEntitySkill {

    private final boolean ignoreAuraOptions;
    private final boolean save;

    public HideMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig config) {
        super(manager, file, skill, config);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // Any of these keys turns on permanent mode; save is honoured only in that mode, so it is
        // false whenever the aura is used.
        this.ignoreAuraOptions = config.getBoolean(new String[]{"permanent", "perma", "ignoreAuraOptions", "iao"}, false);
        this.save = this.ignoreAuraOptions && config.getBoolean(new String[]{"save"}, false);

        // In aura mode the aura always carries a single charge and at most one stack, with a
        // default name used when none is configured, and repeated casts are merged.
        if (!this.ignoreAuraOptions) {
            this.auraName = Optional.ofNullable(config.getPlaceholderString(new String[]{"auraname", "buffname", "debuffname"}, "#hiding"));
            this.charges = PlaceholderInt.of("1");
            this.maxStacks = PlaceholderInt.of("1");
            this.mergeAll = true;
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The target must be a player other than the caster; any other target gives INVALID_TARGET
        // and changes nothing.
        if (target.isPlayer() && !target.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) {
            if (this.ignoreAuraOptions) {
                // From 1.18, any entity can be hidden; on older servers only a player caster can
                // be hidden, and a non-player caster is skipped without error while the cast still
                // succeeds.
                if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18)) {
                    target.asPlayer().hideEntity(data.getCaster().getEntity());
                } else if (data.getCaster().getEntity().isPlayer()) {
                    target.asPlayer().hidePlayer(data.getCaster().getEntity().asPlayer());
                }

                if (this.save) {
                    addHiddenPlayer(data.getCaster().getEntity().getDataContainer(), target.getUniqueId());
                }
            } else {
                new Tracker(data, target);
            }

            return SkillResult.SUCCESS;
        } else {
            return SkillResult.INVALID_TARGET;
        }
    }

    // A read-modify-write on the stored array: since the values pass through a set, adding a UUID
    // that is already stored leaves the array as it was.
    public static void addHiddenPlayer(PersistentDataContainer pdc, UUID playerUuid) {
        Set<UUID> current = getHiddenPlayers(pdc);
        current.add(playerUuid);
        pdc.set(MobKeys.HIDDEN_FROM, DataType.UUID_ARRAY, current.toArray(new UUID[0]));
    }

    public static void removeHiddenPlayer(PersistentDataContainer pdc, UUID playerUuid) {
        Set<UUID> current = getHiddenPlayers(pdc);
        // The container is written only when the UUID was present, and the key is removed entirely
        // once the last UUID is gone rather than leaving an empty array.
        if (current.remove(playerUuid)) {
            if (current.isEmpty()) {
                pdc.remove(MobKeys.HIDDEN_FROM);
            } else {
                pdc.set(MobKeys.HIDDEN_FROM, DataType.UUID_ARRAY, current.toArray(new UUID[0]));
            }
        }
    }

    // Always returns a new mutable set, empty when the key is absent or holds no value, which is
    // why the helpers above can change it freely before writing it back.
    public static Set<UUID> getHiddenPlayers(PersistentDataContainer pdc) {
        if (pdc.has(MobKeys.HIDDEN_FROM, DataType.UUID_ARRAY)) {
            UUID[] arr = pdc.get(MobKeys.HIDDEN_FROM, DataType.UUID_ARRAY);
            if (arr != null) {
                return new HashSet<>(Arrays.asList(arr));
            }
        }

        return new HashSet<>();
    }

    private class Tracker extends AuraTracker {

        public Tracker(SkillMetadata data, AbstractEntity target) {
            super(target, data);
            this.start();
        }

        @Override
        public void auraStart() {
            // The base aura start runs before the hide, using the same version rule as permanent
            // mode; auraStop mirrors it with show calls so the caster becomes visible when the
            // aura ends.
            super.auraStart();
            entity.ifPresent(e -> {
                if (e.isPlayer()) {
                    if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18)) {
                        e.asPlayer().hideEntity(skillMetadata.getCaster().getEntity());
                    } else if (skillMetadata.getCaster().getEntity().isPlayer()) {
                        e.asPlayer().hidePlayer(skillMetadata.getCaster().getEntity().asPlayer());
                    }
                }
            });
        }

        @Override
        public void auraStop() {
            super.auraStop();
            entity.ifPresent(e -> {
                if (e.isPlayer()) {
                    if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18)) {
                        e.asPlayer().showEntity(skillMetadata.getCaster().getEntity());
                    } else if (skillMetadata.getCaster().getEntity().isPlayer()) {
                        e.asPlayer().showPlayer(skillMetadata.getCaster().getEntity().asPlayer());
                    }
                }
            });
        }
    }
}
