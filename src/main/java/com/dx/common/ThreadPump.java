/*
 * A single-thread executor runs the tasks in the order run is called. Each task is wrapped so that
 * its RuntimeException goes to ExceptionHandler and the next task still runs.
 */
package com.dx.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another on a background thread of its own.
 */
public class ThreadPump {

	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPump");
			// Daemon, so pending tasks do not keep the JVM alive at exit.
			thread.setDaemon(true);
			return thread;
		}
	});

	public void run(final Runnable task) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					ExceptionHandler.handle(e);
				}
			}
		});
	}
}
