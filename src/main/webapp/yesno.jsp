<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Yes/no question of Userdata (unsent status changes at logout): the buttons carry the ids set
  by the servlet (save / don't save); logoutabort returns to the list.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="<%= ud.getyesno_formaction() %>" accept-charset="UTF-8">
<div class="content msgbox">
  <img src="<%= ud.getyesno_icon() %>" alt="">
  <h2><%= ud.getyesno_title() %></h2>
  <p class="msgtext"><%= nz(ud.getyesno_msg()) %></p>
  <input type="submit" class="button-gray" name="<%= ud.getyesno_yesid() %>" value="<%= msg(ud, "yes", "Yes") %>">
  <input type="submit" class="button-gray" name="<%= ud.getyesno_noid() %>" value="<%= msg(ud, "no", "No") %>">
  <input type="submit" class="button-gray" name="logoutabort" value="<%= msg(ud, "cancel", "Cancel") %>">
</div>
</form>
</body>
</html>
