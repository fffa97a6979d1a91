/*
 * Draws particles on the surface where an equation in x, y and z is near zero, around a target
 * location or entity. The constructor reads the equation, the half-size of the sampling box,
 * constant variables and orientation settings. Each cast builds or reuses a cached expression
 * template and binds the constants to an instance of it. It then picks a grid step that keeps the
 * sample count near the cap and walks the grid in renderGrid. Each grid point whose value is
 * within tolerance is rotated by yaw and pitch and drawn through the inherited playParticleEffect.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythic.core.utils.math.MathExpressions;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "effect:particleEquation",
        aliases = {"e:peq", "peq", "particleEquation"})
public class ParticleEquationEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {

    protected final String equationStr;
    protected final PlaceholderDouble precision;
    protected final PlaceholderDouble tolerance;
    // Half-widths of the sampling box: the grid runs from -extent to +extent on each axis, centred
    // on the target.
    protected final double extentX, extentY, extentZ;
    protected final PlaceholderInt maxSamples;
    // Constants bound on every cast; holds "r" equal to the radius unless the variables option
    // already defines r.
    protected final Map<String, Double> constVariables;
    // Stays null until the first cast that builds successfully; a failed build leaves it null, so
    // later casts retry and log again.
    private volatile Expression equationTemplate;

    protected final boolean relative;
    protected final PlaceholderDouble yawDeg;
    protected final PlaceholderDouble pitchDeg;

    public ParticleEquationEffect(SkillExecutor manager,
                                  File file,
                                  String skill,
                                  MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;
        this.equationStr = mlc.getString("equation", "(x*x + y*y + z*z) - r*r");
        this.precision = mlc.getPlaceholderDouble("precision", 0.25);
        this.tolerance = mlc.getPlaceholderDouble("tolerance", 0.1);
        // The 0.01 floor keeps r and the fallback extents positive, so the grid is never empty.
        double radius = Math.max(mlc.getDouble("radius", 4.0), 0.01);
        double ex = mlc.getDouble("extentx", -1.0);
        double ey = mlc.getDouble("extenty", -1.0);
        double ez = mlc.getDouble("extentz", -1.0);
        // Only positive values override, so the default of -1 falls back to the radius, e.g. 4.0.
        this.extentX = ex > 0 ? ex : radius;
        this.extentY = ey > 0 ? ey : radius;
        this.extentZ = ez > 0 ? ez : radius;
        this.maxSamples = mlc.getPlaceholderInteger("maxsamples", 250000);
        Map<String, Double> vars = new LinkedHashMap<>(parseVariables(mlc.getString("variables", "")));
        // putIfAbsent lets a user-supplied r take priority over the radius option.
        vars.putIfAbsent("r", radius);
        this.constVariables = vars;
        this.relative    = mlc.getBoolean("relative", false);
        this.yawDeg      = mlc.getPlaceholderDouble("yaw", 0.0);
        this.pitchDeg    = mlc.getPlaceholderDouble("pitch", 0.0);
    }

    // Parses "name=value;name=value" into an ordered map. Entries without exactly one '=', with an
    // empty name or with a non-numeric value are logged and skipped. A repeated name keeps its
    // last value, and blank input gives an empty map.
    private Map<String, Double> parseVariables(String variablesStr) {
        if (variablesStr == null || variablesStr.trim().isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Double> out = new LinkedHashMap<>();
        for (String part : variablesStr.split(";")) {
            String p = part.trim();
            if (p.isEmpty()) continue;
            // A part such as "a=1=2" splits into three pieces and is rejected by the length check.
            String[] kv = p.split("=");
            if (kv.length != 2) {
                Log.warn("[peq] Ignoring variable '{}': expected key=value", p);
                continue;
            }
            String key = kv[0].trim();
            String val = kv[1].trim();
            if (key.isEmpty()) {
                Log.warn("[peq] Ignoring variable with empty name in '{}'", part);
                continue;
            }
            try {
                out.put(key, Double.parseDouble(val));
            } catch (NumberFormatException nfe) {
                Log.warn("[peq] Variable '{}' value '{}' is not a number; skipping.", key, val);
            }
        }
        return out;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // No target entity is passed, unlike castAtEntity. Both casts report SUCCESS even when the
        // expression fails to build.
        Collection<AbstractPlayer> audience = SkillAudience.getEffective(this.audience, data, null);
        playParticleEquationEffect(data, target, audience);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Collection<AbstractPlayer> audience = SkillAudience.getEffective(this.audience, data, target);
        playParticleEquationEffect(data, target.getLocation(), audience);
        return SkillResult.SUCCESS;
    }

    protected void playParticleEquationEffect(SkillMetadata data,
                                              AbstractLocation center,
                                              Collection<AbstractPlayer> audience) {
        // The volatile field is read once into a local so the rest of the method uses a single
        // consistent reference.
        Expression template = this.equationTemplate;
        if (template == null) {
            try {
                Set<String> varNames = new LinkedHashSet<>();
                varNames.add("x"); varNames.add("y"); varNames.add("z");
                // The builder must know every variable name before build(); an unknown name in the
                // equation makes the build throw, and that is logged here.
                varNames.addAll(constVariables.keySet());
                template = new ExpressionBuilder(equationStr)
                        .variables(varNames)
                        .build();
                this.equationTemplate = template;
            } catch (Throwable t) {
                Log.error("[peq] Failed to build expression '{}': {}", equationStr, t.getMessage());
                return;
            }
        }

        // Variables are set on the instance returned by MathExpressions.instantiate, not on the
        // cached template.
        Expression expression = MathExpressions.instantiate(template);
        for (Map.Entry<String, Double> e : constVariables.entrySet()) {
            expression.setVariable(e.getKey(), e.getValue());
        }

        double effYawDeg   = this.yawDeg.get(data);
        double effPitchDeg = this.pitchDeg.get(data);

        if (this.relative) {
            try {
                // Adds the caster's facing to the configured angles; if the caster's location
                // can't be read, the configured angles are used alone.
                AbstractLocation loc = data.getCaster().getEntity().getLocation();
                effYawDeg   += loc.getYaw();
                effPitchDeg += loc.getPitch();
            } catch (Throwable ignored) { }
        }

        double yawRad   = Math.toRadians(effYawDeg);
        double pitchRad = Math.toRadians(effPitchDeg);

        final double minX = -extentX, maxX = extentX;
        final double minY = -extentY, maxY = extentY;
        final double minZ = -extentZ, maxZ = extentZ;

        // Grid size and sample cap
        double precision = Math.max(this.precision.get(data), 0.01);
        int maxSamples = Math.max(this.maxSamples.get(data), 1);

        // Planned points per axis are span/precision + 1. With extent 4 and precision 0.25,
        // 8/0.25+1 = 33 per axis, 35937 in total, which is under the default cap of 250000.
        int nx0 = Math.max(1, (int) Math.floor((maxX - minX) / precision) + 1);
        int ny0 = Math.max(1, (int) Math.floor((maxY - minY) / precision) + 1);
        int nz0 = Math.max(1, (int) Math.floor((maxZ - minZ) / precision) + 1);
        long planned = (long) nx0 * ny0 * nz0;

        final double step;
        if (planned <= maxSamples) {
            step = precision;
        } else {
            // The cube root spreads the reduction evenly over three axes. With 35937 planned and a
            // cap of 1000, scale is about 3.3, so step is about 0.825. That gives floor(8/0.825)+1
            // = 10 points per axis, or 1000 in total.
            double scale = Math.cbrt((double) planned / maxSamples);
            step = precision * Math.max(1.0, scale);
        }

        renderGrid(data, center, audience, expression, minX, minY, minZ, step, yawRad, pitchRad);
    }

    private void renderGrid(SkillMetadata data,
                            AbstractLocation center,
                            Collection<AbstractPlayer> audience,
                            Expression expression,
                            double minX, double minY, double minZ,
                            double step,
                            double yawRad, double pitchRad) {
        final double cx = center.getX();
        final double cy = center.getY();
        final double cz = center.getZ();

        AbstractLocation particleLocation = center.clone();
        // Counts are recomputed from the final step; extent*2 equals the max-min span used in the
        // planning step above.
        int nx = Math.max(1, (int) Math.floor((extentX * 2.0) / step) + 1);
        int ny = Math.max(1, (int) Math.floor((extentY * 2.0) / step) + 1);
        int nz = Math.max(1, (int) Math.floor((extentZ * 2.0) / step) + 1);

        // A negative tolerance is raised to zero, so only points that evaluate to exactly zero are
        // drawn.
        double tolerance = Math.max(this.tolerance.get(data), 0.0);

        double cosY = Math.cos(yawRad),   sinY = Math.sin(yawRad);
        double cosP = Math.cos(pitchRad), sinP = Math.sin(pitchRad);

        for (int ix = 0; ix < nx; ix++) {
            double xLocal = minX + ix * step;

            for (int iy = 0; iy < ny; iy++) {
                double yLocal = minY + iy * step;

                for (int iz = 0; iz < nz; iz++) {
                    double zLocal = minZ + iz * step;
                    // Grid points are rotated by yaw about the vertical axis first, then by pitch.
                    // The equation is evaluated at the unrotated grid point, and the particle is
                    // placed at the rotated offset from the center.
                    double x1 = xLocal * cosY - zLocal * sinY;
                    // Yaw turns the offset about the vertical axis, mixing x and z.
                    double z1 = xLocal * sinY + zLocal * cosY;
                    double y1 = yLocal;
                    // Pitch then turns the yawed offset about the x axis, mixing y and z.
                    double y2 = y1 * cosP - z1 * sinP;
                    double z2 = y1 * sinP + z1 * cosP;
                    double x2 = x1;
                    // The equation sees grid coordinates before rotation, so the same points pass
                    // the test whatever the orientation.
                    expression.setVariable("x", xLocal);
                    expression.setVariable("y", yLocal);
                    expression.setVariable("z", zLocal);

                    double result;
                    try {
                        result = expression.evaluate();
                    } catch (Throwable ignored) {
                        // A point whose evaluation throws is skipped, and the rest of the grid is
                        // still sampled.
                        continue;
                    }
                    // Tolerance is measured in units of the equation's value, not distance. With
                    // the default sphere and r=4, the point (4,0,0) gives 0 and is drawn. The
                    // point (3.75,0,0) gives -1.9375 and is skipped at tolerance 0.1.
                    if (Math.abs(result) <= tolerance) {
                        // One cloned location is reused for every drawn point, and the same object
                        // is passed to playParticleEffect each time.
                        particleLocation.setX(cx + x2);
                        particleLocation.setY(cy + y2);
                        particleLocation.setZ(cz + z2);

                        playParticleEffect(data, particleLocation, audience);
                    }
                }
            }
        }
    }
}
