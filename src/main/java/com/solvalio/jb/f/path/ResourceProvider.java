/*
 * Interface for objects that hand out a content factory on request.
 */
package com.solvalio.jb.f.path;

import com.solvalio.edit.ContentFactory;

/**
 * Supplies a resource.
 */
public interface ResourceProvider {
	public ContentFactory getResource();
}
