// Stand-in for the WorldEdit API: com.sk89q.worldedit.session.ClipboardHolder, a clipboard with the transform to paste it by.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.Transform;

public class ClipboardHolder {

	private final Clipboard clipboard;
	private Transform transform = new AffineTransform();

	public ClipboardHolder(Clipboard clipboard) {
		this.clipboard = clipboard;
	}

	public Clipboard getClipboard() {
		return clipboard;
	}

	public Transform getTransform() {
		return transform;
	}

	/**
	 * Real WorldEdit rejects a null transform here, but this stub stores it unchecked.
	 */
	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	public PasteBuilder createPaste(Extent targetExtent) {
		return new PasteBuilder(this, targetExtent);
	}
}
