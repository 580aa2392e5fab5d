<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Shown by LoginServlet when this browser session is already logged in; the next login works
  again (the servlet has reset the login flag).
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body class="login-body">
<div class="login-box">
  <h1><%= nz(ud.getLogin_title()) %></h1>
  <table class="login-table"><%= ud.getHtml_error_msg() %></table>
  <p class="framed-red"><%= msg(ud, "loginDouble", "You are already logged in within this browser. Please log in again.") %></p>
  <p><a href="index.jsp"><%= msg(ud, "toLogin", "Back to the login") %></a></p>
</div>
</body>
</html>
