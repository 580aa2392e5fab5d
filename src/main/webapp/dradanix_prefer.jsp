<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Settings of the item list (opened from the item list): posts prefokay / prefcancel with the
  fields DradanixServlet.processUserPreferences reads.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  ud.setJspName("dradanix_prefer.jsp");
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="dradanix_home" accept-charset="UTF-8">
<%@ include file="/WEB-INF/jspf/header.jspf" %>
<div class="content">
<h1><%= ud.getMsgForJS("dradanix", "menu.envset") %></h1>
<table class="optionbox">
  <tr><td><%= msg(ud, "pref.lines", "Lines") %></td>
      <td><select class="an-selmenu" name="linesdisp"><%= ud.getHtml_linesdispopts() %></select></td></tr>
  <tr><td><%= msg(ud, "pref.cols", "Columns") %></td>
      <td><select class="an-selmenu" name="colsdisp"><%= ud.getHtml_allcolsdispopts() %></select></td></tr>
  <tr><td><%= msg(ud, "pref.iconlines", "Icon lines") %></td>
      <td><select class="an-selmenu" name="iconlinesdisp"><%= ud.getHtml_iconlinesdispopts() %></select></td></tr>
  <tr><td><%= msg(ud, "pref.iconcols", "Icon columns") %></td>
      <td><select class="an-selmenu" name="iconcolsdisp"><%= ud.getHtml_iconcolsdispopts() %></select></td></tr>
  <tr><td><%= msg(ud, "pref.sorting", "Sorting") %></td>
      <td><select class="an-selmenu" name="sorting"><%= ud.getHtml_sortingopts() %></select></td></tr>
  <tr><td><%= msg(ud, "pref.listtype", "List") %></td>
      <td><label><input type="radio" name="listtype" value="text" <%= ud.getHtml_list_text_checked() %>> <%= ud.getMsgForJS("", "dradanix.pref.listAsText") %></label>
          <label><input type="radio" name="listtype" value="icon" <%= ud.getHtml_list_icon_checked() %>> <%= ud.getMsgForJS("", "dradanix.pref.listAsIcon") %></label></td></tr>
  <tr><td><%= msg(ud, "pref.pdfdisp", "PDF display") %></td>
      <td><label><input type="radio" name="pdfdisp" value="pdfnewwindow" <%= ud.getHtml_newwindow_checked() %>> <%= msg(ud, "pref.newWindow", "in a new window") %></label>
          <label><input type="radio" name="pdfdisp" value="pdfsamewindow" <%= ud.getHtml_samewindow_checked() %>> <%= msg(ud, "pref.sameWindow", "in the same window") %></label></td></tr>
  <tr><td><%= msg(ud, "pref.paginaproc", "Pages used more than once") %></td>
      <td><label><input type="radio" name="paginaproc" value="common" <%= ud.getHtml_processCommon_checked() %>> <%= msg(ud, "pref.procCommon", "processed together") %></label>
          <label><input type="radio" name="paginaproc" value="separate" <%= ud.getHtml_processSeparat_checked() %>> <%= msg(ud, "pref.procSeparate", "processed separately") %></label></td></tr>
  <tr><td><%= msg(ud, "pref.formproc", "Forms") %></td>
      <td><label><input type="radio" name="formproc" value="formsseparated" <%= ud.getHtml_formsseparated_checked() %>> <%= msg(ud, "pref.formsSeparated", "one table per form") %></label>
          <label><input type="radio" name="formproc" value="formstogether" <%= ud.getHtml_formstogether_checked() %>> <%= msg(ud, "pref.formsTogether", "all forms in one table") %></label></td></tr>
  <tr><td><%= msg(ud, "pref.textlist", "Text list") %></td>
      <td><label><input type="radio" name="textlist" value="withovw" <%= ud.getHtml_textListWithOvw_checked() %>> <%= msg(ud, "pref.withOvw", "with thumbnails") %></label>
          <label><input type="radio" name="textlist" value="withoutovw" <%= ud.getHtml_textListWithoutOvw_checked() %>> <%= msg(ud, "pref.withoutOvw", "without thumbnails") %></label></td></tr>
  <tr><td><%= msg(ud, "pref.iconpagesas", "Icon list") %></td>
      <td><label><input type="radio" name="iconpagesas" value="assingle" <%= ud.getHtml_iconpagesAsSingle_checked() %>> <%= ud.getMsgForJS("", "dradanix.pref.singlePages") %></label>
          <label><input type="radio" name="iconpagesas" value="asdouble" <%= ud.getHtml_iconpagesAsDouble_checked() %>> <%= ud.getMsgForJS("", "dradanix.pref.doublePages") %></label></td></tr>
</table>
<div class="buttons">
  <input type="submit" class="button-gray" name="prefokay" value="<%= msg(ud, "ok", "OK") %>">
  <input type="submit" class="button-gray" name="prefcancel" value="<%= msg(ud, "cancel", "Cancel") %>">
</div>
</div>
</form>
</body>
</html>
