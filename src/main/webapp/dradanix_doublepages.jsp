<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  One double page (spread) of the open order, from the session's Doublepagedata. Posts to
  DoublePagesServlet (/doublepages): status selects item0 (both pages), item1 (left),
  item2 (right), and back / scroll-start / scroll-backward / scroll-forward / scroll-end.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%!
  /** status select of both pages: starts empty, so that item1/item2 count unless it is chosen */
  static String bothPagesMenu(String segment) {
    return segment.replace(" selected ", " ").replaceFirst(">\n", ">\n<OPTION value=\"\" selected>-</OPTION>\n");
  }
  /** status select of one page: starts empty as well, since the servlet takes only the first
      chosen of item0, item1, item2; the current status is shown beside it */
  static String pageMenu(objects.ANitemObject obj, int count, String lang) {
    return obj.getStatus().getDispName(lang) + " "
      + bothPagesMenu(obj.getStatus().getHtmlMenuSegment(lang, count, true, obj.getAllowedStatus(), false));
  }
  static String pageImage(objects.ANitemObject obj) {
    if (obj == null) return "<img class=\"ovw-image-doublepage\" src=\"transparent-1x1.png\" alt=\"\">";
    return "<img class=\"ovw-image-doublepage\" src=\"" + obj.uniqueOvwName() + "\" alt=\"\" title=\"" + obj.getFilename() + "\">";
  }
%><%
  dradanix.Doublepagedata dpd = (dradanix.Doublepagedata) session.getAttribute("Doublepagedata");
  if (ud.getTopic() == null || dpd == null) {
    response.sendRedirect("dradanix_home.jsp");
    return;
  }
  ud.setJspName("dradanix_doublepages.jsp");
  objects.ANdoubleObject dbl = dpd.getCurrent();
  objects.ANitemObject left = (dbl == null) ? null : dbl.leftItem();
  objects.ANitemObject right = (dbl == null) ? null : dbl.rightItem();
  if (left != null && !objects.ANdoubleObject.pageDefined(left)) left = null;
  if (right != null && !objects.ANdoubleObject.pageDefined(right)) right = null;
  String lang = ud.lang();
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="doublepages" accept-charset="UTF-8">
<div class="content">
  <%= ud.gethtml_topicdesc() %>
  <div class="buttons">
    <input type="submit" class="button-gray" name="scroll-start" value="|&lt;">
    <input type="submit" class="button-gray" name="scroll-backward" value="&lt;">
    <input type="submit" class="button-gray" name="scroll-forward" value="&gt;">
    <input type="submit" class="button-gray" name="scroll-end" value="&gt;|">
    <input type="submit" class="button-gray" name="back" value="<%= msg(ud, "back", "Back") %>">
  </div>
<% if (dbl == null) { %>
  <p><%= ud.getMsgForJS("DradanixServlet", "listEmpty") %></p>
<% } else { %>
  <table class="doublepage-table">
    <tr>
      <td class="doublepage-left"><%= pageImage(left) %></td>
      <td class="doublepage-right"><%= pageImage(right) %></td>
    </tr>
    <tr>
      <td class="doublepage-left"><%= (left == null) ? "&nbsp;" : left.getFilename() + " [" + left.getNumber() + "]" %></td>
      <td class="doublepage-right"><%= (right == null) ? "&nbsp;" : right.getFilename() + " [" + right.getNumber() + "]" %></td>
    </tr>
    <tr>
      <td class="doublepage-left"><%= (left == null) ? "&nbsp;" : pageMenu(left, 1, lang) %></td>
      <td class="doublepage-right"><%= (right == null) ? "&nbsp;" : pageMenu(right, 2, lang) %></td>
    </tr>
    <tr>
      <td colspan="2" class="doublepage-both"><%= msg(ud, "bothPages", "Both pages") %>:
        <%= bothPagesMenu(dbl.getStatus().getHtmlMenuSegment(lang, 0, true, dbl.getAllowedStatus(), false)) %></td>
    </tr>
  </table>
<% } %>
</div>
</form>
</body>
</html>
