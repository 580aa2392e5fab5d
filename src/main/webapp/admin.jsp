<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Page of the local administrator: the server configuration read from /customer
  (admin.AdminData). Logout posts "logout" to dradanix_home (DradanixServlet ends the session's
  login; without server connection it just sends the browser to the login page).
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  admin.AdminData ad = (admin.AdminData) session.getAttribute("AdminData");
  if (!ud.getAdminLogin() || ad == null) {
    response.sendRedirect("index.jsp");
    return;
  }
  ud.setJspName("admin.jsp");
  String logoPage = ud.getCustomerLogoPage();
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<div class="header"><% if (application.getResource("/" + logoPage) != null) { %><jsp:include page="<%= logoPage %>" /><% } %></div>
<div class="content">
  <h1><%= nz(ud.getLogin_title()) %>: <%= ud.gethtml_username() %></h1>
  <table class="optionbox">
    <tr><td><%= msg(ud, "version", "Version") %></td><td><%= ud.gethtml_version() %></td></tr>
    <tr><td><%= msg(ud, "admin.loginURL", "Login URL") %></td><td><%= ad.getLoginURL() %></td></tr>
    <tr><td><%= msg(ud, "admin.realPath", "Application directory") %></td><td><%= ad.getRealPath() %></td></tr>
    <tr><td><%= msg(ud, "admin.confFile", "Configuration file") %></td><td><%= ad.getServerConfFile() %></td></tr>
    <tr><td><%= msg(ud, "admin.group", "Server group of this URL") %></td><td><%= ad.getServerGroup() %></td></tr>
  </table>
  <%= ad.getHtml_serverlist() %>
  <pre class="admin-conf"><%= ad.getServerConf().replace("&", "&amp;").replace("<", "&lt;") %></pre>
  <div class="buttons"><input type="submit" class="button-gray" name="logout" value="<%= msg(ud, "logout", "Logout") %>"></div>
</div>
</form>
</body>
</html>
