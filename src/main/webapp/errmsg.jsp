<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  Error page of base.HtmlErrMsg: title, icon and text of the session's HtmlMessages; "back" returns to its page.
--%><%@ include file="/WEB-INF/jspf/htmlmsg.jspf" %>
  <input type="submit" class="button-gray" name="back" value="<%= msg(ud, "back", "Back") %>">
</div>
</form>
</body>
</html>
