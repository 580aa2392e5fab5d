<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Login logo (included): the image Userdata copied from /customer into the web root.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><div class="logo"><%= ud.gethtml_loginlogofilename() %></div>
