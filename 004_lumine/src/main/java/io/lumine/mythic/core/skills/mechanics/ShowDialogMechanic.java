/*
 * Builds a Paper dialog from a named definition and shows it to a player target, or to the caster
 * when cast without a target. Body, input and button elements are first filtered by their
 * conditions against the casting metadata, then turned into Paper objects. Each button that has a
 * skill gets a click callback, which copies the metadata, stores the button index and the
 * submitted input values as "dialog." variables, and runs the skill. The player's UUID is passed
 * to DialogTracker.markOpen when the dialog is shown and to markClosed after a button's skill
 * runs.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.dialogs.DialogDefinition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.ItemDialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.MultiActionType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
	name = "showDialog",
	aliases = { "openDialog", "dialog" },
	premium = true,
	description = "Shows a Paper dialog to the target player"
)
public class ShowDialogMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

	// Resolved on each cast against the metadata and target, so placeholders can pick a different
	// dialog per target. Config keys are dialog, d or name, with "default" as the fallback.
	private final PlaceholderString dialogName;

	public ShowDialogMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Declared sync-only because the mechanic creates and shows Paper dialog objects for a
		// Bukkit player.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		// Works together with getTargetsCreatives and getTargetsSpectators, so players in creative
		// or spectator mode are not skipped as targets.
		this.target_creative = true;
		this.dialogName = mlc.getPlaceholderString(new String[] { "dialog", "d", "name" }, "default");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// Without a target the caster is used. A non-player caster ends in INVALID_TARGET inside
		// showDialogFor.
		return showDialogFor(data, data.getCaster().getEntity());
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return showDialogFor(data, target);
	}

	@Override
	public boolean getTargetsSpectators() {
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}

	private SkillResult showDialogFor(SkillMetadata data, AbstractEntity target) {
		// The checks run in order: premium, then Paper, then player target. The first two log a
		// config error, while a non-player target is rejected without logging.
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, config, "showDialog mechanic requires Mythic Premium");
			return SkillResult.INVALID_CONFIG;
		}

		if (!ServerVersion.isPaper()) {
			MythicLogger.errorMechanicConfig(this, config, "showDialog mechanic requires Paper 1.21.6+");
			return SkillResult.INVALID_VERSION;
		}

		if (!target.isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		// Get dialog definition
		String name = this.dialogName.get(data, target);
		Optional<DialogDefinition> maybeDef = MythicBukkit.inst().getDialogManager().getDialog(name);
		if (maybeDef.isEmpty()) {
			MythicLogger.errorMechanicConfig(this, config, "Could not find dialog definition '" + name + "'");
			return SkillResult.INVALID_CONFIG;
		}

		DialogDefinition def = maybeDef.get();
		// This cast is only reached after isPlayer passed.
		Player player = (Player) target.getBukkitEntity();

		// Filter elements by conditions
		List<DialogDefinition.BodyElement> visibleBody = filterByConditions(def.getBody(), data);
		// Conditions are evaluated against the original metadata, not per element target.
		List<DialogDefinition.InputElement> visibleInputs = filterByConditions(def.getInputs(), data);
		List<DialogDefinition.ButtonElement> visibleButtons = filterByConditions(def.getButtons(), data);

		// buildDialogType reads buttons.get(0) when there is no exit button, so this check
		// guarantees that list is never empty.
		if (visibleButtons.isEmpty()) {
			MythicLogger.errorMechanicConfig(this, config, "Dialog '" + name + "' has no visible buttons after condition filtering");
			return SkillResult.INVALID_CONFIG;
		}

		// Build body components
		ArrayList<DialogBody> bodyElements = new ArrayList<DialogBody>();
		for (DialogDefinition.BodyElement bodyEl : visibleBody) {
			bodyElements.add(buildBody(bodyEl, data, target));
		}

		// Build input components
		ArrayList<DialogInput> inputElements = new ArrayList<DialogInput>();
		for (DialogDefinition.InputElement inputEl : visibleInputs) {
			inputElements.add(buildInput(inputEl, data, target));
		}

		// Build input metadata for button callbacks
		ArrayList<InputKeyInfo> inputKeys = new ArrayList<InputKeyInfo>();
		// Keys come from the same filtered list, so callbacks only read inputs the player was
		// actually shown.
		for (DialogDefinition.InputElement inputEl : visibleInputs) {
			inputKeys.add(new InputKeyInfo(inputEl.getKey(), inputEl.getType()));
		}

		// Build button components
		ArrayList<ActionButton> actionButtons = new ArrayList<ActionButton>();
		for (int i = 0; i < visibleButtons.size(); i++) {
			// The index is the position among visible buttons. If the definition's first button is
			// hidden, its second button gets index 0.
			actionButtons.add(buildButton(visibleButtons.get(i), i, data, target, inputKeys));
		}

		// Build exit button
		ActionButton exitButton = null;
		if (def.getExitButton() != null && passesConditions(def.getExitButton().getConditions(), data)) {
			// The exit button gets index -1, so its callback stores "-1" as dialog.button.
			exitButton = buildButton(def.getExitButton(), -1, data, target, inputKeys);
		}

		// Parse after-action
		DialogBase.DialogAfterAction afterAction;
		// Matching is case-sensitive. Any other string, such as "none" in lowercase, falls through
		// to CLOSE.
		switch (def.getAfterAction()) {
			case "NONE":
				afterAction = DialogBase.DialogAfterAction.NONE;
				break;
			case "WAIT_FOR_RESPONSE":
				afterAction = DialogBase.DialogAfterAction.WAIT_FOR_RESPONSE;
				break;
			case "CLOSE":
			default:
				afterAction = DialogBase.DialogAfterAction.CLOSE;
				break;
		}

		// Build DialogBase
		Component titleComponent = deserialize(def.getTitle().get(data, target));
		DialogBase.Builder baseBuilder = DialogBase.builder(titleComponent)
			.canCloseWithEscape(def.isCanClose())
			.pause(def.isPause())
			.afterAction(afterAction)
			.body(bodyElements)
			.inputs(inputElements);

		if (def.getExternalTitle() != null) {
			baseBuilder.externalTitle(deserialize(def.getExternalTitle().get(data, target)));
		}

		DialogBase base = baseBuilder.build();

		// Build DialogType (notice, confirmation, or multi-action)
		DialogType dialogType = buildDialogType(actionButtons, exitButton, def.getColumns());

		// Create the dialog
		Dialog dialog = Dialog.create(factory -> factory.empty()
			.base(base)
			.type(dialogType));

		// Show the dialog
		player.showDialog(dialog);

		// Mark dialog as open
		DialogTracker.markOpen(player.getUniqueId());

		// Success only means the dialog was sent. Button skills run later, from their click
		// callbacks.
		return SkillResult.SUCCESS;
	}

	// An "item" element becomes an item body with width and height capped at 256. Anything else
	// becomes a plain message capped at width 1024.
	private DialogBody buildBody(DialogDefinition.BodyElement el, SkillMetadata data, AbstractEntity target) {
		if ("item".equals(el.getType())) {
			// matchMaterial returns null for unknown names, so both a missing name and an unknown
			// one end up as STONE.
			Material material = Material.matchMaterial(el.getItem() != null ? el.getItem() : "STONE");
			ItemStack itemStack = new ItemStack(material != null ? material : Material.STONE);
			ItemDialogBody.Builder itemBuilder = DialogBody.item(itemStack)
				.width(Math.min(el.getWidth(), 256))
				.height(Math.min(el.getHeight(), 256))
				.showDecorations(el.isDecoration())
				.showTooltip(el.isShowTooltip());
			return itemBuilder.build();
		}

		// Default: plain message body
		String text = el.getMessage() != null ? el.getMessage().get(data, target) : "";
		Component component = deserialize(text);
		// The width is only capped from above, so a configured 2000 is sent as 1024.
		return DialogBody.plainMessage(component, Math.min(el.getWidth(), 1024));
	}

	// The type string selects bool, range or option. Any other type, including "text", produces a
	// text input, and labels are parsed as MiniMessage.
	private DialogInput buildInput(DialogDefinition.InputElement el, SkillMetadata data, AbstractEntity target) {
		Component labelComponent = deserialize(el.getLabel().get(data, target));

		switch (el.getType()) {
			case "bool": {
				return DialogInput.bool(el.getKey(), labelComponent).build();
			}
			case "range": {
				NumberRangeDialogInput.Builder builder = DialogInput.numberRange(
					el.getKey(), labelComponent, el.getStart(), el.getEnd()
				).width(Math.min(el.getWidth(), 1024));

				// Optional range settings are applied only when defined, leaving the builder's
				// defaults otherwise.
				if (el.getInitial() != null) builder.initial(el.getInitial());
				if (el.getStep() != null) builder.step(el.getStep());
				if (el.getLabelFormat() != null) builder.labelFormat(el.getLabelFormat());

				return builder.build();
			}
			case "option": {
				ArrayList<SingleOptionDialogInput.OptionEntry> entries = new ArrayList<SingleOptionDialogInput.OptionEntry>();
				// Only the first entry is marked as initially selected. Which entry comes first
				// follows the map's iteration order.
				boolean first = true;
				for (Map.Entry<String, String> opt : el.getOptions().entrySet()) {
					// Option labels are wrapped as plain text and are not parsed as MiniMessage,
					// unlike the input label.
					entries.add(SingleOptionDialogInput.OptionEntry.create(opt.getKey(), Component.text(opt.getValue()), first));
					first = false;
				}
				return DialogInput.singleOption(el.getKey(), labelComponent, entries)
					.width(Math.min(el.getWidth(), 1024))
					.labelVisible(el.isLabelVisible())
					.build();
			}
			case "text":
			default: {
				return DialogInput.text(el.getKey(), labelComponent)
					.width(Math.min(el.getWidth(), 1024))
					.labelVisible(el.isLabelVisible())
					.maxLength(el.getMaxLength())
					.build();
			}
		}
	}

	// Buttons without a skill get no action. For buttons with a skill, the metadata is cloned once
	// when the dialog is built and again on each click, so every click starts from the build-time
	// state rather than from a previous click's variables.
	private ActionButton buildButton(DialogDefinition.ButtonElement el, int index, SkillMetadata data, AbstractEntity target, List<InputKeyInfo> inputKeys) {
		Component labelComponent = deserialize(el.getLabel().get(data, target));
		ActionButton.Builder builder = ActionButton.builder(labelComponent)
			.width(Math.min(el.getWidth(), 1024));

		if (el.getTooltip() != null) {
			builder.tooltip(deserialize(el.getTooltip().get(data, target)));
		}

		if (el.getSkill().isPresent()) {
			Skill skill = el.getSkill().get();
			SkillMetadata clonedData = data.deepClone();

			int buttonIndex = index;

			// With uses(-1) the callback accepts unlimited clicks. It expires ten minutes after
			// the dialog is built.
			builder.action(DialogAction.customClick((response, audience) -> {
				// Clicks from audiences that are not players are ignored.
				if (audience instanceof Player p) {
					AbstractPlayer entity = BukkitAdapter.adapt(p);

					// Copy the metadata for this execution
					SkillMetadata meta = clonedData.deepClone();
                    // The clicking player becomes the skill's entity target, whatever the original
                    // target was.
                    meta.setEntityTarget(entity);

                    // Set button index
                    meta.getVariables().putString("dialog.button", String.valueOf(buttonIndex));

					// Read all named input values from the response
					for (InputKeyInfo keyInfo : inputKeys) {
						// Each value is stored as "dialog.<key>". A range input with key amount
						// set to 5 stores "dialog.amount" = "5.0", and null values leave the
						// variable unset.
						String value = readResponseValue(response, keyInfo);
						if (value != null) {
							meta.getVariables().putString("dialog." + keyInfo.key, value);
						}
					}

                    // Run the skill
					skill.execute(meta);

					// Mark dialog as closed
					DialogTracker.markClosed(p.getUniqueId());
				}
			}, ClickCallback.Options.builder().uses(-1).lifetime(Duration.ofMinutes(10)).build()));
		}

		return builder.build();
	}

	// With no exit button, one button becomes a notice and two become a confirmation. Three
	// buttons, or any count together with an exit button, become a multi-action dialog using the
	// configured columns.
	private DialogType buildDialogType(List<ActionButton> buttons, ActionButton exitButton, int columns) {
		if (exitButton == null && buttons.size() <= 2) {
			if (buttons.size() == 2) {
				return DialogType.confirmation(buttons.get(0), buttons.get(1));
			}
			return DialogType.notice(buttons.get(0));
		}

		MultiActionType.Builder builder = DialogType.multiAction(buttons);
		if (exitButton != null) {
			builder.exitAction(exitButton);
		}
		builder.columns(columns);
		return builder.build();
	}

	// Bool inputs become "true" or "false", and range inputs become the Float's string form. Text,
	// option and unknown types are read with getText.
	private String readResponseValue(DialogResponseView response, InputKeyInfo keyInfo) {
		switch (keyInfo.type) {
			case "bool": {
				Boolean val = response.getBoolean(keyInfo.key);
				return val != null ? val.toString() : null;
			}
			case "range": {
				Float val = response.getFloat(keyInfo.key);
				return val != null ? val.toString() : null;
			}
			case "text":
			case "option":
			default: {
				return response.getText(keyInfo.key);
			}
		}
	}

	// Element order is kept. Objects of any type other than the three element types are kept
	// without checking.
	private <T> List<T> filterByConditions(List<T> elements, SkillMetadata data) {
		ArrayList<T> result = new ArrayList<T>();
		for (T element : elements) {
			List<SkillCondition> conditions;
			if (element instanceof DialogDefinition.BodyElement) {
				conditions = ((DialogDefinition.BodyElement) element).getConditions();
			} else if (element instanceof DialogDefinition.InputElement) {
				conditions = ((DialogDefinition.InputElement) element).getConditions();
			} else if (element instanceof DialogDefinition.ButtonElement) {
				conditions = ((DialogDefinition.ButtonElement) element).getConditions();
			} else {
				result.add(element);
				continue;
			}

			if (passesConditions(conditions, data)) {
				result.add(element);
			}
		}
		return result;
	}

	// A null or empty list passes. Otherwise every condition must pass, and the loop stops at the
	// first failure.
	private boolean passesConditions(List<SkillCondition> conditions, SkillMetadata data) {
		if (conditions == null || conditions.isEmpty()) {
			return true;
		}
		for (SkillCondition condition : conditions) {
			if (!condition.evaluateTargets(data)) {
				return false;
			}
		}
		return true;
	}

	private Component deserialize(String text) {
		// Null is turned into an empty string before MiniMessage parsing.
		return MiniMessage.miniMessage().deserialize(text != null ? text : "");
	}

	// Carries only the key and type strings that the click callbacks need to read responses.
	private record InputKeyInfo(String key, String type) {}
}
