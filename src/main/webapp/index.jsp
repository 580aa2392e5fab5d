<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Login page (welcome file). Posts to LoginServlet (/login).
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %><%
  if (ud.getApplicationRootDir() == null) ud.setApplicationRootDir(application.getRealPath(""));
  ud.setBrowserLanguage(request.getHeader("Accept-Language"));
  ud.setLoginURL(request.getRequestURL().toString());
  ud.setJspName("index.jsp");
  String logoPage = ud.getLoginLogoPage();
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body class="login-body">
<form method="post" action="login" accept-charset="UTF-8">
<noscript><input type="hidden" name="nojavascript" value="1"></noscript>
<div class="login-logo"><% if (application.getResource("/" + logoPage) != null) { %><jsp:include page="<%= logoPage %>" /><% } %></div>
<div class="login-box">
  <h1><%= nz(ud.getLogin_title()) %></h1>
  <table class="login-table">
    <%= ud.getHtml_error_msg() %>
    <tr><td><%= nz(ud.getLogin_user()) %></td></tr>
    <tr><td><input type="text" name="username" size="30" autofocus></td></tr>
    <tr><td><%= nz(ud.getLogin_pw()) %></td></tr>
    <tr><td><input type="password" name="password" size="30"></td></tr>
    <tr><td><input type="submit" class="button-gray" name="login" value="<%= nz(ud.getLogin_label()) %>"></td></tr>
  </table>
  <div class="login-lang">
    <input type="submit" class="<%= ud.getHtml_lang_german_login() %>"   name="langGerman"  value="Deutsch">
    <input type="submit" class="<%= ud.getHtml_lang_english_login() %>"  name="langEnglish" value="English">
    <input type="submit" class="<%= ud.getHtml_lang_french_login() %>"   name="langFrench"  value="Fran&ccedil;ais">
    <input type="submit" class="<%= ud.getHtml_lang_espanhol_login() %>" name="langEspanol" value="Espa&ntilde;ol">
    <input type="submit" class="<%= ud.getHtml_lang_brasil_login() %>"   name="langBrasil"  value="Portugu&ecirc;s">
    <input type="submit" class="<%= ud.getHtml_lang_italian_login() %>"  name="langItalian" value="Italiano">
  </div>
  <p class="txt-small"><%= nz(ud.getLogin_cookieenable()) %></p>
  <p class="txt-small"><%= nz(ud.getLogin_release()) %>: <%= nz(ud.gethtml_release()) %></p>
</div>
</form>
</body>
</html>
