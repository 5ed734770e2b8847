/*
 * Plain-text servlet: a GET returns the remote address the container reports. Behind a proxy, that
 * is the proxy's address and not the client's.
 */
package com.dx.ebillett.web;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Tells the caller the address the server sees it come from (its public address). */
public class ServerWhoAmI extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain");
		response.getWriter().print(request.getRemoteAddr());
	}
}
