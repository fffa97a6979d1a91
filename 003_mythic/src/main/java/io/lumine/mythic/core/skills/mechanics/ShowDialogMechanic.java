/*
 * Opens a configured Paper dialog for a player target, or for the caster when cast with no target.
 * showDialogFor checks the server and the target, looks up the named definition and queues show on
 * the player's region thread. show builds the body, inputs and buttons for that viewer on a cloned
 * metadata, expands forEach rows with pagination, fires an open event, shows the dialog and
 * records its token. Every button and clickable text holds a callback that checks the token is
 * still current, reads and validates the response, fires a click event, runs the skills on a fresh
 * clone with dialog.* variables and then applies the after action.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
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
import io.lumine.mythic.bukkit.events.MythicDialogClickEvent;
import io.lumine.mythic.bukkit.events.MythicDialogOpenEvent;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.dialogs.DialogDefinition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogBase.DialogAfterAction;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.ItemDialogBody;
import io.papermc.paper.registry.data.dialog.input.BooleanDialogInput;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.MultiActionType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Implements both the targeted and the untargeted skill interface, so either form of cast reaches
 * the same showDialogFor path.
 */
@MythicMechanic(name = "showDialog", aliases = { "openDialog", "dialog" }, premium = true, description = "Shows a Paper dialog to the target player")
public class ShowDialogMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

	/** Button executions with no button index (-1 is an exit button, -2 a clickable text). */
	private static final int TEXT_CLICK = -2;
	// Name of the MiniMessage tag that makes body text clickable; entity names and text answers
	// are escaped against this same tag so they cannot produce a live click.
	private static final String SKILL_TAG = "skill";

	// Read from the dialog, d or name key with a default of "default", and resolved on each cast
	// against the target, so placeholders can pick a different definition per viewer.
	private final PlaceholderString dialogName;

	public ShowDialogMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// Marked SYNC_ONLY; show itself is also scheduled onto the player's region thread.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		// Together with getTargetsCreatives, this lets creative-mode players be chosen as viewers.
		this.target_creative = true;

		this.dialogName = mlc.getPlaceholderString(new String[] { "dialog", "d", "name" }, "default");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// With no targeter the caster's own entity is the viewer; a caster that is not a player
		// gets INVALID_TARGET from the check in showDialogFor.
		return this.showDialogFor(data, data.getCaster().getEntity());
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		return this.showDialogFor(data, target);
	}

	private SkillResult showDialogFor(SkillMetadata data, AbstractEntity target) {
		// The checks return before any lookup; the first two log a config error, while a
		// non-player target only returns INVALID_TARGET with no log.
		if (!MythicBukkit.isVolatile()) {
			MythicLogger.errorMechanicConfig(this, this.config, "showDialog mechanic requires Mythic Premium");
			return SkillResult.INVALID_CONFIG;
		}
		if (!ServerVersion.isPaper()) {
			MythicLogger.errorMechanicConfig(this, this.config, "showDialog mechanic requires Paper 1.21.6+");
			return SkillResult.INVALID_VERSION;
		}
		if (!target.isPlayer()) {
			return SkillResult.INVALID_TARGET;
		}

		// The dialog is only resolved here. It is built per viewer in show()
		final String name = this.dialogName.get(data, target);
		final Optional<DialogDefinition> maybeDef = MythicBukkit.inst().getDialogManager().getDialog(name);
		if (maybeDef.isEmpty()) {
			MythicLogger.errorMechanicConfig(this, this.config, "Could not find dialog definition '" + name + "'");
			return SkillResult.INVALID_CONFIG;
		}

		// Build and show the dialog on the player's region thread.
		final DialogDefinition def = maybeDef.get();
		final Player player = (Player) target.getBukkitEntity();
		// SUCCESS is returned once the task is queued; any later failure inside show is only
		// logged and does not change this result.
		Schedulers.runOnRegion(player, () -> this.show(def, data, target, player));
		return SkillResult.SUCCESS;
	}

	private void show(DialogDefinition def, SkillMetadata data, AbstractEntity target, Player player) {
		// The dialog definition may be shared; every per-player expression is evaluated per
		// call against a private skill metadata so no state leaks between viewers.
		final SkillMetadataImpl meta = data.deeperClone(false);
		// Row clones and condition checks below all derive from this copy, so they inherit this
		// target.
		meta.setEntityTarget(target);

		// Every callback built below captures this token; clicks compare it with the tracker's
		// current token for the player and ignore stale dialogs.
		final long token = DialogTracker.nextToken();
		// Rows for each data-driven element. Pagination counts data rows matching that element's
		// own conditions.
		final Map<Object, List<SkillMetadata>> rows = new IdentityHashMap<>();
		// pages stays 0 unless some element has a forEach with a positive page size; then it is
		// the largest page count among them, e.g. 7 rows at size 3 and 2 rows at size 5 give
		// max(3, 1) = 3.
		int pages = 0;
		for (DialogDefinition.BodyElement el : def.getBody()) {
			pages = this.collectRows(el, el.getForEach(), el.getConditions(), rows, pages, meta, target);
		}
		for (DialogDefinition.ButtonElement el : def.getButtons()) {
			pages = this.collectRows(el, el.getForEach(), el.getConditions(), rows, pages, meta, target);
		}
		// The requested page is clamped into 1..pages: with pages 3 a stored 9 becomes 3 and 0
		// becomes 1; with pages 0 the min gives 0 and the max lifts it to 1.
		final int page = Math.max(1, Math.min(pages, meta.getVariables().getInt("dialog.page|1")));
		// The page variables are written only when some element paginates, so placeholders
		// evaluated against meta after this point see the clamped page and the total.
		if (pages > 0) {
			meta.getVariables().putInt("dialog.page", page);
			meta.getVariables().putInt("dialog.pages", pages);
		}

		// Filtered once and passed to every button, so the keys a click reads from the response
		// match the inputs that were shown.
		final ArrayList<DialogDefinition.InputElement> visibleInputs = new ArrayList<>();
		for (DialogDefinition.InputElement el : def.getInputs()) {
			if (this.passesConditions(el.getConditions(), meta, target)) {
				visibleInputs.add(el);
			}
		}

		// Any value other than NONE or WAIT_FOR_RESPONSE, including a misspelling, falls back to
		// CLOSE.
		final DialogAfterAction afterAction = switch (def.getAfterAction()) {
			case "NONE" -> DialogAfterAction.NONE;
			case "WAIT_FOR_RESPONSE" -> DialogAfterAction.WAIT_FOR_RESPONSE;
			default -> DialogAfterAction.CLOSE;
		};

		// A RuntimeException while building or showing is logged and returns before markOpen, so a
		// failed dialog leaves no tracked token.
		try {
			final ArrayList<DialogBody> bodyElements = new ArrayList<>();
			for (DialogDefinition.BodyElement el : def.getBody()) {
				// Each visible row, or the element once if it has no forEach and passes its
				// conditions, yields one body entry built with that row's metadata.
				for (SkillMetadata rowMeta : this.instances(el, el.getForEach(), el.getConditions(), rows, page, meta, target)) {
					bodyElements.add(this.buildBody(def, el, token, rowMeta, target, afterAction));
				}
			}
			final ArrayList<DialogInput> inputElements = new ArrayList<>();
			for (DialogDefinition.InputElement inputEl : visibleInputs) {
				inputElements.add(this.buildInput(def, inputEl, meta, target));
			}
			final ArrayList<ActionButton> actionButtons = new ArrayList<>();
			boolean generated = false;
			for (DialogDefinition.ButtonElement el : def.getButtons()) {
				// Set when any button uses forEach, even one with no rows on this page;
				// buildDialogType then uses the multi-action type whatever the button count.
				generated |= (el.getForEach() != null);
				for (SkillMetadata rowMeta : this.instances(el, el.getForEach(), el.getConditions(), rows, page, meta, target)) {
					// The index is the button's position in the final list, generated rows
					// included, so dialog.button reports 2 for the third shown button rather than
					// its config position.
					actionButtons.add(this.buildButton(def, el, actionButtons.size(), token, rowMeta, target, visibleInputs, afterAction, false));
				}
			}
			// buildDialogType reads buttons.get(0) for the notice type, so an empty list is
			// stopped here, before anything is shown or tracked.
			if (actionButtons.isEmpty()) {
				MythicLogger.errorMechanicConfig(this, this.config, "Dialog '" + def.getName() + "' has no visible buttons after condition filtering");
				return;
			}
			ActionButton exitButton = null;
			if (def.getExitButton() != null && this.passesConditions(def.getExitButton().getConditions(), meta, target)) {
				// The exit button gets index -1 and the dialog-level meta, since it is never a
				// forEach row.
				exitButton = this.buildButton(def, def.getExitButton(), -1, token, meta, target, visibleInputs, afterAction, true);
			}

			final Component titleComponent = this.deserialize(def.getTitle().get(meta, target));
			final DialogBase.Builder baseBuilder = DialogBase.builder(titleComponent)
					.canCloseWithEscape(def.isCanClose())
					.pause(def.isPause())
					.afterAction(afterAction)
					.body(bodyElements)
					.inputs(inputElements);
			if (def.getExternalTitle() != null) {
				// The external title is optional and is only set when configured.
				baseBuilder.externalTitle(this.deserialize(def.getExternalTitle().get(meta, target)));
			}
			final DialogBase base = baseBuilder.build();

			// Layout depends on the button count, the exit button and whether any button is
			// generated; see buildDialogType.
			final DialogType dialogType = this.buildDialogType(actionButtons, exitButton, def.getColumns(), generated);

			final Dialog dialog = Dialog.create(factory -> factory.empty()
					.base(base)
					.type(dialogType));

			final MythicDialogOpenEvent openEvent = new MythicDialogOpenEvent(player, def.getName());
			Bukkit.getPluginManager().callEvent(openEvent);
			// Listeners may cancel the open; the return then happens inside the try, so the dialog
			// is neither shown nor tracked.
			if (openEvent.isCancelled()) {
				return;
			}

			player.showDialog(dialog);
		} catch (RuntimeException ex) {
			MythicLogger.errorMechanicConfig(this, this.config, "Dialog '" + def.getName() + "' could not be shown: " + ex);
			return;
		}

		// Only a successfully shown dialog is tracked.
		DialogTracker.markOpen(player.getUniqueId(), token);
	}

	// Expands a forEach into per-row clones, keeps the rows that pass the element's conditions,
	// stores them under the element and returns the updated page count; elements without forEach,
	// or with a page size of zero or less, leave pages unchanged.
	private int collectRows(Object element, DialogDefinition.ForEach forEach, List<SkillCondition> conditions,
			Map<Object, List<SkillMetadata>> rows, int pages, SkillMetadata meta, AbstractEntity target) {
		if (forEach == null) {
			return pages;
		}
		final ArrayList<SkillMetadata> visible = new ArrayList<>();
		for (Map<String, String> row : this.readRows(forEach, meta, target)) {
			final SkillMetadata rowMeta = meta.deepClone();
			// Row keys such as value, key, uuid and index go into the clone's parameters, one
			// clone per row, so rows never share parameter state.
			rowMeta.getParameters().putAll(row);
			if (this.passesConditions(conditions, rowMeta, target)) {
				visible.add(rowMeta);
			}
		}
		rows.put(element, visible);
		if (forEach.pageSize() <= 0) {
			return pages;
		}
		// Ceiling division with a floor of one page: 7 visible rows at page size 3 give (7 + 2) /
		// 3 = 3, and zero visible rows still count as one page.
		return Math.max(pages, Math.max(1, (visible.size() + forEach.pageSize() - 1) / forEach.pageSize()));
	}

	// Produces the raw rows of a forEach, each with an index starting at 0, either from a targeter
	// or from a resolved values string.
	private List<Map<String, String>> readRows(DialogDefinition.ForEach forEach, SkillMetadata meta, AbstractEntity target) {
		final ArrayList<Map<String, String>> rows = new ArrayList<>();

		// targeter mode — generate one row per matching entity
		if (forEach.targeter() != null) {
			// Targets are resolved on a separate clone, so the targeter works without changing
			// meta.
			final Collection<AbstractEntity> entities = MythicBukkit.inst().getSkillManager()
					.processTargets(meta.deepClone(), forEach.targeter(), true, false).getEntityTargets();
			if (entities != null) {
				for (AbstractEntity e : entities) {
					// The index is taken before the add, so rows are numbered 0, 1, 2; the entity
					// name is escaped together with the skill tag so it cannot become clickable
					// text.
					rows.add(Map.of(
							"value", MiniMessage.miniMessage().escapeTags(e.getName(), TagResolver.resolver(SKILL_TAG, Tag.styling())),
							"uuid", e.getUniqueId().toString(),
							"index", String.valueOf(rows.size())));
				}
			}
			return rows;
		}

		// raw input mode
		final String values = forEach.values().get(meta, target);
		// The checks run in order: "a=1;b=2" gives rows with key a value 1 and key b value 2, a
		// pair without "=" is dropped and later "=" stay in the value; "x,y" gives two value rows;
		// any other non-empty string gives one row; an empty string gives none.
		if (values.contains("=")) {
			for (String pair : values.split(";")) {
				final String[] split = pair.split("=", 2);
				if (split.length == 2) {
					rows.add(Map.of("key", split[0], "value", split[1], "index", String.valueOf(rows.size())));
				}
			}
		} else if (values.contains(",")) {
			for (String value : values.split(",")) {
				rows.add(Map.of("value", value, "index", String.valueOf(rows.size())));
			}
		} else if (!values.isEmpty()) {
			rows.add(Map.of("value", values, "index", "0"));
		}
		return rows;
	}

	// Returns the metadata for each copy of an element to render: the shared meta once or not at
	// all for a plain element, all visible rows when unpaged, or the slice for the current page.
	private List<SkillMetadata> instances(Object element, DialogDefinition.ForEach forEach, List<SkillCondition> conditions,
			Map<Object, List<SkillMetadata>> rows, int page, SkillMetadata meta, AbstractEntity target) {
		if (forEach == null) {
			return this.passesConditions(conditions, meta, target) ? List.of(meta) : List.of();
		}
		final List<SkillMetadata> visible = rows.get(element);
		if (forEach.pageSize() <= 0) {
			return visible;
		}
		// Page 2 at size 3 over 7 rows gives from 3 and rows 3 to 5; a page past this element's
		// end gives from equal to the size and an empty slice, which happens when another element
		// has more pages.
		final int from = Math.min(visible.size(), (page - 1) * forEach.pageSize());
		return visible.subList(from, Math.min(visible.size(), from + forEach.pageSize()));
	}

	// Builds one body entry for one row: an item body with width and height capped at 256, or a
	// plain message capped at width 1024.
	private DialogBody buildBody(DialogDefinition def, DialogDefinition.BodyElement el, long token, SkillMetadata data, AbstractEntity target, DialogAfterAction afterAction) {
		if ("item".equals(el.getType())) {
			final ItemDialogBody.Builder itemBuilder = DialogBody.item(this.buildItem(def, el, data, target))
					.width(Math.min(el.getWidth(), 256))
					.height(Math.min(el.getHeight(), 256))
					.showDecorations(el.isDecoration())
					.showTooltip(el.isShowTooltip());
			return itemBuilder.build();
		}
		// A missing message becomes empty text rather than failing.
		final String text = el.getMessage() != null ? el.getMessage().get(data, target) : "";
		// Message text is parsed with the skill tag resolver, so clickable text is bound to this
		// token, row metadata and after action.
		final Component component = MiniMessage.miniMessage().deserialize(text, this.skillTag(def, token, data, afterAction));
		return DialogBody.plainMessage(component, Math.min(el.getWidth(), 1024));
	}

	/**
	 * Parses {@code <skill:name options…>} tags and reuses one click event per distinct
	 * name+options combination.
	 */
	private TagResolver skillTag(DialogDefinition def, long token, SkillMetadata data, DialogAfterAction afterAction) {
		// Scoped to one resolver, so within one body entry the same name and options share one
		// callback; keys are the full argument lists.
		final HashMap<List<String>, Tag> tags = new HashMap<>();
		return TagResolver.resolver(SKILL_TAG, (args, context) -> {
			final ArrayList<String> parts = new ArrayList<>();
			while (args.hasNext()) {
				parts.add(args.pop().value());
			}
			if (parts.isEmpty()) {
				// A bare skill tag with no arguments is a parse error for this message, caught by
				// the try in show.
				throw context.newException("The skill tag needs a skill name", args);
			}
			return tags.computeIfAbsent(parts, key -> this.clickTag(def, token, data, afterAction, key));
		});
	}

	private Tag clickTag(DialogDefinition def, long token, SkillMetadata data, DialogAfterAction afterAction, List<String> parts) {
		final String name = parts.get(0);
		final Optional<Skill> skill = MythicBukkit.inst().getSkillManager().getSkill(name);
		if (skill.isEmpty()) {
			MythicLogger.errorMechanicConfig(this, this.config, "Dialog '" + def.getName() + "' has clickable text for an unknown skill '" + name + "'");
			// For an unknown skill the text still renders, but without a click action.
			return Tag.styling();
		}

		// The remaining arguments are key=value pairs handed to the skill as dialog values.
		final LinkedHashMap<String, String> values = new LinkedHashMap<>();
		for (String part : parts.subList(1, parts.size())) {
			final String[] pair = part.split("=", 2);
			// An option without "=" maps to an empty string; "amount=5" gives amount set to 5, and
			// a repeated key overwrites the earlier value while keeping its first position.
			values.put(pair[0], pair.length == 2 ? pair[1] : "");
		}

		// The callback allows unlimited uses for ten minutes; clicks in that time are still
		// filtered by the token check in clickText.
		return Tag.styling(ClickEvent.callback(audience -> {
			if (audience instanceof Player p) {
				this.clickText(def, skill.get(), values, token, data, p, afterAction);
			}
		}, ClickCallback.Options.builder().uses(-1).lifetime(Duration.ofMinutes(10)).build()));
	}

	private ItemStack buildItem(DialogDefinition def, DialogDefinition.BodyElement el, SkillMetadata data, AbstractEntity target) {
		// A missing spec falls back to STONE; a name that matches a Material is used directly,
		// otherwise the item system is asked, and a null result or an IllegalArgumentException
		// also gives STONE, the latter with a logged error.
		final String spec = el.getItem() != null ? el.getItem().get(data, target) : "STONE";
		final Material material = Material.matchMaterial(spec);
		if (material != null) {
			return new ItemStack(material);
		}
		try {
			final ItemStack item = BukkitAdapter.adapt(MythicBukkit.inst().getBootstrap().createItem(spec));
			return item != null ? item : new ItemStack(Material.STONE);
		} catch (IllegalArgumentException ex) {
			MythicLogger.errorMechanicConfig(this, this.config, "Dialog '" + def.getName() + "' has an unknown item '" + spec + "'");
			return new ItemStack(Material.STONE);
		}
	}

	private DialogInput buildInput(DialogDefinition def, DialogDefinition.InputElement el, SkillMetadata data, AbstractEntity target) {
		final Component label = this.deserialize(el.getLabel().get(data, target));
		// Resolved before the switch, so every input type shares the same variable-first
		// precedence.
		final String initial = this.initialValue(el, data, target);

		return switch (el.getType()) {
			case "bool" -> {
				final BooleanDialogInput.Builder builder = DialogInput.bool(el.getKey(), label);
				if (initial != null) {
					// Any string other than a case-insensitive "true" gives false.
					builder.initial(Boolean.parseBoolean(initial));
				}
				yield builder.build();
			}
			case "range" -> {
				final NumberRangeDialogInput.Builder builder = DialogInput.numberRange(el.getKey(), label, el.getStart(), el.getEnd())
						.width(Math.min(el.getWidth(), 1024));
				if (initial != null) {
					try {
						// A numeric initial value is clamped into the slider's range; a
						// non-numeric one is logged and the slider keeps no initial value.
						builder.initial(clamp(Float.parseFloat(initial), el));
					} catch (NumberFormatException ex) {
						MythicLogger.errorMechanicConfig(this, this.config, "Dialog '" + def.getName() + "' input '" + el.getKey() + "' has a non-numeric initial value '" + initial + "'");
					}
				}
				if (el.getStep() != null) {
					builder.step(el.getStep());
				}
				if (el.getLabelFormat() != null) {
					builder.labelFormat(el.getLabelFormat());
				}
				yield builder.build();
			}
			case "option" -> {
				// An initial value that is not an option key is ignored and the first option in
				// iteration order is marked as the initial choice instead.
				final String selected = initial != null && el.getOptions().containsKey(initial) ? initial : null;
				final ArrayList<SingleOptionDialogInput.OptionEntry> entries = new ArrayList<>();
				boolean first = true;
				for (Map.Entry<String, PlaceholderString> opt : el.getOptions().entrySet()) {
					final boolean isInitial = selected != null ? opt.getKey().equals(selected) : first;
					entries.add(SingleOptionDialogInput.OptionEntry.create(opt.getKey(), this.deserialize(opt.getValue().get(data, target)), isInitial));
					first = false;
				}
				yield DialogInput.singleOption(el.getKey(), label, entries)
						.width(Math.min(el.getWidth(), 1024))
						.labelVisible(el.isLabelVisible())
						.build();
			}
			default -> {
				final TextDialogInput.Builder builder = DialogInput.text(el.getKey(), label)
						.width(Math.min(el.getWidth(), 1024))
						.labelVisible(el.isLabelVisible())
						.maxLength(el.getMaxLength());
				if (initial != null) {
					// The initial text is cut to maxLength using the same surrogate-aware truncate
					// applied to answers.
					builder.initial(truncate(initial, el.getMaxLength()));
				}
				if (el.isMultiline()) {
					builder.multiline(TextDialogInput.MultilineOptions.create(el.getMaxLines(), el.getHeight()));
				}
				yield builder.build();
			}
		};
	}

	/** A set {@code dialog.<key>} variable takes precedence over the configured initial value. */
	private String initialValue(DialogDefinition.InputElement el, SkillMetadata data, AbstractEntity target) {
		final String variable = "dialog." + el.getKey();
		// A dialog.key variable, for example one set by an earlier response, wins over the
		// configured initial value.
		if (data.getVariables().has(variable)) {
			return data.getVariables().getString(variable);
		}
		return el.getInitial() != null ? el.getInitial().get(data, target) : null;
	}

	// Builds one button whose click callback captures its index, row metadata, visible inputs and
	// after action; exit marks the exit button.
	private ActionButton buildButton(DialogDefinition def, DialogDefinition.ButtonElement el, int index, long token,
			SkillMetadata data, AbstractEntity target, List<DialogDefinition.InputElement> inputs, DialogAfterAction afterAction, boolean exit) {
		final Component label = this.deserialize(el.getLabel().get(data, target));
		final ActionButton.Builder builder = ActionButton.builder(label).width(Math.min(el.getWidth(), 1024));
		if (el.getTooltip() != null) {
			builder.tooltip(this.deserialize(el.getTooltip().get(data, target)));
		}
		// The callback allows unlimited uses for ten minutes; a click on a dialog that is no
		// longer current is dropped inside click.
		builder.action(DialogAction.customClick((response, audience) -> {
			if (audience instanceof Player p) {
				this.click(def, el, index, token, data, p, inputs, response, afterAction, exit);
			}
		}, ClickCallback.Options.builder().uses(-1).lifetime(Duration.ofMinutes(10)).build()));
		return builder.build();
	}

	private void click(DialogDefinition def, DialogDefinition.ButtonElement el, int index, long token, SkillMetadata data, Player player,
			List<DialogDefinition.InputElement> inputs, DialogResponseView response, DialogAfterAction afterAction, boolean exit) {
		// A click on a dialog that was superseded in the meantime neither runs the skills
		// nor touches the player's current dialog.
		if (!DialogTracker.isCurrent(player.getUniqueId(), token)) {
			return;
		}
		final Map<String, String> values = this.readValues(inputs, response);
		final ArrayList<Skill> skills = new ArrayList<>();
		// A button may have a named skill, an inline skill, both with the named one first, or
		// neither; with neither, ran is false.
		el.getSkill().ifPresent(skills::add);
		el.getInlineSkill().ifPresent(skills::add);
		// Null means the client sent an invalid value; no skill runs then.
		final boolean ran = values != null && this.runSkills(def, skills, index, data, player, values);
		// The after action is applied even when the values were invalid, with ran false.
		this.afterClick(player, token, afterAction, exit, ran);
	}

	private void clickText(DialogDefinition def, Skill skill, Map<String, String> values, long token,
			SkillMetadata data, Player player, DialogAfterAction afterAction) {
		// A text click has no input values and is never an exit button; it runs the one
		// tagged skill and applies the after action.
		if (!DialogTracker.isCurrent(player.getUniqueId(), token)) {
			return;
		}
		// The values are copied because the click event receives this map, so listener changes do
		// not carry into later clicks of the same text.
		final boolean ran = this.runSkills(def, List.of(skill), TEXT_CLICK, data, player, new LinkedHashMap<>(values));
		this.afterClick(player, token, afterAction, false, ran);
	}

	// Closes or forgets the dialog after a click, depending on the after action, whether this was
	// the exit button and whether any skill ran.
	private void afterClick(Player player, long token, DialogAfterAction afterAction, boolean exit, boolean ran) {
		final UUID uuid = player.getUniqueId();
		// Checked again because the skills just run may have replaced the tracked dialog; then
		// this token is stale and the newer dialog is left alone.
		if (!DialogTracker.isCurrent(uuid, token)) {
			return;
		}

		if (afterAction == DialogAfterAction.CLOSE) {
			// The dialog closes on click; only the tracker needs to forget it.
			DialogTracker.markClosed(uuid);
		} else if (exit || (afterAction == DialogAfterAction.WAIT_FOR_RESPONSE && !ran)) {
			// Exit buttons always close. A WAIT_FOR_RESPONSE dialog is closed when no skill
			// ran, so the player is not left waiting.
			DialogTracker.close(player);
		}
	}

	// Builds the value map for the shown inputs only; a key missing from the response is skipped,
	// while a non-finite range or an option that is not a declared key makes the whole response
	// invalid by returning null.
	private Map<String, String> readValues(List<DialogDefinition.InputElement> inputs, DialogResponseView response) {
		final LinkedHashMap<String, String> values = new LinkedHashMap<>();
		for (DialogDefinition.InputElement input : inputs) {
			final String key = input.getKey();
			switch (input.getType()) {
				case "bool" -> {
					final Boolean value = response.getBoolean(key);
					if (value != null) {
						values.put(key, value.toString());
					}
				}
				case "range" -> {
					final Float value = response.getFloat(key);
					if (value == null) {
						continue;
					}
					// Reject non-finite values and clamp the rest to the declared range.
					if (!value.isNaN() && !value.isInfinite()) {
						// For a range of 0 to 10, a sent 15.0 is stored as "10.0".
						values.put(key, Float.toString(clamp(value, input)));
					} else {
						return null;
					}
				}
				case "option" -> {
					final String value = response.getText(key);
					if (value != null) {
						if (!input.getOptions().containsKey(value)) {
							// A value the dialog never offered is rejected rather than passed on
							// as a dialog value.
							return null;
						}
						values.put(key, value);
					}
				}
				default -> {
					final String value = response.getText(key);
					if (value != null) {
						// A text answer is player input. Escape its tags so it cannot form a
						// clickable <skill:...> tag when shown again.
						values.put(key, MiniMessage.miniMessage().escapeTags(truncate(value, input.getMaxLength()), TagResolver.resolver(SKILL_TAG, Tag.styling())));
					}
				}
			}
		}
		return values;
	}

	// Fires the click event and returns false if it is cancelled; otherwise the event's values,
	// which listeners may change, become dialog.* variables, and the result is true when any skill
	// reports it ran.
	private boolean runSkills(DialogDefinition def, List<Skill> skills, int index, SkillMetadata data, Player player, Map<String, String> values) {
		final MythicDialogClickEvent clickEvent = new MythicDialogClickEvent(player, def.getName(), index, values);
		Bukkit.getPluginManager().callEvent(clickEvent);
		if (clickEvent.isCancelled()) {
			// A cancelled click runs no skill.
			return false;
		}

		// Run against a private copy so responses cannot reuse each other's variables or
		// entity targets.
		final SkillMetadataImpl meta = data.deeperClone(false);
		meta.setIsAsync(false);
		// The responding player is the entity target, whatever the row metadata targeted before.
		meta.setEntityTarget(BukkitAdapter.adapt(player));
		// Buttons report their list position, the exit button -1 and clickable text -2.
		meta.getVariables().putString("dialog.button", String.valueOf(index));
		clickEvent.getValues().forEach((key, value) -> meta.getVariables().putString("dialog." + key, value));
		boolean ran = false;
		for (Skill skill : skills) {
			// The non-short-circuit |= runs every skill even after one has reported success.
			ran |= skill.executeIfUsable(meta);
		}
		return ran;
	}

	// With no exit button, no generated buttons and at most two buttons, one button gives a notice
	// and two give a confirmation with the first as yes; every other case gives a multi-action
	// dialog with the configured columns.
	private DialogType buildDialogType(List<ActionButton> buttons, ActionButton exitButton, int columns, boolean generated) {
		if (exitButton == null && buttons.size() <= 2 && !generated) {
			if (buttons.size() == 2) {
				return DialogType.confirmation(buttons.get(0), buttons.get(1));
			}
			return DialogType.notice(buttons.get(0));
		}
		final MultiActionType.Builder builder = DialogType.multiAction(buttons);
		if (exitButton != null) {
			builder.exitAction(exitButton);
		}
		builder.columns(columns);
		return builder.build();
	}

	/**
	 * Evaluates authored visibility against one prepared row/caster. Conditions target the
	 * viewer player, not the mechanic's caster, so they are evaluated on a cloned metadata
	 * whose caster is that player.
	 */
	private boolean passesConditions(List<SkillCondition> conditions, SkillMetadata meta, AbstractEntity viewer) {
		// No conditions means always visible, and no clone is made.
		if (conditions == null || conditions.isEmpty()) {
			return true;
		}
		final SkillMetadata viewerMeta = meta.deepClone();
		// The clone's caster is the viewer, so conditions judge the player who sees the dialog.
		viewerMeta.setCaster(MythicBukkit.inst().getSkillManager().getCaster(viewer));
		for (SkillCondition condition : conditions) {
			// The first failing condition hides the element; the rest are not evaluated.
			if (!condition.evaluateCaster(viewerMeta)) {
				return false;
			}
		}
		return true;
	}

	private static float clamp(float value, DialogDefinition.InputElement el) {
		// Works when start is greater than end: with start 10 and end 0, 12 becomes 10 and -3
		// becomes 0.
		return Math.max(Math.min(el.getStart(), el.getEnd()), Math.min(Math.max(el.getStart(), el.getEnd()), value));
	}

	private static String truncate(String value, int maxLength) {
		if (value.length() <= maxLength) {
			return value;
		}
		// Do not split a surrogate pair at the cut.
		int end = maxLength;
		// With maxLength 3 and a surrogate pair at positions 2 and 3, the cut moves to 2, so two
		// chars remain instead of half a pair.
		if (Character.isHighSurrogate(value.charAt(end - 1))) {
			end--;
		}
		return value.substring(0, end);
	}

	private Component deserialize(String text) {
		// Null text becomes an empty component, so optional labels and titles never fail here.
		return MiniMessage.miniMessage().deserialize(text != null ? text : "");
	}

	@Override
	public boolean getTargetsSpectators() {
		// Spectators can be targets, so a spectating player can still be shown a dialog.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}

}
