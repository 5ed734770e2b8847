/*
 * Keeps what one list line shows in three protected fields that subclasses may also change. update
 * replaces all three before it notifies the single listener that the package sets, so the list
 * redraws only once every field holds its new value. Subclasses override getForeground,
 * getDuration and process to change the colour, the time on screen and what a scan admits.
 */
package com.dx.ebillett.admittance;

import com.dx.db.DatabaseException;

import java.awt.Color;

import javax.swing.Icon;

/**
 * One line of the admittance list: a text, a detail line and an icon, shown for getDuration()
 * seconds. Changes are handed to the list through fireChanged().
 */
public abstract class AdmittanceListEntry {
	protected String text;
	protected String details;
	protected Icon icon;
	private Runnable changeListener;

	public AdmittanceListEntry(String text, String details, Icon icon) {
		this.text = text;
		this.details = details;
		this.icon = icon;
	}

	public void update(String text, String details, Icon icon) {
		this.text = text;
		this.details = details;
		this.icon = icon;
		fireChanged();
	}

	/**
	 * Does nothing until a listener is set, so an entry changed before it joins the list changes
	 * without notice.
	 */
	protected void fireChanged() {
		if(changeListener != null)
			changeListener.run();
	}

	/**
	 * Only one listener is kept: a second call replaces the first, and null turns notification
	 * off.
	 */
	void setChangeListener(Runnable changeListener) {
		this.changeListener = changeListener;
	}

	public String getText() {
		return text;
	}

	public String getDetails() {
		return details;
	}

	public Icon getIcon() {
		return icon;
	}

	public Color getForeground() {
		return Color.white;
	}

	/** Seconds the entry stays in the list. */
	public int getDuration() {
		return 5;
	}

	/** Admits what the entry shows; entries without anything to admit do nothing. */
	public void process() throws DatabaseException {
	}
}
