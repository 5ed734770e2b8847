/*
 * Servlet that resends a person's password, given user_id and p_id query parameters. Every
 * outcome, success or failure, is written as a small XML result with an OK or NOK status and a
 * message, always with HTTP 200, so callers must read the status element.
 */
package com.dx.efestival.server;

import com.dx.db.DataObject;
import com.dx.efestival.model.Person;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EfestivalPasswordSender extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			long userID = getParam(request, "user_id");
			long partnerID = getParam(request, "p_id");
			// Matching on both partner_id and id means a user id belonging to another partner is
			// reported as not found.
			List<Person> persons = DataObject.load(Person.class, "select * from person where partner_id = ? and id = ?", partnerID, userID);
			if (persons == null || persons.size() == 0) {
				throw new Exception("Finner ikke bruker");
			}
			persons.get(0).resendPassword();
			sendResult(response, "OK", "Passord sendt");
		} catch (Exception e) {
			handleError(response, e);
		}
	}

	private long getParam(HttpServletRequest request, String param) throws Exception {
		String strParam = request.getParameter(param);
		if (strParam == null) {
			// Missing and unparsable parameters fail with different messages, which become the NOK
			// message text.
			throw new Exception("Mangler " + param);
		}
		try {
			return Long.valueOf(strParam);
		} catch (NumberFormatException e) {
			throw new Exception("Feil i " + param);
		}
	}
	
	private void handleError(HttpServletResponse response, Exception exception) throws IOException {
		exception.printStackTrace();
		sendResult(response, "NOK", exception.getMessage());
	}

	private void sendResult(HttpServletResponse response, String status, String message) throws IOException {
		response.setContentType("text/xml");
		response.getWriter().append(String.format("<result><status>%s</status><message>%s</message></result>", status, message));
		response.setStatus(HttpServletResponse.SC_OK);
	}
	


}
