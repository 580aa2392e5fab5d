/*
 * Stand-in for javawebparts.request.RequestHelpers of Java Web Parts (not served by any registry).
 * Only the two methods DalbeRix uses: logging the request and reading its body as text.
 */
package javawebparts.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RequestHelpers {

	private static Log log = LogFactory.getLog(RequestHelpers.class);

	private RequestHelpers() {
	}

	/**
	 * Logs request line, attributes, query string and headers. Parameters are taken from the query
	 * string only, so a form body is not consumed before the servlet reads it.
	 */
	public static void logAllRequestInfo(HttpServletRequest request) {
		log.info("request: " + request.getMethod() + " " + request.getRequestURI()
			+ ", content type " + request.getContentType() + ", length " + request.getContentLength());
		Enumeration e = request.getAttributeNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			log.info("attribute " + name + " = " + request.getAttribute(name));
		}
		log.info("query: " + request.getQueryString());
		e = request.getHeaderNames();
		while (e != null && e.hasMoreElements()) {
			String name = (String) e.nextElement();
			log.info("header " + name + ": " + request.getHeader(name));
		}
	}

	/**
	 * Returns the request body read through getReader(), its lines joined without separators;
	 * "" if the body is empty.
	 */
	public static String getBodyContent(HttpServletRequest request) throws IOException {
		BufferedReader reader = request.getReader();
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
