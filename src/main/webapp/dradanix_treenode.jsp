<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Tree folder without JavaScript: the nodes of the active level as buttons (selecttreenode:<id>),
  posting to dradanix_home; a leaf opens the item list (dradanix_pages.jsp).
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_treenode.jsp");
  if (ud.getTopic() == null) {
    response.sendRedirect("dradanix_home.jsp");
    return;
  }
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<div class="content">
  <%= plainTreeButtons(ud.getHtml_treenode_list()) %>
</div>
</form>
</body>
</html>
