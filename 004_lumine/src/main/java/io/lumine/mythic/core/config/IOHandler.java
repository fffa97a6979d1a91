package io.lumine.mythic.core.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Finds the YAML files of a content folder and opens them.
 */
public class IOHandler {

    private IOHandler() {
    }

    /**
     * Every .yml file under the folder, sub-folders included, in name order.
     */
    public static List<File> getAllFiles(String path) {
        final List<File> files = new ArrayList<>();
        // A null path gives an empty list, not an exception.
        if (path == null) {
            return files;
        }
        collect(new File(path), files);
        return files;
    }

    private static void collect(File folder, List<File> files) {
        final File[] children = folder.listFiles();
        // listFiles gives null for a missing path, a plain file or an unreadable folder. Each of
        // these counts as holding no files.
        if (children == null) {
            return;
        }
        // Sorted by name within each folder, so the load order does not depend on the file system.
        // The order is case-sensitive, so "B.yml" comes before "a.yml". Sub-folders are walked
        // where their names fall among the files.
        Arrays.sort(children, Comparator.comparing(File::getName));
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(".yml")) {
                files.add(child);
            }
        }
    }

    /**
     * One loader for each file; the folder name is kept for the callers' messages.
     */
    public static <T extends JavaPlugin> List<IOLoader<T>> getSaveLoad(T plugin, List<File> files, String folder) {
        final List<IOLoader<T>> loaders = new ArrayList<>();
        for (File file : files) {
            loaders.add(new IOLoader<>(plugin, file));
        }
        return loaders;
    }
}
