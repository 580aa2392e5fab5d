<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Password change: "changepw" posts to this page, which asks every connected server of the
  session (ANclient.changePassword, which refuses a too short password itself); "back" goes
  to dradanix_home (returns to the page before).
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  request.setCharacterEncoding("UTF-8");
  String error = "";
  if (request.getParameter("changepw") != null) {
    String oldpw = request.getParameter("oldpw");
    String newpw1 = request.getParameter("newpw1");
    String newpw2 = request.getParameter("newpw2");
    if (newpw1 == null || !newpw1.equals(newpw2)) {
      error = msg(ud, "newpw.mismatch", "The new passwords differ.");
    } else {
      boolean ok = false;
      String clientError = "";
      dradanix.ANclients cons = ud.sd().srvConn();
      for (dradanix.ANclient c = (cons == null) ? null : cons.first(); c != null; c = cons.next(c)) {
        if (c.isConnected()) {
          if (!c.changePassword(ud.getUsername(), oldpw, newpw1)) {
            ok = false;
            clientError = c.gibErklaerung();
            break;
          }
          ok = true;
        }
      }
      String back = ud.getBackwardJspName();
      if (back == null || back.equals("")) back = "dradanix_home.jsp";
      if (ok) {
        new base.HtmlStrMsg(request, ud.lang(), msg(ud, "newpw.done", "The password has been changed."), back, response);
        return;
      }
      error = msg(ud, "newpw.failed", "The password could not be changed.");
      /* the client's own words (e.g. a too short password, a wrong current one) */
      if (clientError != null && !clientError.equals("")) error += " (" + clientError.replace("<", "&lt;") + ")";
    }
  }
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="newpw.jsp" accept-charset="UTF-8">
<div class="content">
  <h1><%= msg(ud, "newpw", "Password") %></h1>
  <% if (!error.equals("")) { %><p class="framed-red"><%= error %></p><% } %>
  <table class="optionbox">
    <tr><td><%= msg(ud, "newpw.old", "Current password") %></td><td><input type="password" name="oldpw"></td></tr>
    <tr><td><%= msg(ud, "newpw.new", "New password") %></td><td><input type="password" name="newpw1"></td></tr>
    <tr><td><%= msg(ud, "newpw.repeat", "Repeat new password") %></td><td><input type="password" name="newpw2"></td></tr>
  </table>
  <div class="buttons">
    <input type="submit" class="button-gray" name="changepw" value="<%= msg(ud, "ok", "OK") %>">
    <input type="submit" class="button-gray" name="back" formaction="dradanix_home" value="<%= msg(ud, "back", "Back") %>">
  </div>
</div>
</form>
</body>
</html>
