// Stand-in for the WorldEdit API: com.sk89q.worldedit.IncompleteRegionException, thrown when a selection lacks a point.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {

	public IncompleteRegionException() {
		super("Region not fully defined");
	}
}
