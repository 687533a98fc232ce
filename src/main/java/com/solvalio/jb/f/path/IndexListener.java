/*
 * Callback interface that receives a single integer index.
 */
package com.solvalio.jb.f.path;

public interface IndexListener {
	public void onIndex(int index);
}
