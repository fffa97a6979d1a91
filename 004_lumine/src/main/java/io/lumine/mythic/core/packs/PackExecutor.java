package io.lumine.mythic.core.packs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.packs.PackManager;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class PackExecutor extends ReloadableModule<MythicBukkit> implements PackManager {
	@Getter
	private Pack basePack;
	@Getter
	private Pack internalsPack;

	private final Map<String, Pack> packs;
	private final Map<ConfigFileType, Map<String, ConfigFile>> configTypeNameMapping;

	public PackExecutor(MythicBukkit instance) {
		super(instance, false);

		this.packs = Maps.newConcurrentMap();
		this.configTypeNameMapping = new ConcurrentHashMap<>();
	}

	@Override
	public void load(MythicBukkit plugin) {
		this.loadPacks();
	}

	@Override
	public void unload() {
		// Only the pack map is cleared here. loadPacks clears configTypeNameMapping as well.
		this.packs.clear();
	}

	/**
	 * Registers a pack from the folder. This should only be used for packs inside
	 * of the <strong>packs</strong> folder.
	 * 
	 * @param folder the folder
	 */
	public Pack registerPack(File folder) {
		final PackImpl pack = new PackImpl(folder);
		this.packs.put(pack.getKey(), pack);
		return pack;
	}

	/**
	 * Loads the base pack and base pack stuff. This creates the necessary folders
	 * and files for mythicmobs to work.
	 */
	private void loadBasePacks() {
		// Register base packs
		final PackImpl basePack = new PackImpl(getPlugin());
		this.basePack = basePack;
		// The base pack is stored under the empty key, so getPack("") finds it through the map,
		// while getPack(null) returns it directly.
		this.packs.put("", this.basePack);

		final File packsFolder = new File(getPlugin().getDataFolder(), "packs");
		if (!packsFolder.exists()) {
			// The packs folder has to exist before the .internal pack folder inside it is used.
			packsFolder.mkdir();
		}
		final File mythicInternalPack = new File(packsFolder, ".internal");
		this.internalsPack = new PackImpl(mythicInternalPack, "Internal");
		// loadPacks skips folders named .internal, so this entry is not replaced by an ordinary
		// pack for the same folder.
		this.packs.put(".internal", internalsPack);

		// Missing folders/files

		for (ConfigFileType type : ConfigFileType.values()) {
			if (type.info.createFolderInBasePack() && type.info.dataFolder() != null) {
				File folder = this.basePack.getPackFolder(type.info.dataFolder());

				if (!folder.exists()) {
					MythicLogger.log(type.info.dataFolder() + " folder not found in base pack! Creating...");
					boolean result = folder.mkdir();
					if (!result) {
						MythicLogger.log(type.info.dataFolder() + " folder could not be created!");
					}
				}
			}

			if (type.info.createFileInBasePack() && type.info.dataFile() != null) {
				File file = this.basePack.getPackFile(type.info.dataFile());

				if (!file.exists()) {
					MythicLogger.log(type.info.dataFile() + " file not found in base pack! Creating...");

					/**
					 * Either copy resources or create a new file
					 */
					if (type.info.fetchFileInBasePackFromResources()) {
						// Copies the bundled resource at the same path into the data folder and
						// does not replace an existing file.
						getPlugin().saveResource(type.info.dataFile(), false);
					} else {
						try {
							file.createNewFile();
						} catch (Throwable e) {
							MythicLogger.error(type.info.dataFile() + "folder could not be created!");
						}
					}
				}
			}
		}

		// Finally, load basePack config files
		basePack.reloadConfigFiles();
	}

	/**
	 * Discovers packs and registers them.
	 */
	public void loadPacks() {

		// Important container information
		// <Configtype>/
		// └─ <CustomFileName>.(<Identifier>.)?yml <------- you are here
		//                ^               ^
		// (optional)-----^       (isn't required)

		MythicLogger.log("Loading Packs...");
		// Both maps are emptied so packs removed from disk disappear. The base and internal packs
		// must therefore be registered again below.
		this.packs.clear();
		this.configTypeNameMapping.clear();

		// Find base/internal packs
		this.loadBasePacks();

		// find other packs
		for (File baseFolder : this.getPackFolders()) {
			if (!baseFolder.exists() || !baseFolder.isDirectory()) {
				continue;
			}
			for (final File packFolder : baseFolder.listFiles()) {
				if (packFolder.isDirectory() && !packFolder.getName().equals(".internal")) {
					// put replaces any pack already stored under the same key.
					registerPack(packFolder);
				}
			}
		}

		// Runs only after every pack is registered, so files from all packs are included. When two
		// packs give the same normalized name, the later put wins.
		for (ConfigFileType type : ConfigFileType.values()) {
			if (!type.info.mapFileNames()) {
				continue;
			}
			final Collection<ConfigFile> files = this.getConfigFiles(type);
			for (ConfigFile configfile : files) {
				final String name = getConfigFileName(type, configfile.file.getName());
				this.configTypeNameMapping.computeIfAbsent(type, k -> new ConcurrentHashMap<>())
						.put(name, configfile);
			}
		}
	}

	/**
	 * This helps us determine the "real" name of the config file.
	 *
	 * @param type file type
	 * @param name name of the config file
	 * @return the "real" name of the config file
	 */
	@NotNull
	private static String getConfigFileName(ConfigFileType type, String name) {
		// Examples with lower-casing: "Boss.yml" gives "boss". "boss.<id>.yml" gives "boss" when
		// <id> identifies this type. "my.boss.yml" gives "my.boss". A name made only of dots
		// splits into zero segments and is returned whole.
		final String[] nameSegments = (name = name.toLowerCase(Locale.ROOT)).split("\\.");

		switch (nameSegments.length) {
			case 0:
				return name;
			// With one or two segments the identifier is never checked, so "x.yml" always gives
			// "x".
			case 1, 2:
				return nameSegments[0];
		}

		// The last segment is treated as the extension and always dropped. The segment before it
		// is the candidate type identifier.
		final String maybeIdentifier = nameSegments[nameSegments.length - 2];
		final ConfigFileType maybeType = ConfigFileType.fromIdentifier(maybeIdentifier);

		if (maybeType == null
				|| !ConfigFileType.fromIdentifier(maybeIdentifier).equals(type)) {
			return String.join(".", Arrays
					.copyOfRange(nameSegments, 0, nameSegments.length - 1));
		}

		return String.join(".", Arrays
				.copyOfRange(nameSegments, 0, nameSegments.length - 2));
	}

	/**
	 * Gets a collection of the potential pack folders.
	 * Creates the "packs" folder if none of them exist.
	 * 
	 * @return a collection of the potential pack folders to be checked
	 */
	private Collection<File> getPackFolders() {
		final Collection<File> folders = Lists.newArrayList();

		File packsFolder1 = new File(getPlugin().getDataFolder() + System.getProperty("file.separator") + "packs");
		File packsFolder2 = new File(getPlugin().getDataFolder() + System.getProperty("file.separator") + "Packs");

		// If neither exist by this point, we need to create the "packs" folder.
		if (!packsFolder1.exists() && !packsFolder2.exists()) {
			// Only lowercase "packs" is ever created. "Packs" is scanned only if it already
			// exists.
			packsFolder1.mkdir();
		}

		folders.add(packsFolder1);
		folders.add(packsFolder2);

		return folders;
	}

	/**
	 * <p>
	 * Fetches the Pack with the given key. If the given key is {@code null}/empty,
	 * the base pack is always fetched.
	 * </p>
	 * <p>
	 * packs/
	 * └─ star.packtesting <---- this is the key
	 * 
	 * @param key the specific key identifying the pack
	 * @return an optional containing the pack if found, otherwise an empty optional
	 */
	public Optional<Pack> getPack(String key) {
		// Only null maps to the base pack here. The concurrent map rejects null keys, so null must
		// not reach the lookup below.
		if (key == null) {
			// base pack
			return Optional.of(this.basePack);
		}
		return Optional.ofNullable(this.packs.getOrDefault(key, null));
	}

	/**
	 * Gets all packs.
	 * 
	 * @return a collection of the packs
	 */
	public Collection<Pack> getPacks() {
		return this.packs.values();
	}

	/**
	 * Gets the {@link ConfigFile} objects for the specified {@link ConfigFileType
	 * file type}.
	 * 
	 * @param type the type
	 * @return a collection of these ConfigFile objects, which include the file
	 *         instance and their parent pack
	 */
	public Collection<ConfigFile> getConfigFiles(ConfigFileType type) {
		// A new list is built on each call from the current packs. Each file is paired with the
		// pack that owns it.
		final Collection<ConfigFile> files = Lists.newArrayList();
		for (Pack pack : this.packs.values()) {
			for (File file : pack.getConfigFiles(type)) {
				files.add(new ConfigFile(file, pack));
			}
		}
		return files;
	}

	/**
	 * Gets the list of files from all loaded packs for the specified type of config
	 * file.
	 * 
	 * @param type the type
	 * @return a collection of files
	 */
	public Collection<File> getFiles(ConfigFileType type) {
		return this.getConfigFiles(type).stream()
				.map(k -> k.file)
				.toList();
	}

	/**
	 * Represents a config file with its parent pack.
	 * 
	 * @param file the file
	 * @param pack the parent
	 */
	public record ConfigFile(File file, Pack pack) {
	}

	/**
	 * Gets the configFile object by type and name
	 *
	 * @param type (i.e. mob)
	 * @param name the file name
	 * @return the matching config file, or null if none is mapped
	 */
	public ConfigFile getConfigFile(ConfigFileType type, String name) {
		final Map<String, ConfigFile> maybeTypeMap = this.configTypeNameMapping.get(type);
		if (maybeTypeMap == null) {
			return null;
		}

		// Applies the same normalization as loadPacks, so callers may pass a raw file name in any
		// case.
		String processedName = getConfigFileName(type, name);

		return maybeTypeMap.get(processedName);
	}

}
