/*
 * Holds a MetaSkill found by name through the plugin's skill manager, and keeps the original name
 * text so the lookup can be repeated. Each constructor call registers the instance with the static
 * MetaSkillVariableManager. The manager's reloadAll calls reload on every live instance, which
 * looks the skill up again and queues the new value for the skill manager's second pass. Addition,
 * subtraction and equality always return false. The nested Json Serializer writes the original
 * text and expiration time rather than the skill itself, and rebuilds the variable through the
 * constructor.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.referencemanagers.VariableListReferenceManager;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class MetaSkillVariable extends Variable {

    /**
     * This is null when the lookup found no skill. It is not final because a reload replaces it on
     * the second pass.
     */
    MetaSkill value;
    final String originalString;
    public static final VariableInfo<MetaSkill> variableInfo = VariableInfo.<MetaSkill>builder()
            .clazz(MetaSkillVariable.class)
            .type(VariableType.METASKILL)
            .typeName("MetaSkill")
            .valueClass(MetaSkill.class)
            .objectConstructor(MetaSkillVariable::ofObject)
            .polymorphicConstructor(MetaSkillVariable::of)
            .build();
    @Override
    public VariableInfo<MetaSkill> getVariableInfo() {
        return variableInfo;
    }

    public static MetaSkillVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new MetaSkillVariable(data.getString(context), expirationTime);
    }

    public static String toString(MetaSkill data) {
        // This is unlike the instance toString, which returns the original name: it joins the
        // string form of each of the base skill's mechanics with newlines.
        return data.getBaseSkill().getMechanics().stream()
                .map(Object::toString)
                .collect(Collectors.joining("\n"));
    }

    public static MetaSkill fromString(String data) {
        // The lambda cannot assign a local variable, so the result is carried out through an
        // AtomicReference; it stays null when the Optional is empty.
        AtomicReference<MetaSkill> ret = new AtomicReference<>();
        VolatileCodeHandler.getPlugin().getSkillManager().getSkill(null, data).ifPresent(skill -> ret.set((MetaSkill) skill));
        return ret.get();
    }

    public static MetaSkillVariable ofObject(Object o, Long expirationTime) {
        return new MetaSkillVariable(String.valueOf(o), expirationTime);
    }

    public MetaSkillVariable(String value, long expirationTime) {
        super(expirationTime);
        originalString = value;
        this.value = MetaSkillVariable.fromString(value);
        // Registering here means every instance built by any path, including deserialized ones, is
        // reached by reloadAll.
        MetaSkillVariableManager.register(this);
    }

    @Override
    public MetaSkill get() {
        return value;
    }

    @Override
    public MetaSkill getValueClone() {
        // No copy is made; callers receive the same MetaSkill object that get() returns.
        return value;
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder target, PlaceholderContext context) {
        // Every argument gives false; this type supports neither addition, subtraction nor
        // equality checks.
        return false;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder target, PlaceholderContext context) {
        return false;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder target, PlaceholderContext context) {
        return false;
    }

    @Override
    public String toString() {
        return this.originalString;
    }

    public void reload() {
        // The lookup runs immediately, but the field keeps the old skill until the queued
        // second-pass task assigns the new one.
        MetaSkill newMeta = MetaSkillVariable.fromString(originalString);
        updateAfterSecondPass(newMeta);
    }

    private void updateAfterSecondPass(MetaSkill newMeta) {
        VolatileCodeHandler.getPlugin().getSkillManager().queueSecondPass(() -> value = newMeta);
    }

    public static VariableListReferenceManager<MetaSkillVariable> MetaSkillVariableManager = new VariableListReferenceManager<>() {
        @Override
        public void reloadAll() {
            // Only instances that the reference manager reports as alive are reloaded.
            for (MetaSkillVariable var : getAllAlive()) {
                var.reload();
            }
        }
    };

    public static class Serializer implements JsonSerializer<MetaSkillVariable>, JsonDeserializer<MetaSkillVariable> {

        @Override
        public JsonElement serialize(MetaSkillVariable src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject obj = new JsonObject();
            obj.addProperty("value", src.originalString);
            // The resolved skill is not written, so reading the JSON back always repeats the
            // lookup by name.
            obj.addProperty("expirationTime", src.getExpirationTime());
            obj.addProperty("type", src.getTypeName());
            return obj;
        }

        @Override
        public MetaSkillVariable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject obj = json.getAsJsonObject();
            String originalString = obj.get("value").getAsString();
            // A missing expirationTime becomes 0, and the stored "type" property is not read back.
            long expirationTime = obj.has("expirationTime") ? obj.get("expirationTime").getAsLong() : 0;
            return new MetaSkillVariable(originalString, expirationTime);
        }
    }
}
