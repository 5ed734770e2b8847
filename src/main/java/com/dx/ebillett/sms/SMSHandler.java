/*
 * Server interface for sending SMS, with enums for the logged category, type and status. The first
 * overload takes an explicit list of recipients. The second takes an sql string and its varargs
 * arguments instead of a recipient list. The third takes one recipient plus optional person and
 * customer ids. All fail with IOException.
 */
package com.dx.ebillett.sms;

import java.io.IOException;
import java.util.List;

/**
 * Sends SMS through the gateway from the server and logs them in melding_beskrivelse (one row per
 * message) and melding (one row per recipient).
 */
public interface SMSHandler {
	/** Price category of a message (melding_beskrivelse.pris_kategori). */
	enum SMS_CATEGORY {
		/**
		 * The only category defined.
		 */
		sms
	}

	/** melding_beskrivelse.type: sent by a user (info) or by the system (system). */
	enum SMS_TYPE {
		info, system
	}

	/** melding.status. */
	enum SMS_STATUS {
		/**
		 * The only status defined.
		 */
		sendt
	}

	void sendSMS(long pid, List<String> recepients, String message, String description, boolean useDescriptionAsMessage) throws IOException;

	/** Returns the recipients that did not get the message, or null when all did. */
	List<String> sendSMS(long pid, String message, String description, boolean useDescriptionAsMessage, boolean isKunde, SMS_CATEGORY category, SMS_TYPE type, String sql, Object... args) throws IOException;

	/**
	 * personID and kundeID are boxed Longs, so null can be passed for either.
	 */
	void sendSMS(long pid, String recepient, String message, String description, boolean useDescriptionAsMessage, Long personID, Long kundeID, SMS_CATEGORY category, SMS_TYPE type) throws IOException;
}
