package com.dx.ebillett.seats;

/**
 * STAND-IN for the DXPos card terminal library (the vendor's driver for the payment terminal at
 * the box office; no terminal or driver exists on this machine). It acts as a terminal at which
 * no card is presented: a purchase shows "Sett inn kort" for a moment and then ends cancelled
 * (11); a reconciliation (administration 3) completes with an empty merchant receipt. Only a
 * test's own call to approveNextPurchase makes the next purchase approved (10), with receipt
 * data in the terminal's form (key=value lines: cardno, cardissuerid, signature1, signature2).
 */
public class DXPosLib implements DXPosInterface
{
	private static final DXPosLib instance = new DXPosLib();
	private static final int POLLS = 5;
	private static String approval;
	private static String status = "";
	private static String receiptData = "";
	private static String error = "";
	private static String merchantReceipt = "";
	private int state;
	private int polls;
	private boolean purchase;

	public static DXPosInterface getInstance() throws DXPosException
	{
		return instance;
	}

	/** Makes the next purchase approved, paid with the card number and issuer given. */
	public static synchronized void approveNextPurchase(String cardNo, int issuerID)
	{
		approval = String.format("cardno=%s\ncardissuerid=%d\nsignature1=\nsignature2=\n", cardNo, issuerID);
	}

	public static synchronized String getStatus()
	{
		return status;
	}

	public static synchronized String getReceiptData()
	{
		return receiptData;
	}

	public static synchronized String getError()
	{
		return error;
	}

	public static synchronized String getMerchantReceipt()
	{
		return merchantReceipt;
	}

	public int dxPosGetInitFinished()
	{
		return 1;
	}

	public int dxPosGetInitError()
	{
		return 0;
	}

	public void dxPosPurchase(int amount, int vat, int cashback, String reference, int mode)
	{
		synchronized (DXPosLib.class)
		{
			start(true, String.format("Bel\u00f8p %d,%02d - sett inn kort", amount / 100, amount % 100));
		}
	}

	public void dxPosAdministration(int operation)
	{
		synchronized (DXPosLib.class)
		{
			start(false, "Avstemming");
		}
	}

	private void start(boolean purchase, String text)
	{
		this.purchase = purchase;
		state = 1;
		polls = 0;
		status = text;
		receiptData = "";
		error = "";
	}

	public int dxPosGetCompleted()
	{
		synchronized (DXPosLib.class)
		{
			if (state == 1 && ++polls >= POLLS)
			{
				if (!purchase)
				{
					state = 10;
					merchantReceipt = "Avstemming\nIngen transaksjoner\n";
				}
				else if (approval != null)
				{
					state = 10;
					receiptData = approval;
					approval = null;
					status = "Godkjent";
				}
				else
				{
					state = 11;
					status = "Avbrutt";
				}
			}
			return state;
		}
	}

	public void dxPosCancel() throws DXPosException
	{
		synchronized (DXPosLib.class)
		{
			if (state == 1)
			{
				state = 11;
				status = "Avbrutt";
			}
		}
	}
}
