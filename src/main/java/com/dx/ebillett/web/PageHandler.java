/*
 * Servlet that renders Velocity templates from the class path. The path after the servlet maps to
 * a resource under /ebs, and a missing resource gets a 404. Request parameters, the request and a
 * shared DataLoader go into the context. The page is rendered into a buffer and written as UTF-8
 * HTML only when rendering succeeds. POST is handled the same way as GET.
 */
package com.dx.ebillett.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * The web pages under /ebs: /ebs/&lt;page&gt; renders the Velocity page ebs/&lt;page&gt; from the class
 * path. A page sees $params (the request's parameters, first value each), $request and $data,
 * the DataLoader that reads shows, halls and seats.
 */
public class PageHandler extends HttpServlet {
	/**
	 * Created once for each servlet instance and shared by all requests.
	 */
	private final DataLoader data = new DataLoader();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String page = request.getPathInfo();
		// Example: path info "/show.vm" loads the resource "/ebs/show.vm". A null path info,
		// meaning nothing follows the servlet path, gives 404.
		InputStream in = page == null ? null : PageHandler.class.getResourceAsStream("/ebs" + page);
		if (in == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Finner ikke siden " + page);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// getParameter returns the first value of a parameter that has several.
			params.put(name, request.getParameter(name));
		}
		VelocityContext context = new VelocityContext();
		context.put("params", params);
		context.put("request", request);
		context.put("data", data);
		// Rendering into a buffer means a failure can still send a 500, because nothing has been
		// written to the response yet.
		StringWriter out = new StringWriter();
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			// The page path doubles as the log tag Velocity uses in its messages.
			Velocity.evaluate(context, out, page, reader);
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		}
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().print(out);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// For form posts, getParameter also sees the body's parameters, so pages work the same
		// with either method.
		doGet(request, response);
	}
}
