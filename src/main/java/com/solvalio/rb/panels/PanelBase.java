/*
 * Contract shared by the side-pane panels, covering expansion, activation, content visibility,
 * locking and an activation policy. BasePanel.resolveActive reads the policy to keep or override a
 * requested active state.
 */
package com.solvalio.rb.panels;

public interface PanelBase {

	/**
	 * Uses the requested active state.
	 */
	static final int POLICY_DEFAULT = 0;

	/**
	 * Always active.
	 */
	static final int POLICY_ALWAYS_ACTIVE = 1;

	/**
	 * Never active.
	 */
	static final int POLICY_NEVER_ACTIVE = 2;

	ToolbarHost getContainer();

	void setExpanded(boolean expanded);

	boolean isExpanded();

	void setActive(boolean active);

	boolean isShowingContent();

	void setPolicy(int policy);

	int getPolicy();

	void setLocked(boolean locked);
}
