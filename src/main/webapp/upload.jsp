<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Upload without JavaScript: multipart form to UploadServlet (/upload) with file inputs and the
  buttons send / cancel / menu-selected-help; lists this session's uploads.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%@ include file="/WEB-INF/jspf/uploaddata.jspf" %><%
  ud.setJspName("upload.jsp");
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="upload" enctype="multipart/form-data" accept-charset="UTF-8">
<input type="hidden" name="UPLOADID" value="<%= uploadId %>">
<div class="content">
  <h1><%= ud.getMsgForJS("dradanix", "menu.upload") %></h1>
  <%= ud.gethtml_topicdesc() %>
  <table class="optionbox">
    <tr><td><input type="file" name="file1" size="50"></td></tr>
    <tr><td><input type="file" name="file2" size="50"></td></tr>
    <tr><td><input type="file" name="file3" size="50"></td></tr>
    <tr><td class="txt-small"><%= msg(ud, "uploadFormats", "Formats") %>: <%= ud.getContentTypesSuffixes() %>,
        <%= msg(ud, "uploadMaxSize", "max. size") %>: <%= ud.getMaxUploadSizeGTzeroMB() %></td></tr>
  </table>
  <div class="buttons">
    <input type="submit" class="button-gray" name="send" value="<%= ud.getMsgForJS("dradanix", "uploadButton") %>">
    <input type="submit" class="button-gray" name="cancel" value="<%= msg(ud, "cancel", "Cancel") %>">
    <input type="submit" class="button-gray" name="menu-selected-help" value="<%= msg(ud, "help", "Help") %>">
  </div>
  <%= uld.getHtml_uploadlist() %>
</div>
</form>
</body>
</html>
