/*
 * Long-polls for a change of the ICC timestamp held in the session's Solbevio object. The client
 * sends the timestamp it last saw, and sendPoll rechecks the server value every 500 ms for at most
 * eight rounds. With no change it returns an empty string; otherwise it returns a four-element
 * JavaScript array with the new timestamp, profile name, ICC error message and the user's last ICC
 * profile.
 */
package solbevio;

import dradanix.ANclients;
import dradanix.Userdata;

import base.HtmlStrMsg;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PollServlet extends SolbevioUploadServlet
{
  private static final String sectionN = "PollServlet";

  public PollServlet()
  {
    super(sectionN);

    debug("PollServlet, done!");
  }

  private String sendPoll(Userdata ud, HttpServletRequest request)
  {
    // den Parameter "icctimestamp" holen:
    String clientIccTimestamp = request.getParameter("icctimestamp");

    if (clientIccTimestamp == null)
    {
      debug("sendPoll(), Request incomplete, parameter missing");
      return null;
    }

    Solbevio solbevio = ud.getSolbevio();

    // max. 4 Sekunden warten, ob sich der Timestamp im Server geändert hat:
    boolean timeout = true;
    // Each round compares first and sleeps afterwards, so an unchanged timestamp keeps the request
    // open for about 8 × 500 ms = 4 s; an interrupt only cuts one sleep short and the loop goes
    // on.
    for (int loop = 0; loop < 8; loop++)
    {
      String serverIccTimestamp = solbevio.getIccTimestamp();
      if (!clientIccTimestamp.equals(serverIccTimestamp))
      {
        timeout = false;
        break;
      }
      try
      {
        Thread.sleep(500); // in ms
      }
      catch (InterruptedException e) { }
    }
    if (timeout)
    {
      debug("sendPoll(): old timestamp: '"+clientIccTimestamp+"', timeout");
      return "";
    }

    // sonst liegt irgendeine Reaktion vom Server vor!
    // ein JavaScript-Array mit Timestamp, Profilname, Fehlermeldung und letztem ICC-Profil zurückmelden:
    String answer =
          "['"
        +solbevio.getIccTimestamp()+"','" // für erneute Änderungen
        +solbevio.getIccProfileName()+"','"
        +solbevio.getIccErrorMsg()+"','"
        +ud.sd().udb().getUser().getLastICCProfile()+"']";

    debug("sendPoll(): old timestamp: '"+clientIccTimestamp+"', result: "+answer);
    return answer;
  }

  @Override
  protected void doGet(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException
  {
    String msg = "";
    debug("PollServlet::doGet()");

    // HttpSession, Userdata, ANserver-Connection holen:
    HttpSession httpSession = getHttpSession(request, response, false);
    if (httpSession == null) return;
    Userdata ud = getUserdata(httpSession, response, false);
    if (ud == null) return;

    ANclients srvConns = (ANclients) httpSession.getAttribute("myConnection");
    if ((srvConns == null) || !srvConns.isConnected())
    {
      ud.setLoggedIn(false);
      Userdata.setErrorMsg("_ALL.invalidSession");
      msg = getMsg(ud.lang(),"invalidSession");
      debug("...isConnected=FALSE " + msg);

      // Unlike the other handlers, a lost connection is answered with a redirect to "../dradanix"
      // instead of a text result.
      redirect("", "../dradanix", response);
      return;
    }

    String result = sendPoll(ud, request);
    if (result == null)
    {
      // Only a missing icctimestamp parameter yields null here; the empty string of a timeout is
      // still sent as a normal result.
      new HtmlStrMsg(request, ud.lang(),"Error in sendPoll().", "solbevio.jsp", response);
      return;
    }

    sendResult(response, result);
  }
}
