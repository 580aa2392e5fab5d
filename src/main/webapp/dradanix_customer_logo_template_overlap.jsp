<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Head logo (included): customer logo image with the user's client logo laid over its right end.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><div class="logo logo-overlap"><%= ud.gethtml_customerlogofilename() %><span class="logo-client"><%= ud.gethtml_clientlogofilename() %></span></div>
