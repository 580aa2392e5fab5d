<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Booklets of an order (copybooklet<n> buttons and displaybookletPDF.jsp links).
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_booklets.jsp");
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
  <%= ud.getHtml_booklet_table() %>
</div>
</form>
</body>
</html>
