/*
 * A callback that is applied, one component at a time, over a whole component tree.
 */
package com.dx.common;

import java.awt.Component;

/**
 * Adjusts one component; GuiUtil.configure applies it to every component in a container.
 */
public interface ComponentConfigurator {

	void configure(Component component);
}
