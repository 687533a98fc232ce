/*
 * Record of type 4132 carrying a transform and a mode number; EmfPathBuilder reads both to update
 * its world transform.
 */
package com.solvalio.metafile.emf;

import java.awt.geom.AffineTransform;

public class ModifyWorldTransformRecord extends MetafileRecord {
 private AffineTransform transform;
 private int mode;

 public ModifyWorldTransformRecord(AffineTransform inTransform, int inMode) {
  transform = inTransform;
  type = 4132;
  mode = inMode;
 }

 public AffineTransform getTransform() {
  return transform;
 }

 public int getMode() {
  return mode;
 }
}
