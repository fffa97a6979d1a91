/*
 * Discovers content packs and keeps them in one map keyed by pack key. load and loadPacks rebuild
 * that map from scratch: they clear it, add the base pack and the cosmetics pack if its folder
 * exists, then register every direct subdirectory of each pack root folder as its own pack. unload
 * only empties the map, and getPack, getPacks and the base and cosmetics getters read what the
 * last load left.
 */
package io.lumine.mythic.core.packs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.packs.PackManager;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public class PackExecutor extends ReloadableModule<MythicBukkit> implements PackManager {
    private Pack basePack;
    private Pack cosmeticsPack;

    /**
     * Concurrent map, so lookups from other threads can run while a reload clears and refills it;
     * a later put with the same key replaces the earlier pack.
     */
    private final Map<String, Pack> packs = Maps.newConcurrentMap();

    public PackExecutor(MythicBukkit plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MythicBukkit plugin) {
        loadPacks();
    }

    @Override
    public void unload() {
        packs.clear();
    }

    public Pack registerPack(File folder) {
        final PackImpl pack = new PackImpl(folder);
        packs.put(pack.getKey(), pack);
        return pack;
    }

    /**
     * The base pack is stored under the empty key. The cosmetics pack is added only when a
     * MythicCosmetics folder sits next to this plugin's data folder.
     */
    private void loadBasePacks() {
        basePack = new PackImpl(getPlugin());
        packs.put("", basePack);

        File mythicCosmeticsPacks = new File(getPlugin().getDataFolder().getParent(), "MythicCosmetics");
        if(mythicCosmeticsPacks.exists()) {
            cosmeticsPack = new PackImpl(mythicCosmeticsPacks, "MythicCosmetics");
            packs.put("MythicCosmetics", cosmeticsPack);
        }
    }

    public void loadPacks() {
        MythicLogger.log("Loading Packs...");

        // Clearing first drops packs whose folders were removed since the previous load, so only
        // folders present now are registered.
        packs.clear();

        loadBasePacks();

        final var folders = getPackFolders();
        for (File baseFolder : folders) {
            if (baseFolder.exists() && baseFolder.isDirectory()) {
                // Only direct child directories become packs; plain files are skipped and nested
                // folders are not searched.
                for (File packFolder : baseFolder.listFiles()) {
                    if (packFolder.isDirectory()) registerPack(packFolder);
                }
            }
        }
    }

    /**
     * Both spellings of the packs folder are returned even when one is missing, and loadPacks
     * skips any that do not exist. The lowercase one is created only when neither exists yet.
     */
    private Collection<File> getPackFolders() {
        final Collection<File> folders = Lists.newArrayList();
        File packsFolder1 = new File(getPlugin().getDataFolder() + System.getProperty("file.separator") + "packs");
        File packsFolder2 = new File(getPlugin().getDataFolder() + System.getProperty("file.separator") + "Packs");

        if (!packsFolder1.exists() && !packsFolder2.exists()) packsFolder1.mkdir();

        folders.add(packsFolder1);
        folders.add(packsFolder2);

        File mythicCosmeticsPacks = new File(getPlugin().getDataFolder().getParent(), "MythicCosmetics" + System.getProperty("file.separator") + "packs");
        if (mythicCosmeticsPacks.exists()) folders.add(mythicCosmeticsPacks);
        return folders;
    }

    /**
     * A null key yields the base pack, while an unknown key yields an empty Optional.
     */
    public Optional<Pack> getPack(String key) {
        if (key == null) return Optional.of(basePack);
        return Optional.ofNullable(packs.getOrDefault(key, null));
    }

    /**
     * Returns the map's live values view rather than a snapshot.
     */
    public Collection<Pack> getPacks() {
        return packs.values();
    }

    public Pack getBasePack() {
        return basePack;
    }

    public Pack getCosmeticsPack() {
        return cosmeticsPack;
    }
}
