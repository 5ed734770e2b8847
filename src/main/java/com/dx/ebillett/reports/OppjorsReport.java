/*
 * Cash settlement report for the logged-in user: init asks for a date through a DateSelector, and
 * generateUrl builds the same dagsoppgjor.php query as OppgjorUserReport but takes user_id from
 * the current access token instead of a chosen user.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OppjorsReport extends HtmlReport {
	
	/**
	 * Gives the dato parameter as year-month-day with zero-padded month and day.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Date date;
	private DateSelector dateSelector = new DateSelector();

	@Override
	protected String generateUrl() throws MalformedURLException {
		return DXUrl.createUrl(String.format("/ebillett/dagsoppgjor.php?p_id=%d&dato=%s&user_id=%d",
				Connection.getInstance().getPartner().getPartnerID(),
				dateFormat.format(date),
				Connection.getInstance().getAccessToken().getUserID()
				)).toString();
	}

	@Override
	public boolean init(Show selectedShow) {
		dateSelector.display();
		date = dateSelector.getDate();
		
		// A null date is taken as no choice, and the report is not run.
		return date != null;
	}

	@Override
	public String getName() {
		return "Kasseoppgjør";
	}

	@Override
	public boolean needsSelectShow() {
		return false;
	}

	@Override
	public int getAuthorizationLevel() {
		return 9;
	}

	@Override
	public String getDescription() {
		return "Oppgjørsrapport for bruker";
	}

}
