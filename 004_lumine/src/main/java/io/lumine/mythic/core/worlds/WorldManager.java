package io.lumine.mythic.core.worlds;

import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.serialization.WrappedJsonFile;
import io.lumine.mythic.core.SerializingComponent;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WorldManager extends SerializingComponent {
	protected Map<String, WrappedJsonFile<WorldData>> worldData;
	// Worlds whose stored file could not be read; their file is kept as it is. Set by load, which
	// the superclass constructor runs, so it has no initializer of its own.
	private Set<String> unreadWorlds;

	public WorldManager(MythicBukkit core) {
		super(core);
	}

	@Override
	public void load(MythicBukkit plugin) {
		// Each load starts from an empty map, so worlds from an earlier load are dropped rather
		// than merged.
		worldData = new ConcurrentHashMap<>();
		unreadWorlds = ConcurrentHashMap.newKeySet();
		for (File file : this.getModuleFiles("worlds")) {
			if (file.getName().endsWith(".json")) {
				try {
					// Only the part before the first dot is kept, so "my.world.json" is stored
					// under "my".
					String worldName = file.getName().split("\\.")[0];
					WrappedJsonFile<WorldData> loaded = this.<WorldData>loadFile(file, WorldData.class);
					if (loaded != null)
						worldData.put(worldName, loaded);
				} catch (Exception ex) {
					// A failing file is logged and skipped, and never saved over, and loading of
					// the remaining files continues.
					ex.printStackTrace();
					unreadWorlds.add(file.getName().split("\\.")[0]);
				}
			}
		}
	}

	@Override
	public void unload() {
		worldData.forEach((worldName, file) -> {
			if (file == null || unreadWorlds.contains(worldName)) return;
			// Variables are unloaded before the save, so the file is written after that step.
			file.get().getVariables().unload();
			file.save();
		});
	}

	/**
	 * Creates an entry for a world with no file yet, backed by worlds/<name>.json. computeIfAbsent
	 * runs this at most once per name.
	 */
	public WorldData getWorldData(AbstractWorld world) {
		return worldData.computeIfAbsent(world.getName(),
                name -> new WrappedJsonFile<>(this, new File(getBasedir(), "worlds/" + name + ".json"),
                        new WorldData(world))).get();
	}
	
	public void saveAll() {
		worldData.forEach((worldName, file) -> {
			if (file == null || file.get() == null || unreadWorlds.contains(worldName)) return;
			// Variables are cleaned before each save.
			file.get().getVariables().clean();
			file.save();
		});
	}

}
