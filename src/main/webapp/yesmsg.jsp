<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Question page of base.HtmlYes: "yes" / "no" go to HtmlMsgServlet, which stores the answer.
--%><%@ include file="/WEB-INF/jspf/htmlmsg.jspf" %>
  <input type="submit" class="button-gray" name="yes" value="<%= msg(ud, "yes", "Yes") %>">
  <input type="submit" class="button-gray" name="no" value="<%= msg(ud, "no", "No") %>">
</div>
</form>
</body>
</html>
