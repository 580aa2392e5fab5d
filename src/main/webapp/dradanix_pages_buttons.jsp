<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Included by dradanix_pages.jsp (no JavaScript) when the topic has items: the list actions.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %>
<div class="buttons">
  <input type="submit" class="button-gray" name="sendselections" value="<%= ud.getMsgForJS("ANtopic", "sendstate") %>">
  <input type="submit" class="button-gray" name="selectall" value="<%= ud.getMsgForJS("ANtopic", "selectall") %>">
  <input type="submit" class="button-gray" name="selectnone" value="<%= ud.getMsgForJS("ANtopic", "selectnone") %>">
  <input type="submit" class="button-gray" name="status-forprint" value="<%= msg(ud, "statusForPrint", "Selected: ready for print") %>">
  <input type="submit" class="button-gray" name="status-forcorrection" value="<%= msg(ud, "statusForCorrection", "Selected: for correction") %>">
  <input type="submit" class="button-gray" name="reread" value="<%= ud.getMsgForJS("", "dradanix.rereadButton") %>">
  <%= ud.gethtml_uploadbutton() %>
</div>
<div class="iconbuttons"><%= ud.gethtml_mailbutton() %><%= ud.getHtml_pageflipbutton() %></div>
