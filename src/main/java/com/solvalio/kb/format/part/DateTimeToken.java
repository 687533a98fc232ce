/*
 * Marker type for tokens that render parts of a date or time.
 */
package com.solvalio.kb.format.part;

import com.solvalio.kb.format.Token;

public interface DateTimeToken extends Token {

}
