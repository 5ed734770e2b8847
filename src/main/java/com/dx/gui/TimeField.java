/*
 * DateTextField built with true passed to the superclass; the second constructor also sets a
 * starting time.
 */
package com.dx.gui;

import java.util.Date;

/**
 * A text field for a time of day as HH:mm. getDate() gives the time on 1 January 1970 (as
 * TextUtil.parseTime), or the value last set while the text still shows it.
 */
public class TimeField extends DateTextField {

	public TimeField() {
		super(true);
	}

	public TimeField(Date time) {
		this();
		setDate(time);
	}
}
