package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.lib.lang3.StringUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import io.lumine.mythic.bukkit.utils.text.LevenshteinDistance;

/**
 * String lookup helpers that rank substring matches and fall back to edit-distance matching.
 */
public class CollectionUtils {

	/**
	 * Filter a collection of strings to see if any items match our lookup
	 * @param lookup the string to search for
	 * @param collection the strings to search through
	 */
	public static List<String> filterMatches(String lookup, Collection<String> collection) {
		// Depth 0 gives substring matching only and no edit-distance fallback.
		return filterMatches(lookup, collection, 0);
	}
	
	
	/**
	 * Filter a collection to see if any items match our lookup ***at a given level of possible difference***
	 * 
	 * Will always perform a quick similarity search first and return its matches if there are any.
	 * 
	 * If no matches are found in the earlier search, attempts to find a list of matches based on a gradiant.
	 * 
	 * @param lookup the string to search for
	 * @param collection the strings to search through
	 * @param similarityDepth   Maximum amount of difference to take into account for this search
	 */
	public static List<String> filterMatches(String lookup, Collection<String> collection, int similarityDepth) {
		
		// attempt at a quick/dirty approach to getting matches. Filters based solely on similarity, doesn't do any actual string matching per-char
		List<String> matches = collection.stream()
				// filter based on case-insensitive containment
				.filter(item -> StringUtils.containsIgnoreCase(item, lookup))
				// then, we want to sort the matches
				.sorted(new Comparator<String>() {
					// The sort is stable, so items that compare equal keep the collection's
					// iteration order.
					@Override
					public int compare(String s1, String s2) {
						// Check if item starts with lookup string (case-sensitive and case-insensitive)
				        boolean s1ExactStartsWith = s1.startsWith(lookup);
				        // An exact-case prefix ranks first, then a case-insensitive prefix, then
				        // any other containment; e.g. for "Zo", "Zombie" comes before "zorro" and
				        // "zorro" before "BigZo".
				        boolean s2ExactStartsWith = s2.startsWith(lookup);
				        boolean s1StartsWith = StringUtils.startsWithIgnoreCase(s1, lookup);
				        boolean s2StartsWith = StringUtils.startsWithIgnoreCase(s2, lookup);
				        
				        // first check for if our item has an exact match
				        if (s1ExactStartsWith && !s2ExactStartsWith) {
				            return -1; // item1 starts with exactly, item2 does not
				        } else if (!s1ExactStartsWith && s2ExactStartsWith) {
				            return 1; // item1 does not start with exactly, item2 does
				        }
				        
				        // next check for if our item has a "startswith" match
				        if (s1StartsWith && !s2StartsWith) {
				            return -1; // item1 starts with, item2 does not
				        } else if (!s1StartsWith && s2StartsWith) {
				            return 1; // item1 does not start with, item2 starts with
				        }
				        
				        return 0; // equal or both do not start with
					}
				}).collect(Collectors.toList());
		
			// The edit-distance pass runs only when no item contains the lookup, so a single
			// substring hit hides close misspellings.
			if (!matches.isEmpty()) {
				// return the quick/dirty matches
				return matches;
			} else {
				// If no matches, we initiate a much slower check that has the potential for matching based on difference per character
				if (similarityDepth > 0) {
					
					// Thresholds rise from 1, so the first non-empty result holds only the closest
					// matches found; e.g. with depth 3, matches within distance 1 are returned
					// without trying 2.
					for (int i = 1; i <= similarityDepth; i++) {
						// A fresh instance per threshold; -1 from apply marks a distance above the
						// threshold.
						LevenshteinDistance ld = new LevenshteinDistance(i);
						matches = collection.stream()
								.filter(item -> ld.apply(item.toLowerCase(), lookup.toLowerCase()) != -1)
								.collect(Collectors.toList());
						
						// The results keep the collection's order and are not ranked like
						// substring matches.
						if (!matches.isEmpty()) return matches;
					}
				}
			}

			// Reached with an empty list when nothing matched at any depth.
			return matches;
	}
	
}
