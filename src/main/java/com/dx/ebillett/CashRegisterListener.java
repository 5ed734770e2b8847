/*
 * Callback given the previous and the new register whenever the cash register changes.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.CashRegister;

public interface CashRegisterListener
{
	void cashRegisterChanged(CashRegister oldRegister, CashRegister newRegister);
}
