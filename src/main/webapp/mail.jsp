<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Correction mail of the open topic: the fields come from the session's Maildata (filled by
  DradanixServlet); "sendmail" posts to this page, which sends it through mail.MailSender with
  the session's SMTP settings. cancel returns to the item list.
--%><%@ include file="/WEB-INF/jspf/loggedin.jspf" %><%
  mail.Maildata md = (mail.Maildata) session.getAttribute("Maildata");
  if (ud.getTopic() == null || md == null) {
    response.sendRedirect("dradanix_home.jsp");
    return;
  }
  ud.setJspName("mail.jsp");
  String backPage = ud.getHtml_jspbackname();
  request.setCharacterEncoding("UTF-8");
  if (request.getParameter("cancelmail") != null) {
    response.sendRedirect(backPage);
    return;
  }
  if (request.getParameter("sendmail") != null) {
    md.setFrom(request.getParameter("from"));
    md.setTo(request.getParameter("to"));
    md.setCC(request.getParameter("cc"));
    md.setBCC(request.getParameter("bcc"));
    md.setSubject(request.getParameter("subject"));
    md.setMessage(request.getParameter("message"));
    String body = mail.MailBase.generateMailbody(0, ud.getTopic().getTopicName(), md.getOrderdesc(),
        md.getUsername(), md.getCompany(), md.getFone(), md.getPages(), md.getMessage(), ud.lang());
    mail.MailSender sender = new mail.MailSender(ud.getSMTPServer());
    if (ud.getSMTPUser() != null && !ud.getSMTPUser().equals(""))
      mail.MailSender.setAuthenticatorData(ud.getSMTPUser(), ud.getSMTPPwd());
    sender.setRecipients(md.getTo());
    sender.setSubject(md.getSubject());
    sender.setText(body);
    sender.setFrom(md.getFrom());
    sender.setCC(md.getCC());
    sender.setBCC(md.getBCC());
    String error = sender.send();
    if (error == null || error.equals(""))
      new base.HtmlStrMsg(request, ud.lang(), msg(ud, "mailSent", "The mail has been sent."), backPage, response);
    else
      new base.HtmlErrMsg(request, ud.lang(), error, "mail.jsp", response);
    return;
  }
%><%!
  static String attr(String s) {
    return (s == null) ? "" : s.trim().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }
%><!DOCTYPE html>
<html>
<%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<form method="post" action="mail.jsp" accept-charset="UTF-8">
<div class="content">
  <h1><%= ud.getMsgForJS("dradanix", "mail") %></h1>
  <table class="optionbox">
    <tr><td><%= msg(ud, "mail.from", "From") %></td><td><input type="text" name="from" size="60" value="<%= attr(md.getFrom()) %>"></td></tr>
    <tr><td><%= msg(ud, "mail.to", "To") %></td><td><input type="text" name="to" size="60" value="<%= attr(md.getTo()) %>"></td></tr>
    <tr><td><%= msg(ud, "mail.cc", "Cc") %></td><td><input type="text" name="cc" size="60" value="<%= attr(md.getCC()) %>"></td></tr>
    <tr><td><%= msg(ud, "mail.bcc", "Bcc") %></td><td><input type="text" name="bcc" size="60" value="<%= attr(md.getBCC()) %>"></td></tr>
    <tr><td><%= msg(ud, "mail.subject", "Subject") %></td><td><input type="text" name="subject" size="60" value="<%= attr(md.getSubject()) %>"></td></tr>
    <tr><td><%= msg(ud, "mail.pages", "Pages") %></td><td class="msgtext"><%= attr(md.getPages()) %></td></tr>
    <tr><td><%= msg(ud, "mail.message", "Message") %></td><td><textarea name="message" rows="10" cols="60"><%= attr(md.getMessage()) %></textarea></td></tr>
  </table>
  <div class="buttons">
    <input type="submit" class="button-gray" name="sendmail" value="<%= ud.getMsgForJS("dradanix", "mailButton") %>">
    <input type="submit" class="button-gray" name="cancelmail" value="<%= msg(ud, "cancel", "Cancel") %>">
  </div>
</div>
</form>
</body>
</html>
