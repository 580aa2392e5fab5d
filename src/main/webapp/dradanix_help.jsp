<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Help: the manuals found under /customer (in the user's language, else English) as links.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_help.jsp");
  java.util.ArrayList manuals = null;
  if (ud.getManuals() != null) {
    manuals = ud.getManuals().getManuals(help.ANmanual.MODE_ALL, ud.lang());
    if (manuals == null) manuals = ud.getManuals().getManuals(help.ANmanual.MODE_ALL, "English");
  }
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<div class="content">
  <h1><%= ud.getMsgForJS("dradanix", "manuals") %></h1>
  <ul class="manuals">
<% if (manuals != null) {
     for (int i = 0; i < manuals.size(); i++) {
       help.ANmanualObject m = (help.ANmanualObject) manuals.get(i); %>
    <li><a target="_blank" href="<%= ud.getManualName(m.getId()) %>"><%= m.getDisplayName() %></a></li>
<%   }
   } else { %>
    <li><%= msg(ud, "noManuals", "No manuals available.") %></li>
<% } %>
  </ul>
  <div class="buttons"><input type="submit" class="button-gray" name="back" value="<%= msg(ud, "back", "Back") %>"></div>
</div>
</form>
</body>
</html>
