<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Included by dradanix_pages.jsp (no JavaScript) when there is nothing to act on.
--%><%@ include file="/WEB-INF/jspf/ud.jspf" %>
<div class="buttons">
  <input type="submit" class="button-gray" name="reread" value="<%= ud.getMsgForJS("", "dradanix.rereadButton") %>">
</div>
