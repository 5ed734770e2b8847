/*
 * Passes 0 to VerticalFlowLayout and adds nothing else.
 */
package com.dx.gui;

/**
 * A list of rows: children stacked top down at their preferred heights, full width, no gaps.
 */
public class ListLayout extends VerticalFlowLayout {
	public ListLayout() {
		super(0);
	}
}
