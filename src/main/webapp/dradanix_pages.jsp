<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Item list of the open topic. With JavaScript: anchors that MenuServlet's ### answers update;
  without: the paged table plus the option and button fragments named by Userdata.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_pages.jsp");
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
<% if (ud.withJavaScript()) {
     String itemlist = ud.getHtml_page_table_JS();   /* first: sets the "all items" mode */
%>
  <script type="text/javascript">dradanix_autorefresh = <%= ud.getAutoRefresh() %>;</script>
  <div id="anchor-for-itemtitle"><%= ud.getHtml_page_table_heading_JS() %></div>
  <div id="anchor-for-itemmenu-top"><%= nz(ud.getHtml_itemmenu_top_JS()) %></div>
  <div id="anchor-for-itemlist"><%= itemlist %></div>
  <div id="anchor-for-itemmenu-bottom"><%= nz(ud.getHtml_itemmenu_bottom_JS()) %></div>
  <div id="dialogFooter"><%= nz(ud.getHtml_treefolder_messageline_JS()) %></div>
  <div class="iconbuttons"><%= ud.gethtml_mailbutton() %><%= ud.getHtml_pageflipbutton() %></div>
  <div id="anchor-for-ballon-divs"><%= ud.getHtml_balloon_content() %></div>
<% } else { %>
  <%= ud.getHtml_page_table() %>
  <%= ud.getHtml_balloon_content() %>
  <jsp:include page="<%= ud.getPageListOptPage() %>" />
  <jsp:include page="<%= ud.getPagesButtons() %>" />
<% } %>
</div>
</form>
</body>
</html>
