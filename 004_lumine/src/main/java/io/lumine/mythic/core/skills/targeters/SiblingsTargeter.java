/*
 * Collects the children of the casting mob's parent as entity targets. getEntities casts the
 * caster to an ActiveMob and reads its parent. When that parent is not a player, it looks the
 * parent up in the mob manager and returns that mob instance's children. Every other case returns
 * the empty list.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;

@MythicTargeter(
	author = "Alex Example",
	name = "siblings",
	aliases = {"sibling", "brothers", "sisters"},
	description = "Targets any child entities summoned by the caster's parent"
)
public class SiblingsTargeter extends IEntitySelector {
	
	public SiblingsTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		Collection<AbstractEntity> targets = Lists.newArrayList();
		SkillCaster skillCaster = data.getCaster();
		// Only mob casters have a parent to look up; any other caster falls through to the empty
		// list.
		if (skillCaster instanceof ActiveMob) {
			ActiveMob caster = (ActiveMob)skillCaster;

			//if a parent exists
			if (caster.getParent().isPresent()) {
				AbstractEntity parent = caster.getParent().get();
				
				//if parent is a player
				if (parent.isPlayer()) {
					this.getPlugin().getPlayerManager().getProfile(parent.asPlayer());
					
				//if parent is a MythicMob
				} else {
					// The parent is a plain entity, so its children come from the ActiveMob the
					// mob manager holds for it; an unknown entity or a dead parent ends the search
					// with no targets.
					ActiveMob parentAMElement = this.getPlugin().getMobManager().getMythicMobInstance(parent);
					if (parentAMElement == null || parentAMElement.getEntity().isDead()) return targets;
					targets.addAll(parentAMElement.getChildren());
				}
			}
		}
		return targets;
	}
}
