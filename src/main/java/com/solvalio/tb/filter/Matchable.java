/*
 * A single yes-or-no answer produced by FontContext.getMatchable.
 */
package com.solvalio.tb.filter;

public interface Matchable {
    boolean isMatch();
}
