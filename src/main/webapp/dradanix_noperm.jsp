<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Shown when a user without edit permission tries to change a status.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<div class="content msgbox">
  <img src="icon_stop_gross.png" alt="">
  <h2><%= ud.getMsgForJS("", "msg.error") %></h2>
  <p><%= msg(ud, "noPermission", "You have no permission to change the status.") %></p>
  <input type="submit" class="button-gray" name="back" value="<%= msg(ud, "back", "Back") %>">
</div>
</form>
</body>
</html>
