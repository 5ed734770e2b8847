/*
 * Caches combo-box models of suppliers and accreditation groups for the connected partner, and
 * drops them when the connection closes. Each getter builds its model on its first call from a
 * query filtered by the current partner id, so the connection must already have a partner. The
 * single instance created at class load registers itself as a connection listener. Its disconnect
 * releases each cached model from DatabaseWatcher and clears the field, so the next getter call
 * reloads for whichever partner connects next.
 */
package com.dx.efestival.model;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.gui.DXDataObjectComboModel;

import javax.swing.SwingUtilities;

public class StaticModels implements ConnectionListener {
	private static DXDataObjectComboModel supplierModel;
	private static DXDataObjectComboModel categoryFilterModel;
	private static DXDataObjectComboModel catecoryModel;
	private static DXDataObjectComboModel accessLevelModel;
	/**
	 * Creating this during class initialization runs the constructor, which is what ties
	 * disconnect to the connection.
	 */
	private static StaticModels instance = new StaticModels();

	public StaticModels() {
		Connection.getInstance().addConnectionListener(this);
	}

	public static DXDataObjectComboModel getSupplierModel() {
		if (supplierModel == null) {
			supplierModel = new DXDataObjectComboModel();
			supplierModel.load(Supplier.class,
					"select * from leverandor where partner_id = ?",
					Connection.getInstance().getPartner().getPartnerID());
		}
		return supplierModel;
	}

	/**
	 * Builds and loads a new model on every call instead of caching one, so disconnect has nothing
	 * to release for it.
	 */
	public static DXDataObjectComboModel getAccessLevelModel() {
		DXDataObjectComboModel accessLevelModel = new DXDataObjectComboModel();
		accessLevelModel.load(AccessLevel.class,
				"select * from tilgang where partner_id = ?", Connection.getInstance().getPartner()
						.getPartnerID());
		return accessLevelModel;
	}

	/**
	 * Returns the model at once, still empty. A background thread fills it, and once that load has
	 * finished it inserts the two fixed entries at positions 0 and 1 on the Swing event thread. A
	 * load failure is shown through GuiUtil from the worker thread, and the extra entries are then
	 * never added.
	 */
	public static DXDataObjectComboModel getCategoryFilterModel() {
		if (categoryFilterModel == null) {
			categoryFilterModel = new DXDataObjectComboModel();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						categoryFilterModel.loadSynched(
								AcreditationGroup.class,
								"select * from akkrediterings_gruppe where partner_id = ?"+
								" and (inaktiv is null or inaktiv is false)",
								Connection.getInstance().getPartner().getPartnerID());
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								categoryFilterModel.insert(0,
										"Vis alle funksjoner");
								categoryFilterModel.insert(1,
										"Vis valgte funksjoner");
							}
						});

					} catch (DatabaseException x) {
						GuiUtil.showError(x);
					}
				}
			}).start();
		}
		return categoryFilterModel;
	}

	public static DXDataObjectComboModel getCategoryModel() {
		if (catecoryModel == null) {
			catecoryModel = new DXDataObjectComboModel();
			catecoryModel.load(AcreditationGroup.class,
					"select * from akkrediterings_gruppe where partner_id = ?"+
					" and (inaktiv is null or inaktiv is false)",
					Connection.getInstance().getPartner().getPartnerID());
		}
		return catecoryModel;
	}

	@Override
	public void connect() throws Exception {

	}

	@Override
	public void disconnect() {
		if (catecoryModel != null) {
			DatabaseWatcher.getInstance().release(catecoryModel);
			catecoryModel = null;
		}
		if (categoryFilterModel != null) {
			DatabaseWatcher.getInstance().release(categoryFilterModel);
			categoryFilterModel = null;
		}
		if (supplierModel != null) {
			DatabaseWatcher.getInstance().release(supplierModel);
			supplierModel = null;
		}
	}

	@Override
	public String getDescription() {
		return null;
	}

}
