/*
 * Keeps the single current order (Ordre) for the application and tells registered ProjectListener
 * objects when it changes. The instance registers itself with the Connection on creation, so
 * connect() and disconnect() follow the connection's lifecycle. setOrdre stores the order id under
 * "hovedarrid" in Settings, and connect() reads that id back to reload the same order for the
 * current partner. The stored order is also refreshed in place when data-object change events
 * arrive.
 */
package com.dx.efestival;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.util.ArrayList;
import java.util.List;

public class ProjectSelectionManager implements ConnectionListener, DataObjectContainer {
	private static ProjectSelectionManager instance = null;
	private Ordre ordre;
	private ArrayList<ProjectListener> listeners = new ArrayList<ProjectListener>();
		
	private ProjectSelectionManager() {
		Connection.getInstance().addConnectionListener(this);
	}
	
	public static ProjectSelectionManager getInstance() {
		if (instance == null) {
			instance = new ProjectSelectionManager();
		}
		return instance;
	}

	public Ordre getOrdre() {
		return ordre;
	}

	public void setOrdre(Ordre ordre) {
		this.ordre = ordre;
		if (ordre != null) {
			// Saving the id lets a later connect() restore this order; a null order leaves the
			// previously stored id untouched.
			Settings.getInstance().setValue("hovedarrid", String.valueOf(ordre.getOrdreID()));
		}
		
		((MainFrame)GuiUtil.getMainFrame()).updateTitle();
		
		// Listeners are notified off the calling thread while a loading page is shown; the finally
		// block disposes the page even if a listener throws.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Endrer ordre");
					fireOrdreChanged();					
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
	
	private void fireOrdreChanged() {
		for (int i = 0; i < this.listeners.size(); i++) {
			this.listeners.get(i).projectChanged(ordre);
		}
	}
	
	public void addProjectListener(ProjectListener listener) {
		listeners.add(listener);
	}
	
	public void removeProjectListener(ProjectListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void connect() throws Exception {
		// The default of -1 marks "nothing stored", and only non-negative ids trigger a reload.
		int hovedArrId = Settings.getInstance().getValueAsInteger("hovedarrid", -1);
		if (hovedArrId >= 0) {
			 // The query filters on the connected partner's id as well, so only an order of that
			 // partner is restored.
			 List<Ordre> ordrer = DataObject.load(Ordre.class, this, "select * from ordre where p_id = ? and id = ?", new Object []{Connection.getInstance().getPartner().getPartnerID(), hovedArrId});
			 if (ordrer != null && ordrer.size() > 0) {
				 ordre = ordrer.get(0);
				 // Here listeners run synchronously on the connecting thread, unlike in setOrdre.
				 fireOrdreChanged();
			 }
		}
	}

	@Override
	public void disconnect() {
		// Only the in-memory order is cleared; the stored id survives for the next connect().
		ordre = null;
	}

	@Override
	public String getDescription() {
		return "Hovedarrangement"; 
	}

	public boolean isProjectOpen() {
		return ordre != null;
	}
	
	@Override
	public void objectsRemoved(List<DataObject> object) {}
	
	@Override
	public void objectsAdded(List<DataObject> object) {}

	@Override
	public void objectsChanged(List<DataObject> objects) {
		if (ordre != null) {
			// Only the first changed object is applied to the current order.
			ordre.update(objects.get(0));
		}
	}
}
