/*
 * Called once per batch, with a fresh list the pump no longer touches and that is never empty.
 */
package com.dx.common;

import java.util.List;

/**
 * Receives the items a {@link Pump} has gathered, on the pump's thread.
 */
public interface PumpListener<T> {

	void handle(List<T> data);
}
