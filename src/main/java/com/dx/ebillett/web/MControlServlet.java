/*
 * Handles a POST login by finding a user row that matches the submitted user and password
 * parameters, then loading that user's partner by partner ID. The reply is a single line of plain
 * text: a welcome naming the partner, or an error text. Each outcome, including a database
 * exception, is written out through sendResponse.
 */
package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.User;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MControlServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String username = request.getParameter("user");
		String password = request.getParameter("password");
		try {
			// Both parameters must match exactly, and rows whose stored password starts with $2a$
			// or $2y$ are excluded from the match.
			List<User> users = DataObject.load(User.class, "select * from ixusers where username = ? and password = ? and password not like '$2a$%' and password not like '$2y$%'", new Object[] { username, password });
			if (users == null || users.size() == 0) {
				sendResponse(response, "Ugyldig bruker eller passord");
			} else {
				// If several rows match, only the first one is used.
				User user = users.get(0);
				List<Partner> partners = DataObject.load(Partner.class, "select * from ixpartner where partner_id = ?", new Object[] {user.getPartnerID()});
				if (partners == null || partners.size() == 0) {
					sendResponse(response, "Kunne ikke finne partner for " + username);
				} else {
					Partner partner = partners.get(0);
					sendResponse(response, "Velkommen " + partner.getPartnerDescription());
				}
			}
		} catch (DatabaseException e) {
			// The exception's own message becomes the reply body.
			sendResponse(response, e.getMessage());
		}
	}

	private void sendResponse(HttpServletResponse response, String message) {
		// An IOException from getWriter is only printed, so nothing is written and the status is
		// left unset.
		try {
			response.getWriter().println(message);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
