/*
 * Targets the one player whose name matches a configured placeholder, which is resolved on each
 * call and looked up through the plugin bootstrap. An unmatched name gives an empty set.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(
  author = "ExampleAuthor",
  name = "playerByName",
  aliases = "specificplayer",
  description = "Targets a specific player by name"
)
public class PlayerByNameTargeter extends IEntitySelector {
  private final PlaceholderString name;

  public PlayerByNameTargeter(SkillExecutor manager, MythicLineConfig mlc) {
    super(manager, mlc);
    // The name is read from the name or n key, and because it is a placeholder it can differ
    // between skill runs.
    this.name = mlc.getPlaceholderString(new String[]{"name", "n"}, "ExamplePlayer");
  }

  @Override
  public Collection<AbstractEntity> getEntities(SkillMetadata data) {
    HashSet<AbstractEntity> targets = Sets.newHashSet();
    AbstractPlayer player = this.getPlugin().getBootstrap().getPlayer(this.name.get(data));
    // A null lookup result means no player matched, so the set stays empty.
    if (player != null)
      targets.add(player);
    return targets;
  }
}
