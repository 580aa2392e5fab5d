<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Included by dradanix_pages.jsp (text list, no JavaScript): lines/columns of the list.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %>
<div class="listopt">
  <%= msg(ud, "pref.lines", "Lines") %>: <select class="an-selmenu" name="linesdisp"><%= ud.getHtml_linesdispopts() %></select>
  <%= msg(ud, "pref.cols", "Columns") %>: <select class="an-selmenu" name="colsdisp"><%= ud.getHtml_colsdispopts() %></select>
  <input type="submit" class="button-gray" name="redisplay" value="<%= msg(ud, "redisplay", "Display") %>">
</div>
