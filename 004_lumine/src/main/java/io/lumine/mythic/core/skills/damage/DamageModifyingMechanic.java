/*
 * Abstract SkillMechanic subclass with no fields or logic of its own; its single constructor
 * passes the executor, file, line and parsed config straight to the superclass.
 */
package io.lumine.mythic.core.skills.damage;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

import java.io.File;

/**
 * Base class for mechanics which modify damage
 */
public abstract class DamageModifyingMechanic extends SkillMechanic {

    public DamageModifyingMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
    }
}
