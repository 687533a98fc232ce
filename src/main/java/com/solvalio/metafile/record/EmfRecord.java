package com.solvalio.metafile.record;

import com.solvalio.emf.parser.RecordType;

/**
 * One record of an enhanced metafile.
 */
public interface EmfRecord {
	RecordType getType();
}
