/*
 * Callback for a change of the organiser picked in a PartnerCombo.
 */
package com.dx.ebillett.gui;

public interface PartnerSelectionListener
{
	void partnerSelected(PartnerSelectionEvent event);
}
