package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 *	Modell som representerer et transaksjonsobjekt.
 */
public class SaleTransaction extends DataObject
{
	/**
	 * Equality and hashCode use only this field, so unsaved transactions that share the default 0
	 * count as equal.
	 */
	private long ID; // Unik ID.
	private Date timestamp; // Tidspunkt.
	private String user; // Brukernavn.
	private double amount; // Totalbeløp.
	private long refID; // Referansetransaksjons-ID.
	private double annulled; // Annullert
	private Purchase purchase;
	
	/**
	 *	Laster objektet fra en ResultSet.
	 */
	protected void loadData(ResultSet result) throws SQLException
	{
		ID = result.getLong("id");
		timestamp = result.getTimestamp("tidspunkt");
		user = result.getString("bruker");
		amount = result.getDouble("totalt");
		// A null ref_id becomes -1, so -1 means no referenced transaction; getLong alone would
		// give 0 for NULL.
		refID = (result.getObject("ref_id") != null)
			? result.getLong("ref_id") : -1;
		// Queries that do not select annullert throw here, and annulled keeps its previous value,
		// which is 0 on a fresh object.
		try
		{
			annulled = result.getDouble("annullert");
		}
		catch(SQLException unused)
		{ // Annullert er kanskje ikke valgt.
		}
	}

	/**
	 *	@see DataObject#isChanged(DataObject)
	 */
	public boolean isChanged(DataObject other)
	{
		return false;
	}

	public void update(DataObject other)
	{

	}

	/**
	 *	Lager et nytt transaksjonsobjekt.
	 *	args - Første argument er et Double-beløp. Andre argument, hvis valgt,
	 *		er et transaksjon-objekt. Dette transaksjonsobjektets Id vil bli
	 *		satt som ref_id for det nye objektet. Et eventuelt tredje argument
	 *		er partner-ID.
	 */
	public void create(Object... args) throws DatabaseException
	{
		// args[0] must be a Double; it is kept in amount and also stored as totalt.
		amount = (Double)args[0];
		// With three arguments, args[1] must be the referenced SaleTransaction and args[2] is the
		// partner ID. The row gets user_id 0 and no username.
		if(args.length > 2)
		{ // Partner-ID er oppgitt, transaksjonen lagres uten bruker.
			Long refID = ((SaleTransaction)args[1]).getID();
			// ID takes the value Database.execute returns; create does not fill in timestamp, user
			// or refID on this object.
			ID = Database.execute("insert into eb_transaksjoner (tidspunkt, "
				+ "p_id, totalt, ref_id, user_id) values (now(), ?, ?, ?, 0)",
				new Object[] { args[2], args[0], refID });
		}
		else
		{ // Vanlig retur/salgstransaksjon.
			// With exactly two arguments args[1] supplies ref_id; with one, ref_id is stored as
			// NULL. User, partner and register number come from the current session.
			Long refID = (args.length == 2)
				? ((SaleTransaction)args[1]).getID() : null;
			ID = Database.execute("insert into eb_transaksjoner (tidspunkt, "
				+ "bruker, user_id, p_id, kasse_nr, totalt, ref_id) values "
				+ "(now(), ?, ?, ?, ?, ?, ?)", new Object[] { Connection.getInstance().getAccessToken().getUsername(),
				Connection.getInstance().getAccessToken().getUserID(),
				Connection.getInstance().getPartner().getPartnerID(),
				CashRegisterManager.getInstance().getCashRegisterNumber(),
				args[0], refID });
		}
	}

	/**
	 *	Sletter transaksjonen.
	 */
	public void delete() throws DatabaseException
	{
		Database.execute("delete from eb_transaksjoner where id = ?", new Object[]{ ID });
	}

	/**
	 *	Henter ID.
	 */
	public long getID()
	{
		return ID;
	}

	/**
	 *	Henter refID.
	 */
	public long getRefID()
	{
		return refID;
	}

	/**
	 *	Henter tidspunkt.
	 */
	public Date getTimestamp()
	{
		return timestamp;
	}

	/**
	 *	Henter brukernavn.
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 *	Henter beløp.
	 */
	public double getAmount()
	{
		return amount;
	}

	/**
	 *	Henter annullert-beløp.
	 */
	public double getAnnulled()
	{
		return annulled;
	}

	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SaleTransaction that = (SaleTransaction) o;

		return ID == that.ID;
	}

	public int hashCode()
	{
		// Folds the 64-bit ID into an int the way Long.hashCode does; ID 4294967297 (2^32 + 1)
		// gives 0.
		return (int) (ID ^ (ID >>> 32));
	}

	public void setPurchase(Purchase purchase)
	{
		this.purchase = purchase;
	}

	public Purchase getPurchase()
	{
		return purchase;
	}
}
