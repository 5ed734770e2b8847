/*
 * append adds items under the queue's monitor and wakes the worker thread that startRunning
 * starts. The worker waits while the queue is empty, then copies and clears it under the lock and
 * calls the listeners outside the lock, so appenders never wait on them. Items appended before
 * startRunning are kept for the first batch.
 */
package com.dx.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gathers items appended from any thread (e.g. scans) and hands them in batches to the listeners
 * on its own thread: everything appended while the listeners work comes in the next batch.
 */
public class Pump<T> {

	private final List<T> queue = new ArrayList<T>();
	/**
	 * Copy-on-write, so addListener may run while the worker iterates over the listeners.
	 */
	private final List<PumpListener<T>> listeners = new CopyOnWriteArrayList<PumpListener<T>>();

	public void addListener(PumpListener<T> listener) {
		listeners.add(listener);
	}

	public void append(T item) {
		synchronized (queue) {
			queue.add(item);
			queue.notifyAll();
		}
	}

	public void startRunning() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					List<T> batch;
					synchronized (queue) {
						while (queue.isEmpty()) {
							try {
								queue.wait();
							} catch (InterruptedException e) {
								// An interrupt ends the worker; items still queued are then never
								// delivered.
								return;
							}
						}
						batch = new ArrayList<T>(queue);
						queue.clear();
					}
					for (PumpListener<T> listener : listeners) {
						try {
							listener.handle(batch);
						} catch (RuntimeException e) {
							// A failing listener is reported, and the remaining listeners still
							// get the batch.
							ExceptionHandler.handle(e);
						}
					}
				}
			}
		}, "Pump");
		// Daemon, so the worker does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
}
