/*
 * Exposes six float measures: four edges plus header and footer.
 */
package com.solvalio.sheet;

public interface MarginProvider {
	float getTop();
	float getBottom();
	float getLeft();
	float getRight();
	float getHeader();
	float getFooter();
}
