/*
 * A common view of single-date and date-time fields, so the from/to handler can read, set and
 * observe either kind the same way.
 */
package com.dx.gui;

import java.util.Date;

/**
 * What FromToDateTimeFieldHandler needs of a DateField or a DateTimeField2.
 */
interface DateTimeInput {

	Date getDate();

	void setDate(Date date);

	void addDateTimeListener(DateTimeListener listener);

	void removeDateTimeListener(DateTimeListener listener);
}
