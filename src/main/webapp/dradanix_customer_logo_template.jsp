<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Head logo (included): customer logo image and, beside it, the user's client logo.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><div class="logo"><%= ud.gethtml_customerlogofilename() %><%= ud.gethtml_clientlogofilename() %></div>
