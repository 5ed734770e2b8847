package com.dx.gui;

/**
 * The older name of the date and time field; it works as DateTimeField2.
 */
public class DateTimeField extends DateTimeField2 {
}
