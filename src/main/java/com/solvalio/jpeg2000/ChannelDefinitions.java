/*
 * Holds an array of ChannelDefinition entries and has no behaviour of its own.
 */
package com.solvalio.jpeg2000;

@SuppressWarnings("unused")
public class ChannelDefinitions
{
	ChannelDefinition[] components;
}
