/*
 * Callbacks for a partner being added, changed or removed.
 */
package com.dx.ebillett.models;

public interface PartnerListener
{
	void partnerAdded(Partner partner);

	void partnerChanged(Partner partner);

	void partnerRemoved(Partner partner);
}
