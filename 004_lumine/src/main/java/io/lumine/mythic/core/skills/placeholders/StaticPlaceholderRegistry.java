/*
 * Stores fixed placeholder replacements in the inherited dictionary, keyed by each name wrapped in
 * angle brackets.
 */
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.core.utils.string.replacer.AhoCorasickReplacer;

public class StaticPlaceholderRegistry extends AhoCorasickReplacer {

	public boolean hasPlaceholders() {
		// An empty dictionary means there is nothing to replace.
		return !dictionary.isEmpty();
	}

	@Override
	public void register(String placeholder, String rep) {
		this.dictionary.put("<" + placeholder + ">", rep); //all custom placeholders start with "<" and end with ">"
		uncompile();
	}
}
