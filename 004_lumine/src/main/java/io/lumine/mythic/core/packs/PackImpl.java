/*
 * Represents one content pack rooted in a folder, with metadata from the folder's packinfo.yml or
 * fixed values for the plugin's own data folder, and finds the pack's config folders and files on
 * disk. The File constructor reads packinfo.yml, or writes a default one when it is missing or
 * empty, then fills any null field with a fallback and builds the menu lore once. setDefaultData
 * must run before setupDescription, because building the lore dereferences author, url, version
 * and description. Config files are grouped per ConfigFileType in a cached map, filled on first
 * request or on an explicit reload. equals, hashCode and toString cover every field, including the
 * mutable item counter.
 */
package io.lumine.mythic.core.packs;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.ItemProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.constants.ConfigFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PackImpl implements Pack, PropertyHolder {

    /**
     * Keys read from and written to packinfo.yml under the pack scope; the File constructor reads
     * all six and writes defaults for every key except Icon.
     */
    private static final StringProp NAME = Property.String(Scope.PACK, "Name");
    private static final StringListProp DESCRIPTION = Property.StringList(Scope.PACK, "Description");
    private static final StringProp AUTHOR = Property.String(Scope.PACK, "Author");
    private static final StringProp URL = Property.String(Scope.PACK, "URL");
    private static final StringProp VERSION = Property.String(Scope.PACK, "Version");
    private static final ItemProp ICON = Property.Item(Scope.PACK, "Icon");

    private final File folder;
    private final String key;

    private String name = null;
    private List<String> description;
    private String author = null;
    private String url = null;
    private String version = null;
    private ItemStack icon = null;
    /**
     * Incremented once per addItem call; it is part of equals and hashCode, so counting an item
     * changes both results.
     */
    public Integer itemCount = 0;

    /**
     * Menu lore built once by setupDescription from author, url, version and description; the
     * setters below leave it as it was.
     */
    private List<String> fullDescription;

    /**
     * One entry per ConfigFileType after reloadConfigFiles, possibly with an empty list; an empty
     * map means the files have not been collected yet.
     */
    private final Map<ConfigFileType, List<File>> configFiles = new java.util.EnumMap<>(ConfigFileType.class);

    /**
     * Pack for the plugin's own data folder, with a fixed key and metadata set directly, so no
     * packinfo.yml is read or written and setDefaultData is not needed.
     */
    public PackImpl(MythicBukkit plugin) {
        this.folder = plugin.getDataFolder();
        this.key = "Mythic";
        this.name = "<gold>Mythic Base Pack";
        this.description = Lists.newArrayList("The Mythic Base Pack","Located in the plugin directory");
        this.author = "Example Team";
        this.version = "1.0.0";
        this.url = "https://www.packs.example";
        this.icon = new ItemStack(Material.CHEST);
        this.setupDescription();
    }

    /**
     * The key is the folder's name as it stands on disk, so two packs in differently named folders
     * always get different keys.
     */
    public PackImpl(File folder) {
        this.folder = folder;
        this.key = folder.getName();

        File packinfo = Files.resolveSafeChild(folder, "packinfo.yml");
        // Reads metadata only from a non-empty regular file; any value the file leaves null is
        // filled later by setDefaultData.
        if (packinfo.exists() && packinfo.isFile() && packinfo.length() > 0) {
            this.name = NAME.fget(packinfo);
            this.description = DESCRIPTION.fget(packinfo);
            this.author = AUTHOR.fget(packinfo);
            this.url = URL.fget(packinfo);
            this.version = VERSION.fget(packinfo);
            // If packinfo.yml exists but is not a regular file and has non-zero length, neither
            // branch runs and every field gets its fallback.
            this.icon = ICON.fget(packinfo);
        } else if (!packinfo.exists() || packinfo.length() == 0) {
            // write a default packinfo.yml; failures are ignored
            try {
                if (!packinfo.exists()) {
                    packinfo = Files.createFileOrEmptySafe(this.folder, "packinfo.yml");
                }
                // The values written here are not loaded into the fields, so the first load
                // differs from later ones: for folder dungeons, this run gives name <gold>dungeons
                // and url "", while the next run reads name dungeons, url Unknown and version
                // 1.0.0 from the file.
                NAME.fset(packinfo, key);
                DESCRIPTION.fset(packinfo, Collections.emptyList());
                AUTHOR.fset(packinfo, "Unknown");
                URL.fset(packinfo, "Unknown");
                VERSION.fset(packinfo, "1.0.0");
            } catch (Throwable e) {
            }
        }
        // Must come before setupDescription, which calls isEmpty on author, url, version and
        // description and would fail on null.
        this.setDefaultData();
        this.setupDescription();
    }

    /**
     * The name given here replaces the one from packinfo.yml or the fallback; the lore is
     * unaffected because it never contains the name.
     */
    public PackImpl(File folder, String name) {
        this(folder);
        this.name = name;
    }

    /**
     * Collects this pack's files of each config type: the type's data folder(s), its data file,
     * and files in the pack root named with the type's identifier (name.identifier.yml).
     */
    public void reloadConfigFiles() {
        // Clearing first means types no longer found on disk lose their old lists; the map is
        // rebuilt with an entry for every type.
        configFiles.clear();
        // Null when the pack folder is not a readable directory; the root-file scan below is then
        // skipped.
        File[] rootFiles = folder.listFiles();
        for (ConfigFileType type : ConfigFileType.values()) {
            List<File> files = Lists.newArrayList();
            if (type.info.dataFolder() != null) {
                // Uses both the lowercase and the as-given data folder when both exist, and never
                // creates one, since create is false.
                for (File dir : getPackFolders(type.info.dataFolder(), false)) {
                    files.addAll(Files.getAll(dir.getAbsolutePath(), Lists.newArrayList(type.info.fileExtensions())));
                }
            }
            if (type.info.dataFile() != null) {
                File file = getPackFile(type.info.dataFile());
                // Added only when it is an existing regular file, so a missing data file or a
                // directory of that name is ignored.
                if (file.isFile()) files.add(file);
            }
            if (rootFiles != null && type.info.fileIdentifiers() != null) {
                for (File file : rootFiles) {
                    // Names are matched by their second-to-last dot segment: Boss.Skills.yml
                    // lowercases and splits into boss, skills and yml, so skills is looked up;
                    // names with fewer than three segments such as skills.yml are never matched
                    // here.
                    String[] seg = file.getName().toLowerCase().split("\\.");
                    // The contains check stops a file that is also the type's data file from being
                    // listed twice.
                    if (file.isFile() && seg.length > 2 && type == ConfigFileType.fromIdentifier(seg[seg.length - 2]) && !files.contains(file)) {
                        files.add(file);
                    }
                }
            }
            configFiles.put(type, files);
        }
    }

    public Collection<File> getConfigFiles(ConfigFileType type) {
        // Loads lazily on the first request; after that the map holds every type, so later calls
        // use the cached lists until reloadConfigFiles is called again.
        if (configFiles.isEmpty()) reloadConfigFiles();
        return configFiles.getOrDefault(type, Collections.emptyList());
    }

    /**
     * Fallbacks apply only to null fields: the name gets a <gold> prefix on the folder name, while
     * url and version become empty so setupDescription leaves out their lines.
     */
    private void setDefaultData() {
        if (this.name == null) name = "<gold>"+folder.getName();
        if (this.description == null) description = Collections.emptyList();
        if (this.author == null) author = "Unknown";
        if (this.url == null) url = "";
        if (this.version == null) version = "";
        if (this.icon == null) icon = new ItemStack(Material.CHEST);
    }

    /**
     * Example: author A, url empty, version 2 and description [x] give Author A, Version 2, a
     * blank line, x, a blank line and the click prompt; with an empty description the first blank
     * line and the description are left out, while the final blank line and prompt are always
     * added.
     */
    private void setupDescription() {
        fullDescription = Lists.newArrayList();
        if (!author.isEmpty()) fullDescription.add("<yellow>Author<white>: " + author);
        if (!url.isEmpty()) fullDescription.add("<yellow>URL<white>: " + url);
        if (!version.isEmpty()) fullDescription.add("<yellow>Version<white>: " + version);
        if(!description.isEmpty()) fullDescription.add("<gray> ");
        if (!description.isEmpty()) fullDescription.addAll(description);
        fullDescription.add("<gray> ");
        fullDescription.add("<gray>Click to Open Menu");
    }

    @Override
    public String getPropertyNode() {
        return "";
    }


    @Override
    public File getPackFolder(String name, boolean create) {
        if (name.contains("\\.")) {
            throw new IllegalArgumentException("Unsupported folder name");
        }
        // prefer the lowercase folder, then the name as given
        File file = Files.resolveSafeChild(folder, name.toLowerCase());
        if (!file.exists()) {
            file = Files.resolveSafeChild(folder, name);
            if (file.exists()) {
                return file;
            }
            file = Files.resolveSafeChild(folder, name.toLowerCase());
            if (create) file.mkdirs();
        }

        return file;
    }

    @Override
    public Collection<File> getPackFolders(String name, boolean create) {
        if (name.contains("\\.")) {
            throw new IllegalArgumentException("Unsupported folder name");
        }

        ArrayList<File> files = Lists.newArrayList();
        File folder = Files.resolveSafeChild(this.folder, name.toLowerCase());
        File folderOG = Files.resolveSafeChild(this.folder, name);
        if (folder.exists() && folder.isDirectory()) {
            files.add(folder);
        } else if (create && !folderOG.exists() && !folderOG.isDirectory()) {
            folder.mkdirs();
        }

        if (!folderOG.equals(folder)) {
            if (folderOG.exists() && folderOG.isDirectory()) {
                files.add(folderOG);
            }
        }

        return files;
    }

    @Override
    public void addItem() {
        itemCount++;
    }

    @Override
    public File getPackFile(String name) {
        return Files.resolveSafeChild(folder, name);
    }

    @Override
    public File getSchematicDirectory() {
        return getPackFolder("Schematics");
    }

    @Override
    public <T> Icon<T> createMenuIcon(BiConsumer<T, Player> clickEvent) {
        return IconBuilder.<T>create()
                .itemStack(icon)
                .hideFlags(true)
                .name(name)
                .lore(fullDescription)
                .click(clickEvent)
                .build();
    }

    public File getFolder() {
        return this.folder;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getDescription() {
        return this.description;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }

    public ItemStack getIcon() {
        return this.icon;
    }

    public Integer getItemCount() {
        return this.itemCount;
    }

    public List<String> getFullDescription() {
        return this.fullDescription;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIcon(ItemStack icon) {
        this.icon = icon;
    }

    /**
     * Replaces the counter that addItem increments; a null value is allowed by equals and hashCode
     * but would make addItem fail on unboxing.
     */
    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setFullDescription(List<String> fullDescription) {
        this.fullDescription = fullDescription;
    }

    /**
     * Two packs are equal only when all ten fields match, with two nulls counting as a match; the
     * class check runs first so that a non-pack or null argument returns false before any field is
     * read.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PackImpl)) {
            return false;
        }
        final PackImpl other = (PackImpl) o;
        // Asking the other object as well keeps equals symmetric when a subclass overrides
        // canEqual to refuse plain PackImpl instances.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$itemCount = this.getItemCount();
        final Object other$itemCount = other.getItemCount();
        checkItemCount:
        {
            if (this$itemCount == null) {
                if (other$itemCount == null) {
                    break checkItemCount;
                }
            } else if (this$itemCount.equals(other$itemCount)) {
                break checkItemCount;
            }
            return false;
        }
        final Object this$folder = this.getFolder();
        final Object other$folder = other.getFolder();
        checkFolder:
        {
            if (this$folder == null) {
                if (other$folder == null) {
                    break checkFolder;
                }
            } else if (this$folder.equals(other$folder)) {
                break checkFolder;
            }
            return false;
        }
        final Object this$key = this.getKey();
        final Object other$key = other.getKey();
        checkKey:
        {
            if (this$key == null) {
                if (other$key == null) {
                    break checkKey;
                }
            } else if (this$key.equals(other$key)) {
                break checkKey;
            }
            return false;
        }
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        checkName:
        {
            if (this$name == null) {
                if (other$name == null) {
                    break checkName;
                }
            } else if (this$name.equals(other$name)) {
                break checkName;
            }
            return false;
        }
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        checkDescription:
        {
            if (this$description == null) {
                if (other$description == null) {
                    break checkDescription;
                }
            } else if (this$description.equals(other$description)) {
                break checkDescription;
            }
            return false;
        }
        final Object this$author = this.getAuthor();
        final Object other$author = other.getAuthor();
        checkAuthor:
        {
            if (this$author == null) {
                if (other$author == null) {
                    break checkAuthor;
                }
            } else if (this$author.equals(other$author)) {
                break checkAuthor;
            }
            return false;
        }
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        checkUrl:
        {
            if (this$url == null) {
                if (other$url == null) {
                    break checkUrl;
                }
            } else if (this$url.equals(other$url)) {
                break checkUrl;
            }
            return false;
        }
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        checkVersion:
        {
            if (this$version == null) {
                if (other$version == null) {
                    break checkVersion;
                }
            } else if (this$version.equals(other$version)) {
                break checkVersion;
            }
            return false;
        }
        final Object this$icon = this.getIcon();
        final Object other$icon = other.getIcon();
        checkIcon:
        {
            if (this$icon == null) {
                if (other$icon == null) {
                    break checkIcon;
                }
            } else if (this$icon.equals(other$icon)) {
                break checkIcon;
            }
            return false;
        }
        final Object this$fullDescription = this.getFullDescription();
        final Object other$fullDescription = other.getFullDescription();
        if (this$fullDescription == null) {
            if (other$fullDescription == null) {
                return true;
            }
        } else if (this$fullDescription.equals(other$fullDescription)) {
            return true;
        }
        return false;
    }

    /**
     * Subclasses that add fields to equality can override this so that comparisons with a plain
     * PackImpl fail in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PackImpl;
    }

    /**
     * Starts at 1 and, for each field in the same order as equals, multiplies by 59 and adds the
     * field's hash, or 43 for null; int overflow simply wraps. Because mutable fields are
     * included, the result changes after addItem or any setter.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $itemCount = this.getItemCount();
        result = result * PRIME + (($itemCount == null) ? 43 : $itemCount.hashCode());
        final Object $folder = this.getFolder();
        result = result * PRIME + (($folder == null) ? 43 : $folder.hashCode());
        final Object $key = this.getKey();
        result = result * PRIME + (($key == null) ? 43 : $key.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + (($name == null) ? 43 : $name.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + (($description == null) ? 43 : $description.hashCode());
        final Object $author = this.getAuthor();
        result = result * PRIME + (($author == null) ? 43 : $author.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + (($url == null) ? 43 : $url.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + (($version == null) ? 43 : $version.hashCode());
        final Object $icon = this.getIcon();
        result = result * PRIME + (($icon == null) ? 43 : $icon.hashCode());
        final Object $fullDescription = this.getFullDescription();
        result = result * PRIME + (($fullDescription == null) ? 43 : $fullDescription.hashCode());
        return result;
    }

    /**
     * Lists every field except the cached config file map, so printing a pack never touches the
     * disk.
     */
    public String toString() {
        return "PackImpl(folder=" + this.getFolder() + ", key=" + this.getKey() + ", name=" + this.getName() + ", description=" + this.getDescription() + ", author=" + this.getAuthor() + ", url=" + this.getUrl() + ", version=" + this.getVersion() + ", icon=" + this.getIcon() + ", itemCount=" + this.getItemCount() + ", fullDescription=" + this.getFullDescription() + ")";
    }
}
