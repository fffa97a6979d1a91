/*
 * Holds unresolved world, min and max strings for a region and turns them into block Positions on
 * demand; it produces no target list of its own, and mechanics read the corners through getMin and
 * getMax. Both methods choose the world the same way: an empty world string falls back to the
 * world of the skill origin, and anything else is looked up by name. The corner string is split on
 * commas and its first three parts are parsed as integers. Any exception or error along the way
 * logs a config error and makes the method return null, so callers must handle null.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.World;

@MythicTargeter(
	author = "Ashijin",
	name = "region",
	aliases = {},
	description = "Special targeter to target a region. Only works with specific mechanics."
)
@Getter
public class RegionTargeter extends SkillTargeter {

	private PlaceholderString world;
	private PlaceholderString min;
	private PlaceholderString max;
	
	public RegionTargeter(SkillExecutor manager, MythicLineConfig config) {
		super(manager, config);
		this.min = config.getPlaceholderString(new String[]{"min"}, "0,0,0");
		this.max = config.getPlaceholderString(new String[]{"max"}, "0,0,0");
		// The empty default is what selects the origin's world in getMin and getMax.
		this.world = config.getPlaceholderString(new String[]{"world"}, "");
	}
	
	public Position getMin(SkillMetadata meta) {
		try {
				
			String strWorld = this.world.get(meta);
			World world;
			
			if (strWorld.isEmpty()) {
				world = BukkitAdapter.adapt(meta.getOrigin().getWorld());
				
			} else {
				world = Bukkit.getWorld(strWorld);
			}
			
			
			// "10,64,-5" becomes Position(10, 64, -5). Parts after the third are ignored, and
			// fewer than three parts throw an index exception that the catch below handles.
			String[] split = this.min.get(meta).split(",");
			Integer x = Integer.valueOf(split[0]);
	        Integer y = Integer.valueOf(split[1]);
	        Integer z = Integer.valueOf(split[2]);
	        
	        return Position.of(x, y, z, world);
	        
		} catch(Exception | Error ex){
			MythicLogger.errorTargeterConfig(this, this.config, "Invalid syntax for 'min' attribute");
			return null;
		}
	}
	
	// Same steps as getMin; only the attribute read and the logged message differ.
	public Position getMax(SkillMetadata meta) {
		try {

				
			String strWorld = this.world.get(meta);
			World world;
			
			if (strWorld.isEmpty()) {
				world = BukkitAdapter.adapt(meta.getOrigin().getWorld());
				
			} else {
				world = Bukkit.getWorld(strWorld);
			}
			
			
			String[] split = this.max.get(meta).split(",");
			Integer x = Integer.valueOf(split[0]);
	        Integer y = Integer.valueOf(split[1]);
	        Integer z = Integer.valueOf(split[2]);
	        
	        return Position.of(x, y, z, world);
	        
		} catch(Exception | Error ex){
			MythicLogger.errorTargeterConfig(this, this.config, "Invalid syntax for 'max' attribute");
			return null;
		}
	}
}
