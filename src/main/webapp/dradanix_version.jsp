<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Version details.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_version.jsp");
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<div class="content">
  <h1><%= msg(ud, "version", "Version") %></h1>
  <table class="optionbox">
    <tr><td><%= msg(ud, "version", "Version") %></td><td><%= ud.gethtml_version() %></td></tr>
    <tr><td><%= nz(ud.getLogin_release()) %></td><td><%= ud.gethtml_release() %></td></tr>
    <tr><td><%= msg(ud, "server", "Server") %></td><td><%= ud.gethtml_server() %></td></tr>
  </table>
  <div class="buttons"><input type="submit" class="button-gray" name="back" value="<%= msg(ud, "back", "Back") %>"></div>
</div>
</form>
</body>
</html>
