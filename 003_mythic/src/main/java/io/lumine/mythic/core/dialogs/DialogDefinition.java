/*
 * Holds the parsed, immutable form of one configured dialog: its titles, close and pause flags,
 * after-action, column count, and ordered lists of body, input and button elements plus an
 * optional exit button. DialogManager builds these objects while loading config and stores them by
 * name. Lombok generates a getter for every field of the outer and nested classes. The
 * constructors replace null lists and maps with empty ones, so readers can iterate without null
 * checks. The only state that changes after construction is a button's resolved skill, which is
 * filled in by a later lookup.
 */
package io.lumine.mythic.core.dialogs;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillTargeter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * In-memory representation of a configured dialog.
 */
@Getter
public class DialogDefinition {

    /**
     * Dialog name, equal to the top-level config key it was read from.
     */
    private final String name;
    private final PlaceholderString title;
    /**
     * Null when the config has no ExternalTitle; title is never null from the loader because it
     * defaults to "Dialog".
     */
    private final PlaceholderString externalTitle;
    private final boolean canClose;
    private final boolean pause;
    /**
     * Stored uppercased by the loader, defaulting to "CLOSE".
     */
    private final String afterAction;
    private final List<BodyElement> body;
    private final List<InputElement> inputs;
    private final List<ButtonElement> buttons;
    /**
     * May be null when no exit button is configured; unlike the lists it gets no empty default.
     */
    private final ButtonElement exitButton;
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
        // A null list becomes an immutable empty list; a non-null list is stored as given, so
        // later changes to the caller's list are visible here.
        this.body = body != null ? body : Collections.emptyList();
        this.inputs = inputs != null ? inputs : Collections.emptyList();
        this.buttons = buttons != null ? buttons : Collections.emptyList();
        this.exitButton = exitButton;
        this.columns = columns;
    }

    /**
     * One display element of the dialog body. Its type is a lowercased string, "text" by default,
     * and which of message and item matter depends on it.
     */
    @Getter
    public static class BodyElement {
        private final String type;
        private final PlaceholderString message;
        private final PlaceholderString item;
        /**
         * The loader defaults width to 64 for type "item" and 256 otherwise, and height to 64.
         */
        private final int width;
        private final int height;
        private final boolean decoration;
        private final boolean showTooltip;
        /**
         * Conditions attached to the element; an empty list when none are configured.
         */
        private final List<SkillCondition> conditions;
        /**
         * Null unless the element is set to repeat over a targeter or a value source.
         */
        private final ForEach forEach;

        public BodyElement(String type, PlaceholderString message, PlaceholderString item,
                           int width, int height, boolean decoration, boolean showTooltip,
                           List<SkillCondition> conditions, ForEach forEach) {
            this.type = type;
            this.message = message;
            this.item = item;
            this.width = width;
            this.height = height;
            this.decoration = decoration;
            this.showTooltip = showTooltip;
            this.conditions = conditions != null ? conditions : Collections.emptyList();
            this.forEach = forEach;
        }
    }

    /**
     * One input control of the dialog. It carries the fields of every input kind, text, slider and
     * option, and the lowercased type decides which of them apply.
     */
    @Getter
    public static class InputElement {
        private final String type;
        /**
         * Name the input is stored under; the loader defaults it to "input" and uses it as the
         * label when no Label is given.
         */
        private final String key;
        private final PlaceholderString label;
        private final int width;
        private final boolean labelVisible;
        private final int maxLength;
        private final boolean multiline;
        /**
         * The boxed maxLines, height and step stay null when the setting is absent, so "not set"
         * can be told apart from a configured zero.
         */
        private final Integer maxLines;
        private final Integer height;
        /**
         * Slider range read from doubles and narrowed to float; the defaults are 0 to 100.
         */
        private final float start;
        private final float end;
        private final PlaceholderString initial;
        private final Float step;
        private final String labelFormat;
        /**
         * Option key to display label, in config order, for "option" inputs. It is an immutable
         * empty map for every other type, because the loader passes null for them.
         */
        private final Map<String, PlaceholderString> options;
        private final List<SkillCondition> conditions;

        public InputElement(String type, String key, PlaceholderString label, int width,
                            boolean labelVisible, int maxLength, boolean multiline,
                            Integer maxLines, Integer height, float start, float end,
                            PlaceholderString initial, Float step, String labelFormat,
                            Map<String, PlaceholderString> options,
                            List<SkillCondition> conditions) {
            this.type = type;
            this.key = key;
            this.label = label;
            this.width = width;
            this.labelVisible = labelVisible;
            this.maxLength = maxLength;
            this.multiline = multiline;
            this.maxLines = maxLines;
            this.height = height;
            this.start = start;
            this.end = end;
            this.initial = initial;
            this.step = step;
            this.labelFormat = labelFormat;
            this.options = options != null ? options : Collections.emptyMap();
            this.conditions = conditions != null ? conditions : Collections.emptyList();
        }
    }

    /**
     * A clickable button that can run a skill found later by name, an inline skill compiled from
     * config, or both.
     */
    @Getter
    public static class ButtonElement {
        private final PlaceholderString label;
        private final PlaceholderString tooltip;
        private final int width;
        /**
         * Skill name to look up in the second pass; null when the button names no skill.
         */
        private final String skillName;
        /**
         * The only mutable field: it starts as Optional.empty() and is replaced by the loader's
         * deferred lookup, which also sets an empty Optional if the name was not found.
         */
        @Setter
        private Optional<Skill> skill;
        /**
         * Skill compiled straight from the button's own Skills list; empty when none are given.
         */
        private final Optional<Skill> inlineSkill;
        private final List<SkillCondition> conditions;
        private final ForEach forEach;

        public ButtonElement(PlaceholderString label, PlaceholderString tooltip, int width,
                             String skillName, Optional<Skill> inlineSkill,
                             List<SkillCondition> conditions, ForEach forEach) {
            this.label = label;
            this.tooltip = tooltip;
            this.width = width;
            this.skillName = skillName;
            // Starts empty even when skillName is set; a caller reading it before the second pass
            // has run sees no skill.
            this.skill = Optional.empty();
            this.inlineSkill = inlineSkill;
            this.conditions = conditions != null ? conditions : Collections.emptyList();
            this.forEach = forEach;
        }
    }

    /**
     * Repetition source for a body element or button. DialogManager.parseForEach sets exactly one
     * of targeter (for sources starting with "@") or values (any other text), leaving the other
     * null. pageSize defaults to 0 there.
     */
    public record ForEach(SkillTargeter targeter, PlaceholderString values, int pageSize) {
    }
}
