package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Particle equation effect. Particle spawns in the 3D area between the caster and the target following the equation passed as parameter.
 * See {@link net.objecthunter.exp4j.Expression} documentation for more info on math expressions.
 * !!This mechanic is pretty CPU intensive, use with care!!
 * MythicLine: peq
 * Config options:
 * -equation: The equation to use.
 * -precision: The point spawning precision, 1 will spawn a ParticleEffect in each 1 block.
 * -tolerance: The tolerance of the equation. 0.1 will spawn a ParticleEffect in each point whose equation result has an absolute value <= 0.1 (is "almost" 0).
 * -variables: Additional optional variables to be passed to the equation, <symbol>=<number>, multiple variables separated by ";". E.g "a=1;b=2;c=3"
 */
@MythicMechanic(author = "Skill Author", name = "effect:particleEquation", aliases = {"e:peq","peq","particleEquation"})
public class ParticleEquationEffect extends ParticleEffect implements ITargetedEntitySkill, ITargetedLocationSkill {
    protected String equationStr;
    protected double precision;
    protected double tolerance;
    protected Map<String,Double> variables;


    protected Expression expression;
    public ParticleEquationEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // The triple loop can evaluate thousands of points per cast, so this mechanic only runs
        // off the main thread.
        this.threadSafetyLevel = ThreadSafetyLevel.ASYNC_ONLY;
        this.equationStr = mlc.getString("equation", "x^2 + y^2 + z^2");
        this.precision = mlc.getDouble("precision", 1);
        this.tolerance = mlc.getDouble("tolerance", 0.1);
        String variablesStr = mlc.getString("variables", "");
        variables = new HashMap<>();
        if(!variablesStr.isEmpty()){
            String[] vars = variablesStr.split(";");
            for(String var : vars){
                // Entries without exactly one "=" are silently dropped; a non-numeric value makes
                // parseDouble throw and fails construction.
                String[] kv = var.split("=");
                if(kv.length==2){
                    String key = kv[0];
                    double value = Double.parseDouble(kv[1]);
                    variables.put(key,value);
                }
            }
        }
        // x, y and z are always declared; extra variables are declared before build so the
        // equation may reference them.
        ExpressionBuilder builder = new ExpressionBuilder(this.equationStr).variables("x","y","z");
        for(String varName : variables.keySet()){
            builder.variable(varName);
        }
        this.expression = builder.build();

    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        Collection<AbstractPlayer> audience = this.audience.get(data, null);
        playParticleEquationEffect(data, target, audience);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Collection<AbstractPlayer> audience = this.audience.get(data, target);
        playParticleEquationEffect(data, target.getLocation(), audience);
        return SkillResult.SUCCESS;
    }

    protected void playParticleEquationEffect(SkillMetadata data, AbstractLocation target, Collection<AbstractPlayer> audience){
        SkillCaster caster = data.getCaster();
        AbstractLocation origin = data.getOrigin();
        // The target is cloned so the caller's location is never mutated here; each spawned
        // particle also clones the start location so world and pitch/yaw carry over while only x,
        // y and z change.
        AbstractLocation targetLocation = target.clone();
        AbstractLocation startLocation;
        if(fromOrigin){
            startLocation = origin;
        } else if (useEyeLocation){
            startLocation = caster.getEntity().getEyeLocation();
        } else {
            startLocation = caster.getEntity().getLocation();
        }
        // The scan covers the axis-aligned box spanning start and target, in world coordinates, so
        // the equation sees absolute x, y, z rather than offsets from the caster.
        double minX = Math.min(startLocation.getX(), targetLocation.getX());
        double minY = Math.min(startLocation.getY(), targetLocation.getY());
        double minZ = Math.min(startLocation.getZ(), targetLocation.getZ());
        double maxX = Math.max(startLocation.getX(), targetLocation.getX());
        double maxY = Math.max(startLocation.getY(), targetLocation.getY());
        double maxZ = Math.max(startLocation.getZ(), targetLocation.getZ());
        // Each axis takes about (max - min) / precision + 1 samples, so the cost grows with the
        // cube of that count: a 10-block cube at precision 0.5 evaluates the expression 21^3 =
        // 9261 times.
        Expression expression = new ExpressionBuilder(this.equationStr).variables("x","y","z").variables(variables.keySet()).build();
        for(double x = minX; x <= maxX; x+=precision){
            for(double y = minY; y <= maxY; y+=precision){
                for(double z = minZ; z <= maxZ; z+=precision){
                    expression.setVariable("x",x);
                    expression.setVariable("y",y);
                    expression.setVariable("z",z);
                    // Extra variables are constant per cast but still set on every point; each
                    // cast evaluates its own compiled copy of the expression.
                    for(Map.Entry<String,Double> entry : variables.entrySet()){
                        expression.setVariable(entry.getKey(),entry.getValue());
                    }
                    double result = expression.evaluate();
                    // Only points where the expression is within tolerance of zero get a particle,
                    // so the equation describes a surface such as x^2 + y^2 + z^2 - r^2.
                    if(Math.abs(result) <= tolerance){
                        AbstractLocation particleLocation = startLocation.clone();
                        particleLocation.setX(x);
                        particleLocation.setY(y);
                        particleLocation.setZ(z);
                        playParticleEffect(data, particleLocation, audience);
                    }
                }
            }
        }
    }
}
