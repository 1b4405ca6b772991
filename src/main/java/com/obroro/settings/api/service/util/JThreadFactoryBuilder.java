/*
 * Fluent builder: set a prefix, then build a ThreadFactory that wraps the JDK default factory and
 * renames each thread it makes.
 */
package com.obroro.settings.api.service.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a ThreadFactory whose threads are named after a prefix, as prefix-1, prefix-2 and so on.
 */
public class JThreadFactoryBuilder {

	private String namePrefix = "thread";

	public JThreadFactoryBuilder setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
		return this;
	}

	public ThreadFactory build() {
		// Copied so a later setNamePrefix cannot rename threads of a factory that is already
		// built.
		String prefix = this.namePrefix;
		ThreadFactory defaultFactory = Executors.defaultThreadFactory();
		// Each built factory has its own counter, so numbering starts at 1 per build and stays
		// unique when threads are made concurrently.
		AtomicInteger count = new AtomicInteger();
		return runnable -> {
			Thread thread = defaultFactory.newThread(runnable);
			thread.setName(prefix + "-" + count.incrementAndGet());
			return thread;
		};
	}

}
