<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Soft-proof viewer of one page / double page (topic in special display mode). The images and
  data come from the viewer servlets (getanotherimage, requestcolors, changestate, getpreversion,
  getdifference, getpixelcolor, uploadan, poll, uploadicc); see dradanix_viewer in dradanix.js.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  if (ud.getTopic() == null) {
    response.sendRedirect("dradanix_home.jsp");
    return;
  }
  try {
    ud.setPgcount(request.getParameter("pgcount"));
  } catch (NumberFormatException e) {
    /* keeps -1: the viewer shows no image */
  }
  solbevio.Solbevio sp = ud.getSolbevio();
  String pool = ud.getTopic().getDataPool().getRelativePathWithPools();
  String back = ud.getJspName();
  if (back == null || back.equals("")) back = "dradanix_pages.jsp";
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body class="viewer-body" style="background: <%= sp.getBackground() %>;">
<div class="viewer-bar">
  <input type="button" class="button-gray" id="viewer-prev" value="&lt;&lt;" onclick="dradanix_viewer.step('previous');">
  <input type="button" class="button-gray" id="viewer-next" value="&gt;&gt;" onclick="dradanix_viewer.step('next');">
  <span id="viewer-states"></span>
  <select id="viewer-versions" onchange="dradanix_viewer.version(this.value);"></select>
  <span id="viewer-channels"></span>
  <a class="button-gray" href="<%= nz(sp.getDisplayURL()) %>" target="_blank">PDF</a>
  <% if (sp.getOwnWindow().equals("true")) { %>
  <input type="button" class="button-gray" value="<%= msg(ud, "close", "Close") %>" onclick="window.close();">
  <% } else { %>
  <a class="button-gray" href="<%= back %>"><%= msg(ud, "back", "Back") %></a>
  <% } %>
</div>
<div class="viewer-info"><span id="viewer-name"></span> <span id="viewer-color"></span><br>
  <span id="viewer-data"></span><br><span id="viewer-trimbox"></span></div>
<div class="viewer-image"><div id="viewer-frame" class="viewer-frame"><img id="viewer-img" src="transparent-1x1.png" alt="" onclick="dradanix_viewer.pixel(event);"></div></div>
<div class="viewer-info">
  <ul id="viewer-notes"></ul>
  <input type="text" id="viewer-note" size="40">
  <input type="button" class="button-gray" value="<%= msg(ud, "viewer.addNote", "Add note") %>" onclick="dradanix_viewer.addNote();">
</div>
<form id="viewer-icc" method="post" action="uploadicc" enctype="multipart/form-data" target="viewer-icc-frame">
  <%= msg(ud, "iccProfile", "Monitor profile") %>: <span id="viewer-profile"><%= sp.getIccProfileName() %></span>
  <input type="file" name="iccprofile" onchange="this.form.lastProfile.value = this.value.replace(/^.*[\\\/]/, '');">
  <input type="hidden" name="lastProfile" value="">
  <input type="submit" class="button-gray" value="<%= msg(ud, "iccUpload", "Use profile") %>">
  <span id="viewer-iccerror" class="framed-red"><%= sp.getIccErrorMsg() %></span>
</form>
<iframe name="viewer-icc-frame" style="display: none;"></iframe>
<script type="text/javascript">
dradanix_viewer.init({
  topicid:   '<%= nz(sp.getEncodedTopicId()) %>',
  topictype: <%= ud.getTopic().getTopicType() %>,
  item:      <%= ud.getItemId() %>,
  left:      '<%= sp.getEncodedLeftId() %>',
  right:     '<%= sp.getEncodedRightId() %>',
  versions:  <%= sp.getVersionCount() %>,
  pool:      '<%= pool %>',
  icc:       '<%= sp.getIccTimestamp() %>',
  text:      { size: '<%= msg(ud, "viewer.size", "Size") %>', colors: '<%= msg(ud, "viewer.colors", "Colours") %>',
               profiles: '<%= msg(ud, "viewer.profiles", "Profiles") %>', trimbox: '<%= msg(ud, "viewer.trimbox", "Trim box") %>' }
});
</script>
</body>
</html>
