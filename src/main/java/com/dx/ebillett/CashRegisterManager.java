/*
 * Lazily created singleton that holds the cash register this machine sells from, and registers
 * itself for connection events when it is created. connect() loads the partner's registers and
 * picks the one stored under the "kassenummer" setting; if no setting is stored or that register
 * no longer exists, it asks the user to choose. disconnect() clears both the selection and the
 * list. As a data-object container it reacts to database changes: removing the current register
 * forces a logout, and registers added while none is chosen trigger a warning. Listeners are told
 * only of changes made through setCashRegister.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.CashRegister;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class CashRegisterManager implements ConnectionListener, DataObjectContainer
{
	/**
	 * Null until connect() chooses one, after disconnect(), or when the partner has no registers.
	 */
	private CashRegister cashRegister;
	private static CashRegisterManager instance;
	private List<CashRegister> cashRegisters;
	private ArrayList<CashRegisterListener> listeners = new ArrayList<CashRegisterListener>();
	private CashRegisterManager()
	{
		Connection.getInstance().addConnectionListener(this);
	}
	public static CashRegisterManager getInstance()
	{
		if (instance == null) {
			instance = new CashRegisterManager();
		}
		return instance;
	}
	public void addCashRegisterListener(CashRegisterListener listener)
	{
		listeners.add(listener);
	}
	public void removeCashRegisterListener(CashRegisterListener listener)
	{
		listeners.remove(listener);
	}
	public void connect() throws Exception
	{
		cashRegisters = DataObject.load(CashRegister.class, this, "select * from eb_kasse where p_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
		
		// If no registers are loaded, connect() returns without error and no register is set.
		if (cashRegisters != null && cashRegisters.size() > 0) {
			// -1 marks an unset setting; any value of 0 or more is matched against register ids.
			int cashRegisterNumber = Settings.getInstance().getValueAsInteger("kassenummer", -1);
			if (cashRegisterNumber >= 0) {
				for (int i = 0;i < cashRegisters.size();i++) {
					CashRegister register = cashRegisters.get(i);
					if (register.getId() == cashRegisterNumber) {
						cashRegister = register;
						break;
					}
				}
				if (cashRegister == null) {
					SelectCashRegisterDialog selectCashRegisterDialog = new SelectCashRegisterDialog(cashRegisters, "Salgspunktet som var satt på denne maskinen er blitt fjernet. Velg en nytt salgspunkt");
					selectCashRegisterDialog.display();
					cashRegister = selectCashRegisterDialog.getSelectedRegister();
					// Cancelling the dialog aborts the login with an exception.
					if (cashRegister == null) throw new Exception("Kan ikke logge inn uten salgspunkt");
				}
			} else {
				SelectCashRegisterDialog selectCashRegisterDialog = new SelectCashRegisterDialog(cashRegisters, "Det er ikke satt salgspunkt på denne maskinen. Velg en salgspunkt");
				selectCashRegisterDialog.display();
				cashRegister = selectCashRegisterDialog.getSelectedRegister();
				if (cashRegister == null) throw new Exception("Kan ikke logge inn uten salgspunkt");
			}
		}
	}
	public void setCashRegister(CashRegister register)
	{
		// Listeners receive the old register, which may be null, and then the new one, and the
		// main frame title is refreshed after they are notified.
		CashRegister old = cashRegister;
		cashRegister = register;
		for (int i = 0;i < listeners.size();i++) {
			CashRegisterListener listener = listeners.get(i);
			listener.cashRegisterChanged(old, register);
		}
		((MainFrame)GuiUtil.getMainFrame()).updateTitle();
	}
	public void disconnect()
	{
		cashRegister = null;
		DatabaseWatcher.getInstance().release(this);
		if (cashRegisters != null) {
			cashRegisters.clear();
		}
	}
	public long getCashRegisterNumber()
	{
		// Returns -1 when no register is selected, for example before connect() or after
		// disconnect().
		return cashRegister == null?-1:cashRegister.getId();
	}
	public String getDescription()
	{
		return "Kasser";
	}
	public void objectsRemoved(List<DataObject> objects)
	{
		if (cashRegister != null) {
			for (int i = 0;i < objects.size();i++) {
				DataObject dataObject = objects.get(i);
				if (dataObject.equals(cashRegister)) {
					// The match is made with DataObject.equals against the selected register.
					Connection.getInstance().disconnect("Kassen som var satt på denne maskinen er fjernet. Logg inn på nytt og velg ny kasse");
				}
			}
		}
	}
	public CashRegister getCashRegister()
	{
		return cashRegister;
	}
	public void objectsAdded(List<DataObject> objects)
	{
		// This only shows a warning and selects no register; the user has to log in again.
		if (cashRegister == null) {
			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det må settes kasse på denne maskinen. Vennligst logg ut og inn igjen så fort som mulig for å få satt denne.", "Sett kasse", JOptionPane.WARNING_MESSAGE);
		}
	}
	public void objectsChanged(List<DataObject> objects)
	{
	}
	public List<CashRegister> getCashRegisters()
	{
		return cashRegisters;
	}
}
