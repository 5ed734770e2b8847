/*
 * Declares two copy operations: one copies a Sal for a Partner, and the other copies a SalVersjon
 * under the given navn.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;

import java.rmi.RemoteException;

/** Copies of halls and hall versions with their sections, groups, graphics and seats. */
public interface RemoteSeattool {
	void copySal(Sal sal, Partner partner) throws Exception;

	void copySal(SalVersjon salVersjon, String navn) throws RemoteException;
}
