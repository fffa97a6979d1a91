// Stand-in for Heroes' API: com.herocraftonline.heroes.Heroes, the plugin, reached through getInstance(), with its
// heroes (in memory).
package com.herocraftonline.heroes;

import com.herocraftonline.heroes.characters.CharacterManager;

import org.bukkit.plugin.java.JavaPlugin;

public class Heroes extends JavaPlugin {

    private static Heroes instance;

    private final CharacterManager characterManager = new CharacterManager();

    public Heroes() {
        instance = this;
    }

    public static Heroes getInstance() {
        return instance;
    }

    public CharacterManager getCharacterManager() {
        return characterManager;
    }
}
