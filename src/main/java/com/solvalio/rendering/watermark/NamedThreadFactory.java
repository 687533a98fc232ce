package com.solvalio.rendering.watermark;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A simple thread factory that creates named daemon threads.
 */
public class NamedThreadFactory implements ThreadFactory {
	final String namePrefix;
	final int priority;

	/**
	 * Static, so each factory gets its own pool number, as in "rendering-1-thread-1".
	 */
	static final AtomicInteger poolCount = new AtomicInteger(1);
	final AtomicInteger threadCount = new AtomicInteger(1);

	private ThreadGroup group;

	/**
	 * Constructs a new instance of the thread factory
	 * @param name The name of the thread pool
	 * @param priority The priority of the threads
	 */
	public NamedThreadFactory(String name, int priority) {
		this.namePrefix = name + "-" + poolCount.getAndIncrement() + "-thread-";
		this.priority = priority;
		// Any failure leaves group null, and Thread then picks the group as for the creating
		// thread.
		try{ 
			ThreadGroup tgroup = findMainThreadGroup();
			if (tgroup != null)
				tgroup.checkAccess();
			group = tgroup;
		} catch (Throwable t){ 
		}
	}

	/**
	 * Finds the thread group named "main" among the groups of the current thread.
	 */
	public ThreadGroup findMainThreadGroup() {
		Thread t = Thread.currentThread();
		ThreadGroup tgroup = t.getThreadGroup();
		while (tgroup != null){
			if ("main".equalsIgnoreCase(tgroup.getName()))
				return tgroup;
			tgroup = tgroup.getParent();
		}

		return null;
	}
	
	/**
	 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	 */
	public Thread newThread(Runnable runnable) {
		Thread result = new Thread(group, runnable, namePrefix + threadCount.getAndIncrement());
		// Daemon threads do not keep the JVM alive.
		result.setDaemon(true);
		if (result.getPriority() != priority)
			result.setPriority(priority);

		return result;
	}
}
