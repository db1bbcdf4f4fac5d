/*
 * Logs elapsed milliseconds between System.nanoTime readings, measured either from the shared
 * startNanos or from a start value the caller passes.
 */
package com.io;

import android.util.Log;

/**
 * Timing log lines.
 */
public final class FrameTimer {
	public static long startNanos;

	public static void reset() {
		startNanos = System.nanoTime();
	}

	/** Logs the time since the last reset or tick and starts a new span. */
	public static void tick() {
		long now = System.nanoTime();
		// Integer division truncates, so 1,999,999 ns logs as 1 ms.
		Log.d("FrameTimer", "TICK: " + (now - startNanos) / 1000000L + " ms");
		startNanos = now;
	}

	public static void logElapsed(long start, String label) {
		Log.d("FrameTimer", label + ": " + (System.nanoTime() - start) / 1000000L + " ms");
	}

	/** start -1 means from startNanos. */
	public static void report(long start, String label) {
		logElapsed(start == -1L ? startNanos : start, label);
	}
}
