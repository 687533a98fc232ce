/*
 * Wraps raw record bytes in RecordData and keeps the position number that getIndex returns.
 */
package com.solvalio.metafile.emf;

public class BytesRecord extends MetafileRecord.RecordData implements IndexedSource {
 private int index;

 public BytesRecord(byte[] bytesData, int iIndex) {
  super(bytesData);
  index = iIndex;
 }

 @Override
 public int getIndex() {
  return index;
 }

}
