/*
 * Tests change trackers that compare a field or value with a baseline and report to a
 * ChangeListener whenever their state is re-evaluated. The shared listener appends
 * source.isChanged() on every report, so the last entry is always the latest state. Each tracker
 * either watches a Swing field given to its constructor or is fed through setValue.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ChangeTest {
	private final List<Boolean> reported = new ArrayList<Boolean>();
	private final ChangeListener listener = source -> reported.add(source.isChanged());

	@Test
	void textChangeIsReportedAndWithdrawnWhenSetBack() {
		JTextField field = new JTextField("Oslo");
		TxtChange change = new TxtChange(field, listener);

		field.setText("Bergen");
		assertTrue(change.isChanged());
		assertTrue(reported.get(reported.size() - 1));

		// Setting the text back to the baseline withdraws the change, and the baseline itself is
		// left as it was.
		field.setText("Oslo");
		assertFalse(change.isChanged());
		assertFalse(reported.get(reported.size() - 1));
		assertEquals("Oslo", change.getOrigValue());

		field.setText("Bergen");
		// clearChanges makes the current text the new baseline.
		change.clearChanges();
		assertFalse(change.isChanged());
		assertEquals("Bergen", change.getOrigValue());
	}

	@Test
	void dateChangeComparesDatesNotText() {
		DateField field = new DateField();
		// Deprecated Date constructor: year minus 1900 and a zero-based month, so 1 June 2024.
		field.setDate(new Date(124, 5, 1));
		DateFieldChange change = new DateFieldChange(field, listener);

		field.getTextField().setText("02.06.2024");
		assertTrue(change.isChanged());
		// The text differs from the formatted baseline but parses to the same date, so the change
		// is withdrawn.
		field.getTextField().setText("1.6.2024");
		assertFalse(change.isChanged());
		assertFalse(reported.get(reported.size() - 1));
	}

	@Test
	void objectChangeTakesClearedValueAsBaseline() {
		// Starts from a null baseline; the single setValue gives exactly one report.
		ObjectChange change = new ObjectChange(null);
		change.addChangeListener(listener);
		change.setValue("image");
		assertTrue(change.isChanged());
		assertEquals(List.of(true), reported);

		change.clearChanges();
		assertFalse(change.isChanged());
		change.setValue(null);
		assertTrue(change.isChanged());
	}

	@Test
	void cleanupStopsReporting() {
		JTextField field = new JTextField();
		TxtChange change = new TxtChange(field, listener);
		// After cleanup the tracker no longer listens to the field, so later edits report nothing.
		change.cleanup();
		field.setText("x");
		assertTrue(reported.isEmpty());
	}
}
