/*
 * Loads dialog definitions from pack config files into a map keyed by each file's top-level node
 * names and serves lookups by name. load clears the map and queues loadDialogs to run after plugin
 * load, so lookups find nothing until that task has run. loadDialogs passes each top-level key to
 * loadDialog, which reads the dialog's settings and hands its sections to the parse helpers. Each
 * helper calls parseConditions for every entry. Buttons that name a skill get a task on the skill
 * manager's second-pass queue, which fills in the skill later on the button already registered. A
 * dialog that throws while parsing is logged and skipped without stopping the others.
 */
package io.lumine.mythic.core.dialogs;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.IOLoader;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.skills.SkillCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages dialog definitions loaded from pack config files.
 */
public class DialogManager extends ReloadableModule<MythicBukkit> {
    /**
     * Null until the first load call, so getDialog and getDialogNames require load to have run
     * first.
     */
    private ConcurrentMap<String, DialogDefinition> dialogs;

    public DialogManager(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // The same map instance is reused on reload, so a key set view from getDialogNames stays
        // tied to the live registry.
        if (dialogs == null) dialogs = new ConcurrentHashMap<>();
        this.dialogs.clear();

        // Defer file loading until after load
        getPlugin().getClock().queueAfterLoad(this::loadDialogs);
    }

    private void loadDialogs() {
        // Cleared again because this runs later than load, so each run starts from an empty
        // registry whatever was added in between.
        dialogs.clear();

        new IOLoader<>(MythicBukkit.inst(), "ExampleDialogs.yml", "Dialogs");

        // Each top-level node of a dialog config file is a dialog definition
        for (PackExecutor.ConfigFile configFile : this.getPlugin().getPackManager().getConfigFiles(ConfigFileType.DIALOG)) {
            // An empty path makes NodeList return the file's top-level keys, each treated as one
            // dialog name; the raw cast is unchecked.
            for (String key : (Set<String>) (Set) Property.NodeList(this.getPlugin(), configFile.file(), "").get()) {
                this.loadDialog(configFile.file(), key);
            }
        }

        // Counts distinct keys, so a name defined in two files counts once.
        MythicLogger.log("Loaded {0} dialog definition(s)", dialogs.size());
    }

    @Override
    public void unload() {
        dialogs.clear();
    }

    /**
     * Gets a dialog definition by name.
     *
     * @param name the dialog definition name
     * @return an Optional containing the definition if found
     */
    public Optional<DialogDefinition> getDialog(String name) {
        // ConcurrentHashMap rejects null keys, so name must be non-null; matching is exact and
        // case-sensitive.
        return Optional.ofNullable(dialogs.get(name));
    }

    /**
     * Returns all loaded dialog definition names.
     */
    public Collection<String> getDialogNames() {
        // Returns the map's live key view, not a copy, so it changes with later reloads and
        // removing from it removes dialogs.
        return dialogs.keySet();
    }

    /**
     * Parses a dialog definition from config and registers it.
     */
    private void loadDialog(File file, String key) {
        try {
            MythicConfigImpl config = new MythicConfigImpl(key, file);

            PlaceholderString title = config.getPlaceholderString("Title", "Dialog");
            PlaceholderString externalTitle = config.isSet("ExternalTitle")
                    ? config.getPlaceholderString("ExternalTitle") : null;
            boolean canClose = config.getBoolean("CanClose", true);
            boolean pause = config.getBoolean("Pause", false);
            // Upper-cased so "close" and "Close" both become "CLOSE".
            String afterAction = config.getString("AfterAction", "CLOSE").toUpperCase();
            int columns = config.getInteger("Columns", 1);

            // Parse body elements
            List<DialogDefinition.BodyElement> body = parseBody(config);

            // Parse inputs
            List<DialogDefinition.InputElement> inputs = parseInputs(config);

            // Parse buttons (runtime skill refs resolved in second pass)
            List<DialogDefinition.ButtonElement> buttons = parseButtons(config, file, key);

            // Parse exit button
            DialogDefinition.ButtonElement exitButton = parseExitButton(config, file, key);

            DialogDefinition definition = new DialogDefinition(
                    key, title, externalTitle, canClose, pause, afterAction,
                    body, inputs, buttons, exitButton, columns
            );
            // put replaces any dialog already stored under this key, so among files with the same
            // key the one read last wins.
            dialogs.put(key, definition);

        } catch (Exception e) {
            // Registration is the last step of the try block, so a failure at any earlier point
            // leaves no half-built dialog in the map; only the message is logged.
            MythicLogger.error("Failed to load dialog definition ''{0}'' from {1}: {2}", key, file.getName(), e.getMessage());
        }
    }

    private List<DialogDefinition.BodyElement> parseBody(MythicConfig config) {
        // Both a missing section and an empty or null list give the same immutable empty list.
        if (!config.contains("Body")) return Collections.emptyList();

        List<MythicConfig> bodyList = config.getConfigurationList("Body");
        if (bodyList == null || bodyList.isEmpty()) return Collections.emptyList();

        ArrayList<DialogDefinition.BodyElement> elements = new ArrayList<>();
        for (MythicConfig entry : bodyList) {
            String type = entry.getString("Type", "text").toLowerCase();
            PlaceholderString message = entry.isSet("Message") ? entry.getPlaceholderString("Message") : null;
            String item = entry.getString("Item", null);
            // Example: Type "Item" lower-cases to "item", so an unset Width becomes 64, while a
            // text entry gets 256.
            int width = entry.getInteger("Width", type.equals("item") ? 64 : 256);
            int height = entry.getInteger("Height", 64);
            boolean decoration = entry.getBoolean("Decoration", false);
            boolean showTooltip = entry.getBoolean("ShowTooltip", true);
            List<SkillCondition> conditions = parseConditions(entry);

            elements.add(new DialogDefinition.BodyElement(type, message, item, width, height, decoration, showTooltip, conditions));
        }
        return elements;
    }

    private List<DialogDefinition.InputElement> parseInputs(MythicConfig config) {
        if (!config.contains("Inputs")) return Collections.emptyList();

        List<MythicConfig> inputList = config.getConfigurationList("Inputs");
        if (inputList == null || inputList.isEmpty()) return Collections.emptyList();

        ArrayList<DialogDefinition.InputElement> elements = new ArrayList<>();
        for (MythicConfig entry : inputList) {
            String type = entry.getString("Type", "text").toLowerCase();
            // Inputs without a Key all get "input", and duplicates are not detected here.
            String key = entry.getString("Key", "input");
            // The label falls back to the key text, so Key "name" with no Label shows "name".
            PlaceholderString label = entry.getPlaceholderString("Label", key);
            int width = entry.getInteger("Width", 200);
            boolean labelVisible = entry.getBoolean("LabelVisible", true);
            int maxLength = entry.getInteger("MaxLength", 256);
            boolean multiline = entry.getBoolean("Multiline", false);

            float start = (float) entry.getDouble("Start", 0.0);
            float end = (float) entry.getDouble("End", 100.0);
            // isSet separates a missing value from an explicit 0: no Initial gives null, while
            // Initial 5 gives 5.0f, and the 0.0 default is never used.
            Float initial = entry.isSet("Initial") ? (float) entry.getDouble("Initial", 0.0) : null;
            Float step = entry.isSet("Step") ? (float) entry.getDouble("Step", 1.0) : null;
            String labelFormat = entry.getString("LabelFormat", null);

            List<SkillCondition> conditions = parseConditions(entry);

            // Parse options map for option inputs: { "id1": "Display Name 1", "id2": "Display Name 2" }
            Map<String, String> options = null;
            // Options are only read for type "option"; any other type passes null, which the
            // constructor turns into an empty map.
            if (type.equals("option") && entry.contains("Options")) {
                options = new LinkedHashMap<>();
                // LinkedHashMap keeps options in the order getKeys returns them.
                for (String optKey : entry.getKeys("Options")) {
                    // The value is the display name
                    MythicConfig nestedConfig = entry.getNestedConfig("Options");
                    // Falls back to the option ID when no display name is found, so an ID "red"
                    // with no value shows "red".
                    options.put(optKey, nestedConfig.getString(optKey, optKey));
                }
            }

            elements.add(new DialogDefinition.InputElement(type, key, label, width, labelVisible, maxLength, multiline,
                    start, end, initial, step, labelFormat, options, conditions));
        }
        return elements;
    }

    private List<DialogDefinition.ButtonElement> parseButtons(MythicConfig config, File file, String dialogKey) {
        if (!config.contains("Buttons")) return Collections.emptyList();

        List<MythicConfig> buttonList = config.getConfigurationList("Buttons");
        if (buttonList == null || buttonList.isEmpty()) return Collections.emptyList();

        ArrayList<DialogDefinition.ButtonElement> elements = new ArrayList<>();
        for (MythicConfig entry : buttonList) {
            // Buttons and the exit button share parseButtonElement, so they use the same defaults
            // and skill resolution.
            elements.add(parseButtonElement(entry, file, dialogKey));
        }
        return elements;
    }

    private DialogDefinition.ButtonElement parseExitButton(MythicConfig config, File file, String dialogKey) {
        // Returns null rather than a default button when ExitButton is absent.
        if (!config.contains("ExitButton")) return null;

        MythicConfig exitConfig = config.getNestedConfig("ExitButton");
        return parseButtonElement(exitConfig, file, dialogKey);
    }

    private DialogDefinition.ButtonElement parseButtonElement(MythicConfig entry, File file, String dialogKey) {
        PlaceholderString label = entry.getPlaceholderString("Label", "Button");
        PlaceholderString tooltip = entry.isSet("Tooltip") ? entry.getPlaceholderString("Tooltip") : null;
        int width = entry.getInteger("Width", 150);
        // Null when Skill is unset, which skips the second-pass lookup and leaves the button's
        // skill empty.
        String skillName = entry.getString("Skill", null);
        List<SkillCondition> conditions = parseConditions(entry);

        DialogDefinition.ButtonElement button = new DialogDefinition.ButtonElement(label, tooltip, width, skillName, conditions);

        // Resolve skill in second pass
        if (skillName != null) {
            // The lookup is deferred to the skill manager's second-pass queue; the lambda holds
            // this button object, so the result reaches the definition already placed in the map.
            getPlugin().getSkillManager().queueSecondPass(() -> {
                Optional<Skill> skill = getPlugin().getSkillManager().getSkill(skillName);
                // A missing skill is logged, but the empty Optional is still stored, so the button
                // keeps loading without an action.
                if (skill.isEmpty()) {
                    MythicLogger.error("Dialog ''{0}'': could not find skill ''{1}''", dialogKey, skillName);
                }
                button.setSkill(skill);
            });
        }

        return button;
    }

    /**
     * Turns each line of the Conditions string list into a condition through the skill manager,
     * and returns an immutable empty list when the section is missing or empty.
     */
    private List<SkillCondition> parseConditions(MythicConfig config) {
        if (!config.contains("Conditions")) return Collections.emptyList();
        List<String> conditionLines = config.getStringList("Conditions");
        if (conditionLines == null || conditionLines.isEmpty()) return Collections.emptyList();
        return getPlugin().getSkillManager().getConditions(conditionLines);
    }
}
