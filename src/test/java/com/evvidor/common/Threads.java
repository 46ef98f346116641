package com.evvidor.common;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a check on four threads at once, for the helpers that threads share.
 */
public final class Threads {

	public static final int COUNT = 4;

	/** A check that thread number {@code thread} runs; it holds when the thread got its own result. */
	public interface Check {
		boolean holds(int thread) throws Exception;
	}

	private Threads() {
	}

	/** Asserts that the check holds each of the given times on each of the threads, all running at once. */
	public static void assertHoldsOnEachThread(final int times, final Check check) throws Exception {
		// As many pool threads as checks, so all four really run at the same time.
		ExecutorService pool = Executors.newFixedThreadPool(COUNT);
		try {
			List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
			for (int t = 0; t < COUNT; t++) {
				final int thread = t;
				results.add(pool.submit(new Callable<Boolean>() {
					public Boolean call() throws Exception {
						for (int i = 0; i < times; i++) {
							if (!check.holds(thread)) {
								return false;
							}
						}
						return true;
					}
				}));
			}
			// get() waits for each thread and rethrows an exception from a check, wrapped in
			// ExecutionException.
			for (Future<Boolean> result : results) {
				assertTrue("a thread got another thread's result", result.get());
			}
		} finally {
			// In finally, so a failed assertion still stops the pool threads.
			pool.shutdown();
		}
	}
}
