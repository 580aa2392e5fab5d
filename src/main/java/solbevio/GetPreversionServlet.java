/*
 * Answers a client GET for one version of an item image by returning a small object literal with a
 * high-resolution and a low-resolution image path. doGet checks the HTTP session, the session's
 * Userdata and the ANserver connections stored under "myConnection", then calls
 * getPreversionImage. getPreversionImage reads topic, type, item, mask and version from the
 * request and builds both paths through the session's Solbevio object. Each outcome, failures
 * included, goes back to the client as plain text through sendResult.
 */
package solbevio;

import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANitemObject;
import objects.ANtopicObject;

public class GetPreversionServlet extends SolbevioUploadServlet
{
  private static final String sectionN = "GetPreversionServlet"; // für LanguageBundle

  public GetPreversionServlet()
  {
    super(sectionN);

    debug("GetPreversionServlet, done!");
  }

  /**
   * Returns either the object literal or, on a failed check, the log message itself, since debug
   * returns its argument, so the client gets the error text in place of the paths. The requested
   * topic must match the topic currently open in Userdata by name, and double-page display yields
   * no versions.
   */
  private String getPreversionImage(Userdata ud, HttpServletRequest request)
  {
    // Request-Parameter holen:
    String topicIDInURL = getTopicId(request);
    int topictype = getTopicType(request);
    int item = getItem(request);
    String mask = getMask(request);
    int version = getVersion(request);

    ANtopicObject topic = ud.searchTopic(topicIDInURL, topictype);
    ANtopic openTopic = ud.getTopic();
    if (openTopic.getDispAsDoublePages())
      return debug("getPreversionImage(), no versions for double pages!");
    if (topic == null || !topic.getName().equals(openTopic.getTopicname()))
      return debug("getPreversionImage(): wrong Topic");
    ANitemObject obj = openTopic.findItem(item);
    if (obj == null)
      return debug("getPreversionImage(), no item '"+item+"' found!");
    String objectId = obj.getId();
    Solbevio solbevio = ud.getSolbevio();
    String imgSrcName = solbevio.getDisplayImageVersion(topicIDInURL, topictype, item, objectId, mask, version);
    imgSrcName = ud.encodeSpecCharsForHTML(imgSrcName);

    // Pfad des Datenpools, mit abschließendem '/':
    String imgPath = openTopic.getDataPool().getRelativePathWithPools();
    // Appends a slash only to a non-empty path that lacks one, e.g. "pool" becomes "pool/", while
    // an empty path stays empty so each name starts directly with imgSrcName.
    if (imgPath.length() > 0 && imgPath.charAt(imgPath.length() - 1) != '/')
      imgPath += "/";

    int imgTimestamp = solbevio.getImageTimestamp();
    String iccTimestamp = solbevio.getIccTimestamp();
    // The stamps give each combination of image timestamp, ICC timestamp, version and mask its own
    // file name; with 17, "42", 3 and "65535" the high-resolution name ends in
    // "/highres17-42-3-65535.jpg".
    String stamps = imgTimestamp + "-" + iccTimestamp + "-" + version + "-" + mask;
    String result =
         "{\n"
        +"'imgName' : '"+imgPath+imgSrcName+"/highres"+stamps+".jpg',\n"
        +"'ovwName' : '"+imgPath+imgSrcName+"/lowres"+stamps+".jpg'\n"
        +"}";
    debug("getPreversionImage result:\n"+result);
    return result;
  }

  /**
   * action called by client via GET request 
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  @Override
  protected void doGet(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException
  {
    String msg = "";
    debug("GetPreversionServlet::doGet()");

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

    debug("Processing request...");
    String result = getPreversionImage(ud, request);
    // result enthält die URLs oder eine Fehlermeldung
    
    if (result == null)
    {
      sendResult(response, "Error in getPreversionImage().");
      return;
    }

    sendResult(response, result);
  }
}
