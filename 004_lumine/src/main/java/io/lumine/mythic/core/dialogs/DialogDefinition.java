/*
 * Holds the parsed form of one dialog and of each of its body, input and button entries, filled in
 * by the loader and read through Lombok-generated getters. Lists and maps given as null are
 * replaced with immutable empty collections, so readers can iterate without null checks, while
 * single values such as externalTitle, exitButton or a tooltip may still be null. Every field is
 * final except ButtonElement's skill, which starts empty and is filled in later through setSkill.
 */
package io.lumine.mythic.core.dialogs;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

/**
 * Represents a parsed dialog definition from config.
 */
@Getter
public class DialogDefinition {
    /**
     * The loader passes the dialog's top-level config key here and also uses it as the registry
     * key.
     */
    private final String name;
    private final PlaceholderString title;
    /**
     * Null when the config does not set ExternalTitle.
     */
    private final PlaceholderString externalTitle;
    private final boolean canClose;
    private final boolean pause;
    /**
     * The loader upper-cases this and defaults it to CLOSE; no value is checked against a fixed
     * set here.
     */
    private final String afterAction;
    private final List<BodyElement> body;
    private final List<InputElement> inputs;
    private final List<ButtonElement> buttons;
    /**
     * Null when no ExitButton section exists, unlike the lists, which are never null.
     */
    private final ButtonElement exitButton;
    /**
     * Stored as given, with no range check; the loader defaults it to 1.
     */
    private final int columns;

    public DialogDefinition(String name, PlaceholderString title, PlaceholderString externalTitle,
                            boolean canClose, boolean pause, String afterAction,
                            List<BodyElement> body, List<InputElement> inputs,
                            List<ButtonElement> buttons, ButtonElement exitButton, int columns) {
        this.name = name;
        this.title = title;
        this.externalTitle = externalTitle;
        this.canClose = canClose;
        this.pause = pause;
        this.afterAction = afterAction;
        // Non-null lists are kept by reference, not copied, so the caller's later changes show
        // through; null becomes Collections.emptyList(), which rejects add and remove.
        this.body = body != null ? body : Collections.emptyList();
        this.inputs = inputs != null ? inputs : Collections.emptyList();
        this.buttons = buttons != null ? buttons : Collections.emptyList();
        this.exitButton = exitButton;
        this.columns = columns;
    }

    /**
     * A body element that renders as either text or an item in the dialog's body section.
     */
    @Getter
    public static class BodyElement {
        /**
         * The loader lower-cases this, so "ITEM" arrives as "item", but any other string is kept
         * unchecked.
         */
        private final String type; // "text" or "item"
        private final PlaceholderString message;
        private final String item;
        /**
         * The loader's default depends on type: 64 for "item" and 256 for anything else.
         */
        private final int width;
        private final int height;
        private final boolean decoration;
        private final boolean showTooltip;
        /**
         * Never null, because a null argument is swapped for an empty list.
         */
        private final List<SkillCondition> conditions;

        public BodyElement(String type, PlaceholderString message, String item, int width, int height,
                           boolean decoration, boolean showTooltip, List<SkillCondition> conditions) {
            this.type = type;
            this.message = message;
            this.item = item;
            this.width = width;
            this.height = height;
            this.decoration = decoration;
            this.showTooltip = showTooltip;
            this.conditions = conditions != null ? conditions : Collections.emptyList();
        }
    }

    /**
     * An input widget element in the dialog's inputs section.
     */
    @Getter
    public static class InputElement {
        private final String type;
        private final String key;
        private final PlaceholderString label;
        private final int width;
        private final boolean labelVisible;

        /**
         * Filled for every input type, since the loader reads it regardless of type.
         */
        private final int maxLength;
        private final boolean multiline;

        /**
         * start and end are primitives and always hold a value, 0 and 100 by default, even for
         * types that do not use them.
         */
        private final float start;
        private final float end;
        /**
         * Boxed, so null means the config did not set the value, which a plain 0 could not
         * express.
         */
        private final Float initial;
        private final Float step;
        private final String labelFormat;

        // Option-specific: ordered map of option ID -> option name
        private final Map<String, String> options;

        private final List<SkillCondition> conditions;

        public InputElement(String type, String key, PlaceholderString label, int width, boolean labelVisible,
                            int maxLength, boolean multiline,
                            float start, float end, Float initial, Float step, String labelFormat,
                            Map<String, String> options,
                            List<SkillCondition> conditions) {
            this.type = type;
            this.key = key;
            this.label = label;
            this.width = width;
            this.labelVisible = labelVisible;
            this.maxLength = maxLength;
            this.multiline = multiline;
            this.start = start;
            this.end = end;
            this.initial = initial;
            this.step = step;
            this.labelFormat = labelFormat;
            // Options are only parsed for "option" inputs, so every other type ends up with this
            // empty map.
            this.options = options != null ? options : Collections.emptyMap();
            this.conditions = conditions != null ? conditions : Collections.emptyList();
        }
    }

    /**
     * A button element with an optional runtime skill reference (resolved in second pass).
     */
    @Getter
    public static class ButtonElement {
        private final PlaceholderString label;
        private final PlaceholderString tooltip;
        private final int width;
        private final String skillName;
        /**
         * Empty after construction even when skillName is set, so a read before the second-pass
         * task has run sees no skill.
         */
        private Optional<Skill> skill; // resolved in second pass
        private final List<SkillCondition> conditions;

        public ButtonElement(PlaceholderString label, PlaceholderString tooltip, int width,
                             String skillName, List<SkillCondition> conditions) {
            this.label = label;
            this.tooltip = tooltip;
            this.width = width;
            this.skillName = skillName;
            this.skill = Optional.empty();
            this.conditions = conditions != null ? conditions : Collections.emptyList();
        }

        /**
         * Called from the loader's deferred task with the lookup result, which may be empty when
         * the name did not match a skill.
         */
        public void setSkill(Optional<Skill> skill) {
            this.skill = skill;
        }
    }
}
