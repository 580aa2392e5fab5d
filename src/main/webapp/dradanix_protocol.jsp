<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Protocol (history) of the open topic; the list brings its own sort and scroll buttons
  (hist-sortBy..., hist-scrolllist-...), posting to dradanix_home.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_protocol.jsp");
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
  <%= ud.gethtml_topicdesc() %>
  <div class="toolbar">
    <input type="submit" class="button-gray" name="rereadHisto" value="<%= ud.getMsgForJS("", "dradanix.rereadButton") %>">
  </div>
  <%= plainText(ud.getHtml_history_list()) %>
</div>
</form>
</body>
</html>
