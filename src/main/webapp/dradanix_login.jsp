<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  "Back" target of the home page and the page name left after a logout: the login page.
--%><% response.sendRedirect("index.jsp"); %>
