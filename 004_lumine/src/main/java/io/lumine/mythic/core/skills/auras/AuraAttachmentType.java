/*
 * Registry of attachment kinds by name and alias. Each type reflectively finds its class's
 * constructor taking the type, a mechanic and a config, and registers itself only when that lookup
 * succeeds. The create method instantiates attachments through that constructor, and get looks
 * types up by upper-cased name.
 */
package io.lumine.mythic.core.skills.auras;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.auras.attachment.MEGAttachment;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

public final class AuraAttachmentType {
  /**
   * This must stay declared before the constants, since the constants register themselves into it
   * during static initialisation.
   */
  private static final Map<String, AuraAttachmentType> attachmentTypes = Maps.newConcurrentMap();
  public static final AuraAttachmentType
      ME = new AuraAttachmentType(
      "ME",
      MEGAttachment.class,
      "MEG", "MODELENGINE"
  );

  @Getter private final String name;
  @Getter private final String[] aliases;
  private final Class<? extends AuraAttachment> clazz;
  private final Constructor constructor;

  private AuraAttachmentType(String name, final Class<? extends AuraAttachment> clazz, String... aliases) {
    this.name = name;
    this.aliases = aliases;
    this.clazz = clazz;

    Constructor c;
    try {
      c = this.clazz.getConstructor(
          AuraAttachmentType.class,
          SkillMechanic.class,
          MythicLineConfig.class
      );
    } catch (Throwable ex) {
      ex.printStackTrace();
      c = null;
    }

    this.constructor = c;

    // No matching constructor? Don't register
    if (this.constructor == null) return;

    registerAttachmentType(this);
  }

  /**
   * Any construction failure, including a type without a constructor, is logged and returned as
   * null, so callers must check the result.
   */
  public AuraAttachment create(SkillMechanic aura, MythicLineConfig config) {
    try {
      return (AuraAttachment) this.constructor.newInstance(this, aura, config);
    } catch (Throwable ex) {
      MythicLogger.error("Failed to construct Aura Attachment");
      ex.printStackTrace();
      return null;
    }
  }

  public static Optional<AuraAttachmentType> get(String name) {
    // The name is upper-cased, so "meg" finds the entry stored under "MEG".
    return Optional.ofNullable(attachmentTypes.getOrDefault(name.toUpperCase(), null));
  }

  public static void registerAttachmentType(AuraAttachmentType type) {
    // Later registrations with the same name or alias overwrite earlier entries.
    attachmentTypes.put(type.getName(), type);
    if (type.getAliases() != null && type.getAliases().length > 0) {
      for (String alias : type.getAliases()) {
        attachmentTypes.put(alias, type);
      }
    }
  }
}
