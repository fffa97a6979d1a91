/*
 * Lists three drop methods; each constant stores its own name as text.
 */
package io.lumine.mythic.core.config;

public enum DropMethod {
	VANILLA("VANILLA"),
	FANCY("FANCY"),
	CHEST("CHEST");
	
	private String name;
	
	private DropMethod(String name) {
		this.name = name;
	}
}
