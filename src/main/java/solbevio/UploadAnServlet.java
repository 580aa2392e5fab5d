/*
 * Receives annotation text posted by a client and forwards it to the ANserver connection chosen
 * for the topic. doPost checks session, Userdata and the "myConnection" connections.
 * uploadAnnotations then reads the whole body as UTF-8, finds the topic and its server connection,
 * and sends the text either for one item or for a left/right item pair, depending on the "dbl"
 * parameter. Once the server call returns a result, the annotations held in the session's Solbevio
 * object are replaced. The response body is empty on success and otherwise holds an English error
 * message.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.Userdata;

import client_server.SReqObj;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANtopicObject;

public class UploadAnServlet extends SolbevioUploadServlet
{
  private static final String sectionN = "UploadAnServlet";

  public UploadAnServlet()
  {
    super(sectionN);

    debug("UploadAnServlet, registerActions");
    debug("UploadAnServlet, done!");
  }

  private String uploadAnnotations(Userdata ud, HttpServletRequest request)
  {
    // over AJAX call the requester send this parameters:
    String topicIDInURL = getTopicId(request);
    int topictype = getTopicType(request);
    boolean doublePage = getDoublePage(request);
    String leftId = getLeftId(request);
    String rightId = getRightId(request);

    // Request-Daten lesen/"empfangen":
    int len = request.getContentLength();
    // getContentLength returns -1 when the length is unknown, so bodies of unknown length are
    // refused, as are bodies larger than maxUploadSize.
    if (len < 0 || len > maxUploadSize)
    {
      debug("doPost, invalid content length: " + len);
      return "The web server received an invalid content length for annotations.";
    }
    byte[] buffer = new byte[len];

    try
    {
      InputStream is = request.getInputStream();
      // read may return fewer bytes than asked, so the loop advances offs by each count until len
      // bytes are in; e.g. len 10 read as 6 then 4 ends after two rounds, while a result of 0 or
      // -1 before that means the body was shorter than announced.
      for (int offs = 0, count = 0; offs < len; offs += count)
      {
        if ((count = is.read(buffer, offs, len-offs)) <= 0)
        {
          // unexpected end of stream
          debug("doPost, unexpected end of input stream!");
          return "The web server encountered an unexpected end of input stream while receiving annotations.";
        }
      }
    }
    catch (IOException ex)
    {
      debug("doPost, IOException while receiving annotations:" +ex);
      return "The web server encountered an error while receiving annotations.";
    }

    String annotations;
    try
    {
      annotations = new String(buffer, "UTF-8");
    }
    catch (UnsupportedEncodingException ex)
    {
      debug("doPost, UnsupportedEncodingException while receiving annotations:" +ex);
      return "The web server encountered an error while processing annotations.";
    }

    debug("doPost()\n"
        + "  ContentType: "   + request.getContentType()         + "\n"
        + "  ContentLength: " + len                              + "\n"
        + "  Content: "       + annotations  + "\n");

    // ANtopicObject wiedersuchen:
    ANtopicObject topic = ud.searchTopic(topicIDInURL, topictype);
    // ANclient im ANserver-Pool wiedersuchen:
    ANclient srvConn = getServerConnection(ud, topic);
    // getServerConnection returns null for a missing topic, so this check also stops an unknown
    // topic before topic.getName() below.
    if (srvConn == null)
      return "no accessable server found";

    SReqObj result = null;

    // an ANserver senden:
    String topicName = topic.getName();
    // Double pages send both item ids in one request; single pages send only the left id.
    if (!doublePage)
    {
      debug("uploadAnnotations: SINGLE page...");
      result = srvConn.requestSetItemAnnotations(topicName, topictype, leftId, annotations);
    }
    else
    {
      debug("uploadAnnotations: DOUBLE page...");
      result = srvConn.requestSetDoubleItemAnnotations(topicName, topictype, leftId, rightId, annotations);
    }

    if (result == null)
    {
      debug("uploadAnnotations, Upload der Annotations ist fehlgeschlagen.");
      return "transferring annotations to ANserver failed\n";
    }

    // erfolgreich:
    // replace annotations in Userdata.Solbevio
    String objectId = leftId.length() != 0 ? leftId : rightId;
    ud.getSolbevio().setAnnotations(topicIDInURL, objectId, annotations);
    return "";
  }

  /**
   * action called by client via POST request 
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  @Override
  protected void doPost(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException
  {
    String msg = "";
    debug("UploadANServlet::doPost()");

    // HttpSession, Userdata, ANserver-Connection holen:
    HttpSession httpSession = getHttpSession(request, response, true);
    if (httpSession == null) return;
    Userdata ud = getUserdata(httpSession, response, true);
    if (ud == null) return;

    debug("Connection to ANserver aus Session holen...");
    ANclients srvConns = (ANclients) httpSession.getAttribute("myConnection");
    if ((srvConns == null) || !srvConns.isConnected())
    {
      ud.setLoggedIn(false);
      Userdata.setErrorMsg("_ALL.invalidSession");
      msg = getMsg(ud.lang(),"invalidSession");
      sendResult(response, msg);
      return;
    }
    debug("...done [Connection to ANserver]");

    debug("Uploading Annotations...");
    // The returned text is sent unchanged; a null is replaced by an empty string, which is the
    // same reply as success.
    String errorStr = uploadAnnotations(ud, request);
    // bei Erfolg ist errorStr '', sonst enthält errorStr die Fehlermeldung

    if (errorStr == null)
      errorStr = "";

    sendResult(response, errorStr);
  }

}
