/*
 * Requests the display image for an item through the session's Solbevio object and reports its
 * color settings back to an AJAX caller. sendColorsRequest takes the image name from the "left"
 * parameter. Only after getDisplayImage returns non-null does it read the print profile, display
 * profile, rendering intent and image timestamp from the same Solbevio object into a four-string
 * JavaScript array.
 */
package solbevio;

import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestColorsServlet extends SolbevioUploadServlet
{
  private static final String sectionN = "RequestColorsServlet";

  public RequestColorsServlet()
  {
    super(sectionN);

    debug("RequestColorsServlet, done!");
  }

  private String sendColorsRequest(Userdata ud, HttpServletRequest request)
  {
    // over AJAX call the requester send this parameters:
    String topicIDInURL = getTopicId(request);
    int topictype = getTopicType(request);
    String imgSrcName  = getLeftId(request);
    int itemid = getItem(request);
    String mask = getMask(request);

    Solbevio solbevio = ud.getSolbevio();
    String result = solbevio.getDisplayImage(topicIDInURL, topictype, itemid, imgSrcName, mask);
    // A null from getDisplayImage is passed up as null, which doGet turns into a fixed error text;
    // the getters below are read only after a successful call.
    if (result == null)
    {
      debug("sendColorsRequest(), Request fehlgeschlagen.");
      return null;
    }
    // sonst: Erfolg

    // über AJAX als JavaScript-Array zurück zum Client!
    // etc.: var colorString = ['BGR','HBG','0x0','1289999999999'];
    String answer = "['" + solbevio.getImagePrintProfileName() + "','" + solbevio.getImageDisplayProfileName()
        + "','" + solbevio.getImageRenderingIntent() + "','" + solbevio.getImageTimestamp() + "']";
    return answer;
  }

  @Override
  protected void doGet(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException
  {
    String msg = "";
    debug("RequestColorsServlet::doGet()");

    // HttpSession, Userdata holen:
    HttpSession httpSession = getHttpSession(request, response, true);
    if (httpSession == null) return;
    Userdata ud = getUserdata(httpSession, response, true);
    if (ud == null) return;

    debug("Uploading color mask...");
    // Unlike the other servlets here, this handler checks no ANserver connection before the
    // request.
    String result = sendColorsRequest(ud, request);
    if (result == null)
    {
      sendResult(response, "Error in sendColorsRequest().");
      return;
    }

    sendResult(response, result);
  }
}
