/*
 * Keeps its own typed reference to the model given to DXTable, so select can forward the chosen
 * receipt to it; the model's rows become the table's rows.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Ebreceipt;
import com.dx.gui.DXTable;

/**
 * The log of a card payment service (Paynet, BBS) for the web receipt picked in SearchEbreceipt;
 * headers and widths come from the model.
 */
public class PaymentLogTable extends DXTable
{
	private final PaymentLogModel<?> model;

	public PaymentLogTable(PaymentLogModel<?> model)
	{
		super(model);
		this.model = model;
	}

	/** Shows the log rows of the receipt. */
	public void select(Ebreceipt receipt)
	{
		model.select(receipt);
	}
}
