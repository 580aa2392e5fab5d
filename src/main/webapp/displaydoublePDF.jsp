<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Shows a double page: Userdata fetches the PDF into the pool and names the URL to open
  (the PDF, a preflight log, solbevio.jsp or errorpage.jsp); the browser is sent there.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><%
  if (ud.getLoggedIn() && ud.getTopic() == null) {
    response.sendRedirect("dradanix_home.jsp");
    return;
  }
  try {
    ud.setPgcount(request.getParameter("pgcount"));
  } catch (NumberFormatException e) {
    /* the item number stays -1: the getter answers with errorpage.jsp */
  }
  response.sendRedirect(urlPath(ud.getHtml_displaydoublepdf()));
%>
