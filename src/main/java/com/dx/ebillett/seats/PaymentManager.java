/*
 * Singleton that holds one handler for each of the four `Payment.PaymentMethod` values and tracks
 * which one is current. It registers itself with `ShoppingBasket` as a listener. When a
 * transaction completes or rolls back, or when the basket becomes empty, the current method
 * reverts to the default. `createTransaction` creates a `SaleTransaction`, lets the method handle
 * the payment, and then writes purchase and settlement rows. The refunds create a negative
 * transaction linked to the original and settle a negative ticket count. Every method change
 * clears the basket customer and notifies the listeners.
 */
package com.dx.ebillett.seats;

import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.Purchase;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SettlementCondition;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Responsible for managing payments.
 * 
 * Keeps track of the active payment method, and notifies listeners when it changes.
 */
public class PaymentManager implements ShoppingBasketListener, TransactionListener
{
	/**
	 * Holds a value from `methods`, or null if it was set with a key that is not in the map.
	 */
	private PaymentMethod currentPaymentMethod;
	private Payment.PaymentMethod defaultPaymentMethod;
	private HashMap<Payment.PaymentMethod, PaymentMethod> methods = new HashMap<Payment.PaymentMethod, PaymentMethod>();
	private ArrayList<PaymentManagerListener> listeners = new ArrayList<PaymentManagerListener>();

	private static PaymentManager instance = null;
	
	private PaymentManager()
	{
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
		
		methods.put(Payment.PaymentMethod.CASH, new CashPayment());
		methods.put(Payment.PaymentMethod.CARD, new CardPayment());
		methods.put(Payment.PaymentMethod.CREDIT, new CreditPayment());
		methods.put(Payment.PaymentMethod.INTERNET, new InternetPayment());
		
		// With the setting missing or false, cash is the default.
		defaultPaymentMethod = Settings.getInstance().getValueAsBoolean("credit_default", false) ? Payment.PaymentMethod.CREDIT : Payment.PaymentMethod.CASH; 
		currentPaymentMethod = methods.get(defaultPaymentMethod);		
	}
	
	/**
	 * The instance is created on the first call, and that registers it with the `ShoppingBasket`
	 * singleton.
	 */
	public static PaymentManager getInstance()
	{
		if (instance == null)
		{
			instance = new PaymentManager();
		}
		return instance;
	}
	
	public void addPaymentManagerListener(PaymentManagerListener listener)
	{
		listeners.add(listener);
	}
	
	public void removePaymentManagerListener(PaymentManagerListener listener)
	{
		listeners.remove(listener);
	}

	public SaleTransaction createTransaction(double amount, int number) throws Exception
	{
		return createTransaction(currentPaymentMethod, amount, number);
	}
	
	/**
	 * The refund is paid back by credit only when the original had exactly one payment and it was
	 * credit. Otherwise it is paid back as cash, so a single card payment is refunded as cash. The
	 * settled count is the negated `number`.
	 */
	public SaleTransaction refundTransaction(SaleTransaction transaction, int number) throws Exception
	{
		//Create a new transaction, with negative amount
		SaleTransaction newTransaction = DataObject.create(SaleTransaction.class, -transaction.getAmount(), transaction);
		
		//Generate payment
		List<Payment> payments = DataObject.load(Payment.class, "select * from eb_betaling where trans_id = ?", transaction.getID());
		if (payments == null || payments.size() == 0) throw new Exception("Finner ikke igjen betalingsmåter");

		PaymentMethod paymentMethod = null;
		if (payments.size() == 1 && payments.get(0).getPaymentMethod() == Payment.PaymentMethod.CREDIT)
		{
			paymentMethod = getPaymentMethod(Payment.PaymentMethod.CREDIT);
		}
		else
		{
			paymentMethod = getPaymentMethod(Payment.PaymentMethod.CASH);
		}		
		paymentMethod.handlePayment(newTransaction, -transaction.getAmount());
		
		//Create Purchase
		if (transaction.getPurchase() != null)
		{
			createSettlementData(transaction.getPurchase(), paymentMethod, Util.amountInt(-transaction.getAmount()), number * -1);
		}
		
		return newTransaction;
	}
	
	/**
	 * All tickets must belong to one sale transaction; the refund amount is the sum of their
	 * prices. Example: three tickets of 100 from one sale give a transaction of -300 and a
	 * settlement count of -3.
	 */
	public SaleTransaction refundTransaction(List<TicketVar> tickets) throws Exception
	{
		double amount = 0.0;
		long saleTransactionID = -1;
		for (int i = 0; i < tickets.size(); i++)
		{			
			TicketVar ticketVar = tickets.get(i);
			if (saleTransactionID == -1)
			{
				saleTransactionID = ticketVar.getTransactionID();
			}	
			else if (saleTransactionID != ticketVar.getTransactionID()) 
			{
				throw new Exception("Kan ikke annullere billetter fra forskjellige salg");
			}
			amount += ticketVar.getPrice();
		}
		
		// An empty ticket list returns null before any database work.
		if (saleTransactionID == -1) return null;
		List<SaleTransaction> list = DataObject.load(SaleTransaction.class, "select * from eb_transaksjoner where id = ?", saleTransactionID);
		if (list == null || list.size() == 0) throw new Exception("Finner ikke igjen transaksjon");
		else
		{
			//Create a new transaction, with negative amount
			SaleTransaction old = list.get(0);
			SaleTransaction newTransaction = DataObject.create(SaleTransaction.class, -amount, old);
			
			//Generate payment
			List<Payment> payments = DataObject.load(Payment.class, "select * from eb_betaling where trans_id = ?", old.getID());
			if (payments == null || payments.size() == 0) throw new Exception("Finner ikke igjen betalingsmåter");

			PaymentMethod paymentMethod = null;
			if (payments.size() == 1 && payments.get(0).getPaymentMethod() == Payment.PaymentMethod.CREDIT)
			{
				paymentMethod = getPaymentMethod(Payment.PaymentMethod.CREDIT);
			}
			else
			{
				paymentMethod = getPaymentMethod(Payment.PaymentMethod.CASH);
			}		
			paymentMethod.handlePayment(newTransaction, -amount);
			
			//Create Purchase
			List<Purchase> purchases = DataObject.load(Purchase.class, "SELECT purchase.* FROM ixshow_tickets JOIN purchase_item ON ixshow_tickets.purchase_item_id = purchase_item.id " +
					"JOIN purchase ON purchase_item.purchase_id = purchase.id " +
					"WHERE ixshow_tickets.id = ?", tickets.get(0).getID());
			// The purchase is found through the first ticket; with no purchase found, no
			// settlement rows are written.
			if (purchases != null && purchases.size() > 0)
			{
				createSettlementData(purchases.get(0), paymentMethod, Util.amountInt(-amount), tickets.size() * -1);
			}
			
			return newTransaction;
		}
		
	}
	
	/**
	 * If `handlePayment` returns false, the transaction is deleted and null is returned. Purchase
	 * and settlement rows exist only for payments that were accepted.
	 */
	public SaleTransaction createTransaction(PaymentMethod method, double amount, int number) throws Exception
	{
		SaleTransaction transaction = null;
		transaction = DataObject.create(SaleTransaction.class, amount);

		try
		{
			if (method.handlePayment(transaction, amount))
			{				
				long partnerID = Connection.getInstance().getPartner().getPartnerID();
				int amountInt = Util.amountInt(amount);
						
				
				Purchase purchase = DataObject.create(Purchase.class, partnerID, amountInt);
				
				createSettlementData(purchase, method, amountInt, number);

				transaction.setPurchase(purchase);
			}
			else
			{
				transaction.delete();
				transaction = null;
			}
		}
		catch (Exception e)
		{
			// Deleted before rethrowing, so a failed payment leaves no transaction behind.
			transaction.delete();
			transaction = null;
			throw e;
		}
		
		return transaction;
	}

	/**
	 * The payment type is "cash" only for a `CashPayment` handler; every other handler is written
	 * as "credit". The base fee is `baseFee`*`number`*100, so a base fee of 5 for 2 tickets gives
	 * 1000, and a refund of 2 gives -1000.
	 */
	private void createSettlementData(Purchase purchase, PaymentMethod paymentMethod, int amountInt, int number) throws DatabaseException {
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		// partner 96 is marked as test transaction
		long paymentId = Database.execute("insert into payment_transaction (purchase_id, amount_int, payment_type, status, transaction_cost_int, test_transaction, date_time) values (?, ?, ?, 'ok', 0, ?, now())", 
				purchase.getId(), amountInt, paymentMethod.getClass() == CashPayment.class ? "cash" : "credit", partnerID == 96);
		SettlementCondition settlementCondition = Connection.getInstance().getSettlementCondition();
		Database.execute("insert into settlement (settlement_condition_id, vat_id, count, price_int, handling_fee_customer_int, " +
		"transaction_fee_customer_int, handling_fee_partner_int, transaction_fee_partner_int, base_fee_int, vat_int, payment_transaction_id)" +
		" values (?, 4, ?, 0, 0, 0, 0, 0, ?, 0, ?)", 
		settlementCondition.getId(), number, settlementCondition.getBaseFee()*number*100, paymentId);
	}
	
	/**
	 * The basket customer is cleared before the listeners are told of the new method.
	 */
	private void firePaymentChanged()
	{
		ShoppingBasket.getInstance().setCustomer(null);
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).methodChanged(currentPaymentMethod);	
		}
		
	}
	
	/**
	 * A key that has no handler leaves the current method null.
	 */
	public void setCurrentPaymentMethod(Payment.PaymentMethod method)
	{
		this.currentPaymentMethod = methods.get(method);
		firePaymentChanged();
	}
	
	public PaymentMethod getCurrentPaymentMethod()
	{
		return currentPaymentMethod;
		
	}

	/**
	 * Only an empty basket resets the method; adding seats keeps the current choice.
	 */
	public void shoppingBasketChanged(Show show, List<Seat> seats)
	{
		int numberOfTickets = ShoppingBasket.getInstance().getRowCount(); 
		if (numberOfTickets == 0)
		{ 
			setCurrentPaymentMethod(defaultPaymentMethod);
		}
	}

	public PaymentMethod getPaymentMethod(Payment.PaymentMethod method)
	{
		return methods.get(method);
	}

	public void transactionCompleted(int total)
	{
		setCurrentPaymentMethod(defaultPaymentMethod);
	}

	public void transactionRolledBack()
	{
		setCurrentPaymentMethod(defaultPaymentMethod);
	}

	/**
	 * Also switches the current method at once and notifies the listeners.
	 */
	public void setDefaultPaymentMethod(Payment.PaymentMethod method)
	{
		defaultPaymentMethod = method;
		setCurrentPaymentMethod(defaultPaymentMethod);
	}
}
