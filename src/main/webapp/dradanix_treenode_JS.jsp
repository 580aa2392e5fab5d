<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Tree folder with JavaScript: the folder tree (ul.mktree, clicks go to TreeServlet /tree) beside
  the item list of the clicked leaf; the anchors are updated from the ### answers.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_treenode_JS.jsp");
  if (ud.getTopic() == null) {
    response.sendRedirect("dradanix_home.jsp");
    return;
  }
  boolean hasItems = ud.getTopic().hasTopicItems();
  String itemlist = hasItems ? ud.getHtml_page_table_JS() : "&nbsp;";
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<script type="text/javascript">dradanix_autorefresh = <%= ud.getAutoRefresh() %>;</script>
<table class="tree-layout"><tr>
  <td class="tree-column">
    <div id="tree-box" class="tree-box" style="width: <%= ud.getUsersTreeWidth() %>px;"><%-- width: drag the corner --%>
      <div id="anchor-for-tree"><%= ud.getHtml_treefolder_tree_JS() %></div>
    </div>
  </td>
  <td class="item-column">
    <div id="anchor-for-itemtitle"><%= ud.getHtml_page_table_heading_JS() %></div>
    <div id="anchor-for-itemmenu-top"><%= hasItems ? nz(ud.getHtml_itemmenu_top_JS()) : "" %></div>
    <div id="anchor-for-itemlist"><%= itemlist %></div>
    <div id="anchor-for-itemmenu-bottom"><%= hasItems ? nz(ud.getHtml_itemmenu_bottom_JS()) : "" %></div>
    <div id="dialogFooter"><%= nz(ud.getHtml_treefolder_messageline_JS()) %></div>
  </td>
</tr></table>
<div id="anchor-for-ballon-divs"><%= hasItems ? ud.getHtml_balloon_content() : "&nbsp;" %></div>
</form>
</body>
</html>
