<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Included by dradanix_pages.jsp (icon list, no JavaScript): lines/columns of the icon list.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %>
<div class="listopt">
  <%= msg(ud, "pref.iconlines", "Icon lines") %>: <select class="an-selmenu" name="iconlinesdisp"><%= ud.getHtml_iconlinesdispopts() %></select>
  <%= msg(ud, "pref.iconcols", "Icon columns") %>: <select class="an-selmenu" name="iconcolsdisp"><%= ud.getHtml_iconcolsdispopts() %></select>
  <input type="submit" class="button-gray" name="redisplay" value="<%= msg(ud, "redisplay", "Display") %>">
</div>
