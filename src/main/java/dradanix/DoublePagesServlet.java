/*
 * Handles form posts from the double-page view. Each request must carry a session with Userdata
 * and Doublepagedata, and the posted button or menu is mapped to an action id through the
 * registered action names. Back and paging actions first store any changed status menu value into
 * Doublepagedata and send the status through the user's topic when a commit is needed; only then
 * do they move or return. Every handled action ends in a redirect, except back without a stored
 * target.
 */
package dradanix;

import base.ANlogger;
import base.HtmlErrMsg;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoublePagesServlet extends HttpServlet {
   private final static String sectionN = "DoublePagesServlet";
   private final static int
      ACTION_NO_ACTION = 0,
      ACTION_BACK = 2,
      ACTION_LANG = 3,
      ACTION_LOGOUT = 4,
      ACTION_HOME = 7,
      // für Dateiliste
      ACTION_GO_TO_START = 10,
      ACTION_GO_TO_END = 11,
      ACTION_GO_FORWARD = 12,
      ACTION_GO_BACKWARD = 13;

   /**
    * Filled once in the constructor and shared by all requests.
    */
   private ANformActions actions = null;

   public DoublePagesServlet() {
      super();
      actions = new ANformActions();
      registerActions();
   }

   private void debug(String msg) {
      ANlogger.debug("DoublePagesServlet: " + msg);
   }

   private String getMsg(String lang, String msgID) {
      return LanguageBundle.getMsg(lang, "DoublePagesServlet", msgID);
   }

   private void registerActions() {
      actions.register("menu-selected-logout", ACTION_LOGOUT);
      actions.register("menu-selected-home", ACTION_HOME);
      // Both names map to the language action, whose new language is read from action.value().
      actions.register("lang*", ACTION_LANG);
      actions.register("lang", ACTION_LANG);
      // actions of file list
      actions.register("back", ACTION_BACK);
      actions.register("scroll-start", ACTION_GO_TO_START);
      actions.register("scroll-end", ACTION_GO_TO_END);
      actions.register("scroll-forward", ACTION_GO_FORWARD);
      actions.register("scroll-backward", ACTION_GO_BACKWARD);
   }

   /**
    * An empty base URL leaves dest as a relative URL; otherwise the two are joined with one slash.
    * encodeRedirectURL may add the session id for clients without cookies.
    */
   private void redirect(String baseURL, String dest, HttpServletResponse response)
         throws IOException {
      String url = "";

      if (baseURL.equals("")) {
         url = dest;
      } else {
         url = baseURL + "/" + dest;
      }
      response.sendRedirect(response.encodeRedirectURL(url));
   }

   /**
    * Stores the source page as the back target that returnFromMsg later redirects to.
    */
   private void displayMsg(String srcJspName, String destJspName, Userdata ud,
         HttpServletResponse response) throws ServletException, IOException {
      ud.setBackwardJspName(srcJspName);
      redirect(ud.getBaseURL(), destJspName, response);
   }

   private void returnFromMsg(HttpServletResponse response, Userdata ud)
         throws ServletException, IOException {
      debug("returnFromMsg, getBackwardJspName=" + ud.getBackwardJspName());
      // Without a back target no redirect is sent and the response is left as it is.
      if (ud.getBackwardJspName().equals("")) {
         return;
      }
      ud.setJspName(ud.getBackwardJspName());
      redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
      // Cleared after redirecting, so a repeated back does not jump again.
      ud.setBackwardJspName("");
   }
   
   /**
    * Reads the select menus named item0 (both pages), item1 (left) and item2 (right) in that
    * priority, so at most one is applied per request. A missing or empty value is skipped, and the
    * menu sends an empty value for non-selectable options. Non-numeric text makes Integer.parseInt
    * throw NumberFormatException. The commit flag is set only when the value actually changes.
    */
   private void assignNewStatus(Doublepagedata dpd, HttpServletRequest request) {
      if (dpd == null)
         return;

      String item = "";
      int status = -1;

      // both pages
      item = request.getParameter("item0");
      if (item != null && !item.equals("")) {
         status = Integer.parseInt(item);
         debug("assignNewStatus [both], value=" + status);
         if (status != dpd.getStatusValue()) {
            dpd.setStatusValue(status);
            dpd.setCommitNeeded(true);
         }
      }
      else {
         // left page
         item = request.getParameter("item1");
         if (item != null && !item.equals("")) {
            status = Integer.parseInt(item);
            debug("assignNewStatus [left], value=" + status);
            if (status != dpd.getStatusValueLeft()) {
               dpd.setStatusValueLeft(status);
               dpd.setCommitNeededLeft(true);
            }
         }
         else {
            // right page
            item = request.getParameter("item2");
            if (item != null && !item.equals("")) {
               status = Integer.parseInt(item);
               debug("assignNewStatus [right], value=" + status);
               if (status != dpd.getStatusValueRight()) {
                  dpd.setStatusValueRight(status);
                  dpd.setCommitNeededRight(true);
               }
            }
         }
      }
   }

   private void sendStatus(Userdata ud, Doublepagedata dpd, HttpServletRequest request) {
      // Only the both-pages commit flag is checked here; the left and right flags set in
      // assignNewStatus do not trigger a send.
      if (dpd.getCommitNeeded() && ud.getTopic() != null) {
         ud.getTopic().sendStatus();
      }
   }

   protected void doPost(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException {
      String msg = "";
      HttpSession httpSession = request.getSession();
      if (httpSession == null) {
         msg = getMsg("", "invalidSession");
         new HtmlErrMsg(request, "", msg, "", response);
         return;
      }
      // Userdata is required; without it an error page pointing to index.jsp is shown.
      Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
      if (ud == null) {
         msg = getMsg("", "invalidSession");
         new HtmlErrMsg(request, "", msg, "index.jsp", response);
         return;
      }
      Doublepagedata dpd = (Doublepagedata) httpSession.getAttribute("Doublepagedata");
      if (dpd == null) {
         msg = getMsg(ud.lang(), "invalidSession");
         new HtmlErrMsg(request, ud.lang(), msg, "index.jsp", response);
         return;
      }
      String jspName = "";

      jspName = ud.getJspName();
      debug("doPost, jspName=" + jspName);
      // Unrecognized requests return without a response body or redirect.
      ANformAction action = actions.getAction(request, false);
      debug("ACTION=" + action);

      if (action == null) {
         return;
      }

      switch (action.id()) {

      // Status is stored and sent before returning, so the chosen value is not lost when the page
      // is left.
      case ACTION_BACK:
         debug("doPost, ACTION_BACK");
         Userdata.clearErrorMsg();
         debug("doPost, Status-Assign...");
         assignNewStatus(dpd, request); 
         debug("doPost, Status-Send...");
         sendStatus(ud, dpd, request);
         // continue with return
         returnFromMsg(response, ud);
         break;

      case ACTION_LANG:
         String lang = action.value();

         ud.setLanguage(lang, httpSession);
         redirect(ud.getBaseURL(), jspName, response);
         break;
         
      // Home redirects to the current page name.
      case ACTION_HOME:
         redirect(ud.getBaseURL(), jspName, response);
         break;

      case ACTION_LOGOUT:
         ud.deactivateSelectedTopic();
         Userdata.clearErrorMsg();
         // Redirects to the base URL itself, then ends the session through DradanixServlet.logout.
         redirect(ud.getBaseURL(), "", response);
         DradanixServlet.logout(request);
         break;
         
         // for file list scrolling
      case ACTION_GO_TO_START:
      case ACTION_GO_TO_END:
      case ACTION_GO_FORWARD:
      case ACTION_GO_BACKWARD:
         // Posted menu values are applied and sent before the page position changes.
         debug("doPost, ACTION_GO_???");
         debug("doPost, Status-Assign...");
         assignNewStatus(dpd, request); 
         debug("doPost, Status-Send...");
         sendStatus(ud, dpd, request);
   		switch (action.id()) {
   		case ACTION_GO_TO_START: dpd.firstPage(); break; 
   		case ACTION_GO_TO_END: dpd.lastPage(); break;   
   		case ACTION_GO_FORWARD: dpd.forward(); break; 
   		case ACTION_GO_BACKWARD: dpd.backward(); break; 
   		}
         // All four scroll actions redirect back to the same page name.
         redirect(ud.getBaseURL(), jspName, response);
         break;

      }
   }
}
