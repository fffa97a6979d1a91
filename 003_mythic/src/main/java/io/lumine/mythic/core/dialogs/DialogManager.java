/*
 * Loads dialog definitions from the pack manager's dialog config files and opens them for players.
 * load() empties a shared name-to-definition map and queues loadDialogs, which runs after loading
 * is done. That method reads each top-level key of each file into a DialogDefinition through the
 * parse helpers. Buttons that name a skill get it resolved later in the skill manager's second
 * pass, so those definitions are only complete after that pass. open() shows a dialog by running a
 * one-line showDialog skill with the player as caster and target, exposing caller values as skill
 * variables.
 */
package io.lumine.mythic.core.dialogs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.IOLoader;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.constants.ConfigFileType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillTriggers;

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

import org.bukkit.entity.Player;

/**
 * Loads dialog definitions from the dialog config files and opens them for players.
 */
public class DialogManager extends ReloadableModule<MythicBukkit> {

    /**
     * Dialog definitions keyed by their config key. It is null until the first load(), then reused
     * and cleared across reloads. It is a concurrent map, so lookups from getDialog and open do
     * not need outside locking while it is rebuilt.
     */
    private ConcurrentMap<String, DialogDefinition> dialogs;

    public DialogManager(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // The map is created lazily on the first load and kept afterwards, so getDialogNames views
        // handed out earlier stay attached to the same map.
        if (this.dialogs == null) {
            this.dialogs = new ConcurrentHashMap<>();
        }
        // Clearing now means no stale definitions are served while the queued loadDialogs is
        // waiting to run.
        this.dialogs.clear();
        // Parsing is deferred until after the plugin's load phase; until then the map stays empty.
        getPlugin().getClock().queueAfterLoad(this::loadDialogs);
    }

    private void loadDialogs() {
        // Cleared again here so each run rebuilds the map purely from the current files.
        this.dialogs.clear();
        // Ensure the example dialogs file is present in the Dialogs folder.
        new IOLoader<>(MythicBukkit.inst(), "ExampleDialogs.yml", "Dialogs");
        for (PackExecutor.ConfigFile file : getPlugin().getPackManager().getConfigFiles(ConfigFileType.DIALOG)) {
            // The double cast turns the property value into a Set<String> without a compile-time
            // check. Each top-level key of the file is loaded as one dialog. If two files share a
            // key, the one loaded last replaces the earlier entry.
            for (String key : (Set<String>) (Set) Property.NodeList(getPlugin(), file.file(), "").get()) {
                this.loadDialog(file.file(), key);
            }
        }
        // Counts only the dialogs that parsed successfully, since failures are logged and skipped
        // in loadDialog.
        MythicLogger.log("Loaded {0} dialog definition(s)", this.dialogs.size());
    }

    @Override
    public void unload() {
        this.dialogs.clear();
    }

    public Optional<DialogDefinition> getDialog(String name) {
        // Returns empty for unknown names, and for every name between load() and the queued
        // reload.
        return Optional.ofNullable(this.dialogs.get(name));
    }

    public Collection<String> getDialogNames() {
        // Returns the live key-set view of the map, so it reflects later reloads and clears rather
        // than a snapshot.
        return this.dialogs.keySet();
    }

    /**
     * Opens a registered dialog for the given player.
     *
     * @param player the player the dialog is shown to
     * @param dialog the registered dialog name
     * @param values values to expose as "dialog."-prefixed skill variables
     * @return true if the dialog was found and opened
     */
    public boolean open(Player player, String dialog, Map<String, String> values) {
        // Refuses when MythicBukkit.isVolatile() is false or the name is not currently registered.
        if (!MythicBukkit.isVolatile() || !this.dialogs.containsKey(dialog)) {
            return false;
        }
        // Builds an inline skill line around the name, e.g. dialog "shop" gives "[ -
        // showDialog{dialog=shop} ]". The name is inserted as is, and the result is false if the
        // skill manager returns no skill for that line.
        Optional<Skill> skill = this.getPlugin().getSkillManager().getSkill("[ - showDialog{dialog=" + dialog + "} ]");
        if (skill.isEmpty()) {
            return false;
        }
        // The player is both caster and target, and their current location is the origin of the
        // metadata built below.
        AbstractEntity entity = BukkitAdapter.adapt(player);
        SkillCaster caster = this.getPlugin().getSkillManager().getCaster(entity);
        SkillMetadata meta = this.getPlugin().getSkillManager().getEventBus()
                .buildSkillMetadata(SkillTriggers.API, caster, entity, entity.getLocation(), true);
        // values must not be null. Each entry becomes a string variable with a "dialog." prefix,
        // e.g. {"page": "2"} sets "dialog.page" to "2". They are written before execute so the
        // skill can read them.
        values.forEach((key, value) -> meta.getVariables().putString("dialog." + key, value));
        skill.get().execute(meta);
        return true;
    }

    /**
     * Reads one dialog section. Any exception thrown while parsing it is caught and logged with
     * the key and file name. Nothing is stored for that key, so other dialogs still load, and an
     * entry with the same key from an earlier file stays in place.
     */
    private void loadDialog(File file, String key) {
        try {
            MythicConfigImpl config = new MythicConfigImpl(key, file);

            // Core dialog fields
            PlaceholderString title = config.getPlaceholderString("Title", "Dialog");
            // ExternalTitle stays null when unset, unlike Title which falls back to "Dialog".
            PlaceholderString externalTitle = config.isSet("ExternalTitle")
                    ? config.getPlaceholderString("ExternalTitle") : null;
            boolean canClose = config.getBoolean("CanClose", true);
            boolean pause = config.getBoolean("Pause", false);
            // Uppercased so that "close" and "CLOSE" are stored the same way.
            String afterAction = config.getString("AfterAction", "CLOSE").toUpperCase();
            int columns = config.getInteger("Columns", 1);

            // Parse body elements
            List<DialogDefinition.BodyElement> body = parseBody(config);

            // Parse input elements
            List<DialogDefinition.InputElement> inputs = parseInputs(config);

            // Parse buttons
            List<DialogDefinition.ButtonElement> buttons = parseButtons(config, file, key);

            // Parse exit button
            DialogDefinition.ButtonElement exitButton = parseExitButton(config, file, key);

            DialogDefinition definition = new DialogDefinition(
                    key, title, externalTitle, canClose, pause, afterAction,
                    body, inputs, buttons, exitButton, columns
            );
            // Stored only after every part has parsed. A button's named skill may still be pending
            // its second-pass lookup at this point.
            this.dialogs.put(key, definition);
        } catch (Exception e) {
            MythicLogger.error("Failed to load dialog definition ''{0}'' from {1}: {2}",
                    key, file.getName(), e.getMessage());
        }
    }

    private List<DialogDefinition.BodyElement> parseBody(MythicConfig config) {
        // A missing key, a null list and an empty list all give an immutable empty list.
        if (!config.contains("Body")) {
            return Collections.emptyList();
        }

        List<MythicConfig> bodyList = config.getConfigurationList("Body");
        if (bodyList == null || bodyList.isEmpty()) {
            return Collections.emptyList();
        }

        List<DialogDefinition.BodyElement> elements = new ArrayList<>();
        for (MythicConfig entry : bodyList) {
            // Lowercased so the "item" check below and later type checks do not depend on letter
            // case.
            String type = entry.getString("Type", "text").toLowerCase();
            // Message and Item are null when unset rather than empty placeholders.
            PlaceholderString message = entry.isSet("Message")
                    ? entry.getPlaceholderString("Message") : null;
            PlaceholderString item = entry.isSet("Item")
                    ? entry.getPlaceholderString("Item") : null;
            // Default width depends on type: "Type: Item" becomes "item" and defaults to 64, any
            // other type to 256.
            int width = entry.getInteger("Width", type.equals("item") ? 64 : 256);
            int height = entry.getInteger("Height", 64);
            boolean decoration = entry.getBoolean("Decoration", false);
            boolean showTooltip = entry.getBoolean("ShowTooltip", true);

            List<SkillCondition> conditions = parseConditions(entry);

            elements.add(new DialogDefinition.BodyElement(
                    type, message, item, width, height, decoration, showTooltip, conditions,
                    parseForEach(entry)
            ));
        }
        return elements;
    }

    private List<DialogDefinition.InputElement> parseInputs(MythicConfig config) {
        if (!config.contains("Inputs")) {
            return Collections.emptyList();
        }

        List<MythicConfig> inputList = config.getConfigurationList("Inputs");
        if (inputList == null || inputList.isEmpty()) {
            return Collections.emptyList();
        }

        List<DialogDefinition.InputElement> elements = new ArrayList<>();
        for (MythicConfig entry : inputList) {
            String type = entry.getString("Type", "text").toLowerCase();
            String key = entry.getString("Key", "input");
            // The label falls back to the key text, e.g. an input with Key "age" and no Label is
            // labelled "age".
            PlaceholderString label = entry.getPlaceholderString("Label", key);
            int width = entry.getInteger("Width", 200);
            boolean labelVisible = entry.getBoolean("LabelVisible", true);

            // TextInput fields
            int maxLength = entry.getInteger("MaxLength", 256);
            boolean multiline = entry.getBoolean("Multiline", false);
            // The isSet checks leave these null when the option is absent, so the consumer can
            // tell "unset" from an explicit value.
            Integer maxLines = entry.isSet("MaxLines") ? entry.getInteger("MaxLines", 0) : null;
            Integer height = entry.isSet("Height") ? entry.getInteger("Height", 0) : null;

            // Slider fields
            float start = (float) entry.getDouble("Start", 0.0);
            float end = (float) entry.getDouble("End", 100.0);
            PlaceholderString initial = entry.isSet("Initial")
                    ? entry.getPlaceholderString("Initial") : null;
            // Step stays null when absent; the 1.0 default is only passed to the getter once Step
            // is known to be set.
            Float step = entry.isSet("Step")
                    ? (float) entry.getDouble("Step", 1.0) : null;
            String labelFormat = entry.getString("LabelFormat", null);

            List<SkillCondition> conditions = parseConditions(entry);

            // Parse option sub-entries if Type is option
            Map<String, PlaceholderString> options = null;
            // Options are read only for type "option". For any other type the null map becomes an
            // empty map in the constructor, even if Options is present.
            if (type.equals("option") && entry.contains("Options")) {
                // LinkedHashMap keeps the options in the order read from config.
                options = new LinkedHashMap<>();
                for (String optKey : entry.getKeys("Options")) {
                    MythicConfig nestedConfig = entry.getNestedConfig("Options");
                    // Each option's label defaults to its own key, e.g. an option "red" with no
                    // value is labelled "red".
                    options.put(optKey, nestedConfig.getPlaceholderString(optKey, optKey));
                }
            }

            elements.add(new DialogDefinition.InputElement(
                    type, key, label, width, labelVisible,
                    maxLength, multiline, maxLines,
                    height, start, end, initial, step, labelFormat,
                    options, conditions
            ));
        }
        return elements;
    }

    private List<DialogDefinition.ButtonElement> parseButtons(MythicConfig config, File file, String dialogKey) {
        // Follows the same empty handling as parseBody: a missing, null or empty Buttons list
        // gives an empty list.
        if (!config.contains("Buttons")) {
            return Collections.emptyList();
        }

        List<MythicConfig> buttonList = config.getConfigurationList("Buttons");
        if (buttonList == null || buttonList.isEmpty()) {
            return Collections.emptyList();
        }

        List<DialogDefinition.ButtonElement> elements = new ArrayList<>();
        for (MythicConfig entry : buttonList) {
            elements.add(parseButtonElement(entry, file, dialogKey));
        }
        return elements;
    }

    private DialogDefinition.ButtonElement parseExitButton(MythicConfig config, File file, String dialogKey) {
        // Returns null when absent, which DialogDefinition stores unchanged.
        if (!config.contains("ExitButton")) {
            return null;
        }

        // The exit button is a single nested section parsed by the same rules as list buttons.
        MythicConfig exitConfig = config.getNestedConfig("ExitButton");
        return parseButtonElement(exitConfig, file, dialogKey);
    }

    private DialogDefinition.ButtonElement parseButtonElement(MythicConfig entry, File file, String dialogKey) {
        // Defaults: label "Button", width 150, no tooltip (null).
        PlaceholderString label = entry.getPlaceholderString("Label", "Button");
        PlaceholderString tooltip = entry.isSet("Tooltip") ? entry.getPlaceholderString("Tooltip") : null;
        int width = entry.getInteger("Width", 150);
        String skillName = entry.getString("Skill", null);
        // The Skills list is compiled right away against this file into an inline skill. The named
        // Skill is only recorded here and looked up later.
        Optional<Skill> inlineSkill = entry.isSet("Skills")
                ? this.getPlugin().getSkillManager().getSkill(file, entry.getStringList("Skills"))
                : Optional.empty();
        List<SkillCondition> conditions = parseConditions(entry);

        DialogDefinition.ButtonElement button = new DialogDefinition.ButtonElement(
                label, tooltip, width, skillName, inlineSkill, conditions, parseForEach(entry)
        );

        // The lookup is queued for the skill manager's second pass instead of being done now. The
        // lambda captures this button, so the definition already stored in the map gets its skill
        // set in place when the pass runs.
        if (skillName != null) {
            this.getPlugin().getSkillManager().queueSecondPass(() -> {
                Optional<Skill> skill = this.getPlugin().getSkillManager().getSkill(skillName);
                // A missing skill is logged with the dialog key, but the empty result is still
                // set, so the button ends with no named skill.
                if (skill.isEmpty()) {
                    MythicLogger.error("Dialog ''{0}'': could not find skill ''{1}''", dialogKey, skillName);
                }
                button.setSkill(skill);
            });
        }
        return button;
    }

    /**
     * Returns null when ForEach is absent. PageSize defaults to 0.
     */
    private DialogDefinition.ForEach parseForEach(MythicConfig config) {
        String source = config.getString("ForEach", null);
        if (source == null) {
            return null;
        }
        int pageSize = config.getInteger("PageSize", 0);
        // A source starting with "@", e.g. "@PlayersInRadius{r=10}", is parsed as a targeter. Any
        // other text becomes a placeholder value source, and the unused field stays null.
        if (source.startsWith("@")) {
            return new DialogDefinition.ForEach(this.getPlugin().getSkillManager().getTargeter(source), null, pageSize);
        }
        return new DialogDefinition.ForEach(null, PlaceholderString.of(source), pageSize);
    }

    private List<SkillCondition> parseConditions(MythicConfig config) {
        // A missing, null or empty Conditions list gives an immutable empty list. Otherwise each
        // line is handed to the skill manager to build the condition list.
        if (!config.contains("Conditions")) {
            return Collections.emptyList();
        }

        List<String> conditionLines = config.getStringList("Conditions");
        if (conditionLines == null || conditionLines.isEmpty()) {
            return Collections.emptyList();
        }

        return this.getPlugin().getSkillManager().getConditions(conditionLines);
    }
}
