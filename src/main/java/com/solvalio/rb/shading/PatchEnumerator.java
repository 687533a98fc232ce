/*
 * Lazily turns a linked list of patches into a stream of shading edges. When the pending edges run
 * out, the next patch is taken, its 16 control points are mapped through the given transform, and
 * it is subdivided along x and then each piece along y. The pieces' edges are gathered, sorted,
 * and handed out one at a time by nextElement.
 */
package com.solvalio.rb.shading;

import java.awt.geom.AffineTransform;
import java.util.Enumeration;

public class PatchEnumerator implements Enumeration<ShadeEdge> {

	private CoonsPatch remainingPatches;
	private CoonsPatch currentPatch;
	private ShadeEdge pendingElement;
	private AffineTransform transform;

	public PatchEnumerator(CoonsPatch patches, AffineTransform clip) {
		remainingPatches = patches;
		transform = clip;
		currentPatch = null;
		pendingElement = null;
	}

	@Override
	public boolean hasMoreElements() {

		while ((pendingElement == null) && ((currentPatch != null) || (remainingPatches != null))) {
			if ((currentPatch == null) && (remainingPatches != null)) {
				// A new patch is built from the list head and unlinked, so processing it leaves
				// the rest of the list alone.
				currentPatch = new CoonsPatch(remainingPatches);
				currentPatch.next = null;
				remainingPatches = remainingPatches.next;
				// The transform is applied in place to all 16 control points.
				for (int y=0; y < 16; y++) {
					transform.transform(currentPatch.controls[y], currentPatch.controls[y]);
				}
			}
			while (pendingElement == null && currentPatch != null) {
				// the x subdivision
				while (currentPatch.subdivide(true)) {
				}
				CoonsPatch subtree = currentPatch;
				currentPatch = currentPatch.next;
				subtree.next = null;
				// the y subdivision
				while (subtree.subdivide(false)) {
				}
				CoonsPatch parent = subtree;
				CoonsPatch child = parent.next;
				while (child != null) {
					while (child.subdivide(false)) {
					}
					parent.next = child;
					parent = child;
					child = parent.next;
				}
				while (subtree != null) {
					// Each piece adds its edges to the pending chain.
					pendingElement = subtree.buildPatch(pendingElement);
					subtree = subtree.next;
				}
				if (pendingElement != null) {
					pendingElement = ShadeEdge.sortEdgeList(pendingElement);
				}
			}
		}

		if (pendingElement != null) {
			return true;
		}

		return false;
	}

	@Override
	public ShadeEdge nextElement() {
		ShadeEdge result = null;
		if (hasMoreElements()) {
			result = pendingElement;
			pendingElement = pendingElement.next;
		}
		return result;
	}
}
