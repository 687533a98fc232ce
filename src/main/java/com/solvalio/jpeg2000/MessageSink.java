/*
 * Forwards info, warning and severe messages to a java.util.logging Logger and drops them silently
 * when the logger is null. The flags are the bits 1, 2 and 4; these methods never read them.
 */
package com.solvalio.jpeg2000;

import java.util.logging.Logger;

public class MessageSink
{
	
	public static final int FLAG_SEVERE = 0x0001;
	public static final int FLAG_WARNING = FLAG_SEVERE << 1;
	public static final int FLAG_INFO = FLAG_WARNING << 1;

	private Logger logger;

	public MessageSink(Logger logger)
	{
		this.logger = logger;
	}

	public void info(String msg)
	{
		if (logger != null)
			logger.info(msg);
	}

	public void warning(String msg)
	{
		if (logger != null)
			logger.warning(msg);
	}
	
	public void severe(String msg)
	{
		if (logger != null)
			logger.severe(msg);
	}

}
