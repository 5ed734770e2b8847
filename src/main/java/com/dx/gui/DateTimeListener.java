/*
 * Callback for a field's value change. For DateField and DateTimeField2 the source is the panel,
 * not an inner text field.
 */
package com.dx.gui;

/**
 * Told when a date or time field takes a new value (set by code, picked, or typed and then
 * confirmed with Enter or by leaving the field).
 */
public interface DateTimeListener {

	void dateTimeChanged(Object source);
}
