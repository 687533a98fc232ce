package com.solvalio.tb.event;

/* The root event meta-type.
 *
 *  The marker interface doesn't carry much in the way of "interface", but its subtypes
 *  provide the type information by which the dispatcher organizes its subscribers.
 */
public interface Event2
{
}
