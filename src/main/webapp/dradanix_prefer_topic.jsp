<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Settings of the topic lists (opened from the start page): posts prefokay / prefcancel with
  topicsorting, dispname-1..3, uploader and smallsize.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_prefer_topic.jsp");
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<div class="content">
<h1><%= ud.getMsgForJS("dradanix", "menu.envset") %></h1>
<table class="optionbox">
  <tr><td><%= msg(ud, "pref.topicsorting", "Sorting") %></td>
      <td><select class="an-selmenu" name="topicsorting"><%= ud.getHtml_topicsortingopts() %></select></td></tr>
  <tr><td><%= msg(ud, "pref.dispname", "Displayed name") %></td>
      <td><%= ud.getHtml_topicdispnamesel() %></td></tr>
  <tr><td><%= msg(ud, "pref.uploader", "Upload") %></td>
      <td><label><input type="radio" name="uploader" value="htmluploader" <%= ud.getHtml_htmluploader_checked() %>> <%= msg(ud, "pref.htmlUploader", "single files (HTML form)") %></label>
          <label><input type="radio" name="uploader" value="appletuploader" <%= ud.getHtml_appletuploader_checked() %>> <%= msg(ud, "pref.multiUploader", "several files at once") %></label></td></tr>
  <tr><td><%= msg(ud, "pref.size", "Page size") %></td>
      <td><label><input type="radio" name="smallsize" value="normal" <%= ud.getHtml_normalsize_checked() %>> <%= msg(ud, "pref.normalSize", "normal") %></label>
          <label><input type="radio" name="smallsize" value="small" <%= ud.getHtml_smallsize_checked() %>> <%= msg(ud, "pref.smallSize", "small") %></label></td></tr>
</table>
<div class="buttons">
  <input type="submit" class="button-gray" name="prefokay" value="<%= msg(ud, "ok", "OK") %>">
  <input type="submit" class="button-gray" name="prefcancel" value="<%= msg(ud, "cancel", "Cancel") %>">
</div>
</div>
</form>
</body>
</html>
