<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Error page of the PDF display pages (Userdata.setErrorMess).
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><%
  String back = ud.getJspName();
  if (back == null || back.equals("") || !ud.getLoggedIn()) back = "index.jsp";
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<div class="content msgbox">
  <img src="icon_stop_gross.png" alt="">
  <h2><%= ud.getHtml_errorheadline() %></h2>
  <p class="msgtext"><%= ud.getHtml_errormes() %></p>
  <a class="button-gray" href="<%= back %>"><%= msg(ud, "back", "Back") %></a>
</div>
</body>
</html>
