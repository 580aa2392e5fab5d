<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Start page after the login: the order, workflow and tree-folder lists. Their buttons
  (selectorder:, selectworkflow:, selecttreefolder:, selectbooklet:, sortBy...) post to dradanix_home.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_home.jsp");
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<div class="content">
  <div class="toolbar">
    <input type="submit" class="button-gray" name="rereadOrd" value="<%= ud.getMsgForJS("", "dradanix.rereadButton") %>">
    <%= ud.getHtml_email_adr() %>
  </div>
  <%= ud.getHtml_order_list() %>
  <%= ud.getHtml_workflow_list() %>
  <%= plainTreeButtons(ud.getHtml_treefolder_list()) %>
  <%= ud.getHtml_topic_balloon_content() %>
</div>
</form>
</body>
</html>
