/*
 * Event for an embedded file that got issues from both PDF/A conversions; it carries only the
 * document.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;

public interface EmbeddedFileContext extends Event2 {

	public Context2 getDocument();

}
