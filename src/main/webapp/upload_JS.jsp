<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Upload with JavaScript: the chosen files go one by one to UploadFilesServlet
  (filesupload?REQUEST_FROM_SWFUPLOAD=1&JSESSIONID=...), then the page shows the upload list.
  cancel / help post (multipart) to UploadServlet (/upload).
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%@ include file="/WEB-INF/jspf/uploaddata.jspf" %><%
  ud.setJspName("upload_JS.jsp");
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form id="uploadform" method="post" action="upload" enctype="multipart/form-data" accept-charset="UTF-8">
<input type="hidden" name="UPLOADID" value="<%= uploadId %>">
<div class="content">
  <h1><%= ud.getMsgForJS("dradanix", "menu.upload") %></h1>
  <%= ud.gethtml_topicdesc() %>
  <table class="optionbox">
    <tr><td><input type="file" id="uploadfiles" multiple></td></tr>
    <tr><td class="txt-small"><%= msg(ud, "uploadFormats", "Formats") %>: <%= ud.getContentTypesSuffixes() %>,
        <%= msg(ud, "uploadMaxSize", "max. size") %>: <%= ud.getMaxUploadSizeGTzeroMB() %></td></tr>
    <tr><td><div id="uploadstate">&nbsp;</div></td></tr>
  </table>
  <div class="buttons">
    <input type="button" class="button-gray" value="<%= ud.getMsgForJS("dradanix", "uploadButton") %>"
           onclick="dradanix_upload.start('filesupload?REQUEST_FROM_SWFUPLOAD=1&amp;JSESSIONID=<%= session.getId() %>');">
    <input type="submit" class="button-gray" name="cancel" value="<%= msg(ud, "cancel", "Cancel") %>">
    <input type="submit" class="button-gray" name="menu-selected-help" value="<%= msg(ud, "help", "Help") %>">
  </div>
  <%= uld.getHtml_uploadlist() %>
</div>
</form>
</body>
</html>
