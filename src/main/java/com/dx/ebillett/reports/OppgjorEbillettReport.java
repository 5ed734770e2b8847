/*
 * Report that forwards to one of two settlement reports chosen at connect time: EbillettOppgjor
 * when the connected partner uses advance payment, NotAdvanceEbillettOppgjorReport otherwise. The
 * constructor registers it as a connection listener, connect builds the delegate and disconnect
 * drops it. view, init, needsSelectShow and getSuffix pass straight to the current delegate, while
 * name, description and authorization level stay fixed here.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;

import java.io.File;

public class OppgjorEbillettReport implements ConnectionListener, Report {

	private Report realReport;

	public OppgjorEbillettReport(){
		Connection.getInstance().addConnectionListener(this);
	}
	
	@Override
	public boolean save(File file, Show selectedShow) throws Exception {
		// Always false; only viewing is passed on to the delegate.
		return false;
	}

	@Override
	public boolean view(Show selectedShow) throws Exception {
		return realReport.view(selectedShow);
	}

	@Override
	public boolean init(Show selectedShow) {
		return realReport.init(selectedShow);
	}

	@Override
	public String getName() {
		return "Oppgjør eBillett";
	}

	@Override
	public boolean needsSelectShow() {
		return realReport.needsSelectShow();
	}

	@Override
	public int getAuthorizationLevel() {
		return 1;
	}

	@Override
	public void connect() throws Exception {
		if (Connection.getInstance().getPartner().isAdvancePayment()){
			realReport = new EbillettOppgjor();
		} else {
			realReport = new NotAdvanceEbillettOppgjorReport();
		}
	}

	@Override
	public void disconnect() {
		realReport = null;
	}

	@Override
	public String getDescription() {
		return "Oppgjørsrapport for eBillettsalg";
	}

	@Override
	public String getSuffix() {
		return realReport.getSuffix();
	}

}
