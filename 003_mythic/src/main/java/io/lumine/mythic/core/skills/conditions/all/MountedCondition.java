/*
 * Returns true when the target entity is riding any vehicle, and false when its vehicle is null.
 * On Folia, the vehicle is read on the entity's own scheduler when another region owns it.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Kestrel", name = "mounted", aliases = {}, description = "If the target entity is riding a mount/vehicle")
public class MountedCondition extends SkillCondition implements IEntityCondition {

    public MountedCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity e) {
        // Folia region safety - ensure we're running in the correct region context
        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(e.getBukkitEntity())) {
            // join blocks the calling thread until the entity's scheduler has read the vehicle.
            return Schedulers.of(e.getBukkitEntity()).supply(() -> e.getBukkitEntity().getVehicle() != null).join();
        }
        
        return (e.getBukkitEntity().getVehicle() != null);
    }
}
