/*
 * Resolves a named stat for the target entity. The argument text selects a stat from the plugin's
 * stat manager, the entity's stat registry is fetched, and the registry's value for that stat is
 * returned as text.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "target.stat", version="5.4")
public class TargetStatPlaceholder implements EntityPlaceholder {
  private final PlaceholderExecutor manager;

  /**
   * Takes only the executor, unlike the sibling placeholders, which also receive config and args.
   */
  public TargetStatPlaceholder(PlaceholderExecutor manager) {
    this.manager = manager;
  }

  @Override
  public String apply(AbstractEntity entity, String input) {
    var maybeStat = manager.getPlugin().getStatManager().getStat(input);

    // An unknown stat name ends the lookup early with "0", before any registry is fetched.
    if (maybeStat.isEmpty()) {
      return String.valueOf(0);
    }

    var maybeRegistry = manager.getPlugin().getStatManager().getStatRegistry(entity);
    // An entity without a stat registry also yields "0", so both misses look the same to the
    // caller.
    if (maybeRegistry.isEmpty()) {
      return String.valueOf(0);
    }
    StatRegistry statRegistry = maybeRegistry.get();

    // The value goes through String.valueOf rather than a numeric formatter, so its text form is
    // the raw Java one.
    return String.valueOf(statRegistry.get(maybeStat.get()));
  }
}
