/*
 * A section of a multi-part format: a token guarded by an optional condition.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.Token;

public interface Section2 extends Token {

	Condition getCondition();

	void setCondition(Condition condition);

}
