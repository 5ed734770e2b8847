/*
 * One call asks for the message text; callers must check for null before sending.
 */
package com.dx.ebillett.sms;

/** Gives the text of an SMS to send; null when the user cancelled. */
public interface SMSInputHandler {
	String getText();
}
