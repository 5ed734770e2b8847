/*
 * Three refund calls: part of a receipt (chosen tickets and an amount), a whole receipt, or
 * tickets alone. Each records the user id and cash register number, and any failure is thrown as
 * Exception.
 */
package com.dx.ebillett.server;

import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

/** Refunds of e-ticket purchases through the payment host, done on the server (RemoteRefundImpl). */
public interface RemoteRefund {
	void refund(Ebreceipt ebreceipt, List<TicketVar> tickets, float amount, long userID, long cashRegisterNumber) throws Exception;

	void refund(Ebreceipt ebreceipt, long userID, long cashRegisterNumber) throws Exception;

	void refund(List<TicketVar> tickets, long userID, long cashRegisterNumber) throws Exception;
}
