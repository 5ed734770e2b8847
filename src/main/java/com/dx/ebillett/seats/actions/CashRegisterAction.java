/*
 * One action per cash register, which lets the user switch the active register after confirming,
 * with the switch written to the activity log. Each action shows as selected while its register is
 * the current one. It follows changes through the register manager's listener. On disconnect it
 * unregisters from both the register manager and the connection.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.CashRegisterListener;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CashRegisterAction extends GenericAction implements CashRegisterListener, ConnectionListener
	{
	private CashRegister register;
	
	public CashRegisterAction(CashRegister register)
		{
		super(register.getName(), String.format("Sett kasse til %s", register.getName()));
		this.register = register;
		// Starts selected only if this register equals the one that is current at construction.
		setSelected(register.equals(CashRegisterManager.getInstance().getCashRegister()));
		Connection.getInstance().addConnectionListener(this);
		CashRegisterManager.getInstance().addCashRegisterListener(this);
		}

	public void actionPerformed(ActionEvent e)
		{
		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), 
							"Vil du virkelig endre kasse? Alle salg og annulleringer vil bli registrert på den nye kassen. Handlingen vil bli logget.", 
							"Endre kasse?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			{
			// The previous register is captured before the switch so the log entry can name both
			// the old and the new register.
			CashRegister origRegister = CashRegisterManager.getInstance().getCashRegister();
			CashRegisterManager.getInstance().setCashRegister(register);
			
			ActivityLog.getInstance().add(String.format("Endret kasse fra \"%s\" til \"%s\"", 
									origRegister.getName(), register.getName()));
			}
		}

	public void cashRegisterChanged(CashRegister oldRegister,
			CashRegister newRegister)
		{
		// Only the registers involved in the change update their state, and the others keep
		// whatever selection they already have.
		if (newRegister.equals(register))
			{
			setSelected(true);
			}
		else if (oldRegister.equals(register))
			{
			setSelected(false);
			}
		}

	public void connect()
		throws Exception
		{
		}

	public void disconnect()
		{
		// After this the action no longer follows register changes or connection events.
		CashRegisterManager.getInstance().removeCashRegisterListener(this);
		Connection.getInstance().removeConnectionListener(this);
		}

	public String getDescription()
		{
		return null;
		}
	}
