/*
 * Base class for the servlets of this package. It prefixes each log line with the subclass's
 * section name, looks up localized messages in that section, and provides redirects, file
 * renaming, server-connection lookup and request-parameter parsing. A subclass passes its section
 * name to the constructor, and the handlers here call getHttpSession, then getUserdata, then do
 * their work and answer through sendResult. The session and Userdata helpers send their own error
 * text and return null, so a caller only has to return.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.Userdata;

import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANtopicObject;

abstract class SolbevioUploadServlet extends HttpServlet
{
  /**
   * Section name used both as the log prefix and as the LanguageBundle section; the constructor
   * sets it.
   */
  protected String  sectionN = null;
  protected static final int ONE_MB = 1048576;
  /**
   * 1048576 × 1024 = 1073741824, which still fits in an int, whose maximum is 2147483647.
   */
  protected static final int ONE_GB = 1048576*1024;
  protected static final int MAX_READ_BYTES =  ONE_GB;
  protected int maxUploadSize = ONE_GB;

  public SolbevioUploadServlet(String sectionN)
  {
    this.sectionN = sectionN;
    debug(sectionN);
  }

  //************************************************************************************************
  // Logging:
  //************************************************************************************************

  /**
   * writes a debug-message to the protocol file
   * @param msg
   * @return the message
   */
  protected String debug(String msg)
  {
    // Returns the message unchanged, so callers can write return debug(...) to log a text and
    // return the same text.
    ANlogger.debug(sectionN + ": " + msg);
    return msg;
  }

  /**
   * writes an info-message to the protocol file
   * @param msg
   */
  protected void info(String msg)
  {
    ANlogger.info(sectionN + ": " + msg);
  }

  /**
   * writes an error-message to the protocol file
   * @param msg
   */
  protected void error(String msg)
  {
    ANlogger.error(sectionN + ": " + msg);
  }

  protected String getMsg(String lang, String msgID)
  {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }

  protected String getMsg(String lang, String msgID, Object[] objects)
  {
    return LanguageBundle.getMsg(lang, sectionN, msgID, objects);
  }

  //************************************************************************************************
  // HTTP-Handling:
  //************************************************************************************************

  protected void redirect(String baseURL, String dest, HttpServletResponse response) throws IOException
  {
    String url = "";
    // An empty base URL means dest is used as given, e.g. ("", "../x") redirects to "../x";
    // otherwise "base" and "page.jsp" join to "base/page.jsp".
    if (baseURL.equals(""))
      url = dest;
    else
      url = baseURL + "/" + dest;

    url = response.encodeRedirectURL(url);
    response.sendRedirect(url);
  }

  protected void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response)
  throws ServletException, IOException
  {
    // Storing the source page first lets returnFromMsg later send the user back to it.
    ud.setBackwardJspName(srcJspName);
    redirect(ud.getBaseURL(), destJspName, response);  
  }

  protected void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException
  {
    // An empty backward name means there is nothing to return to, so no redirect is sent; after a
    // return the name is cleared, so a second call does nothing.
    if (ud.getBackwardJspName().equals("")) return;
    ud.setJspName(ud.getBackwardJspName());
    redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
    ud.setBackwardJspName("");
  }

  //************************************************************************************************
  // Files:
  //************************************************************************************************

  /**
   * renames the temp. file to its original name
   * @param tmpfilename
   * @param rawfilename
   * @return the new file name, or tmpfilename if renaming failed
   */
  protected String renameFile(String tmpfilename, String rawfilename)
  {
    String newname = tmpfilename;
    String basedir = DirAcces.excludeName(newname);

    // Leerzeichen im Dateinamen durch '_' ersetzen:
    if (rawfilename.contains(" "))
    {
      // replaceAll treats its first argument as a regular expression, but a single space matches
      // only itself, so "my file.pdf" becomes "my_file.pdf".
      rawfilename = rawfilename.replaceAll(" ", "_");
      info("...converting <spaces> in rawFilename -> " +rawfilename);
    }

    newname = DirAcces.includePath(basedir, rawfilename);
    debug("   renaming "+tmpfilename+" to "+newname);

    // On a failed rename the temporary name is returned and an error is logged, so the caller goes
    // on with the file where it still lies.
    if (!DirAcces.rename(tmpfilename, newname))
    {
      error("   ...renaming failed! leaving: "+tmpfilename);
      return tmpfilename;
    }

    debug("   chMod 666 on " +newname);
    DirAcces.chMod(newname, "666");
    // The chMod outcome is read from the static DirAcces.done flag; a failure is only logged, and
    // the new name is still returned.
    if (!DirAcces.done)
      error("   ...chMod failed!");

    return newname;
  }

  //************************************************************************************************
  // ANclient-Verwaltung:
  //************************************************************************************************

  protected ANclient getServerConnection(Userdata ud, ANtopicObject topic)
  {
    if (topic == null) return null;

    // ANserver-Connection aus Session holen:
    ANclients srvConns = ud.sd().srvConn();
    ANclient srvConn = null;

    // In multi-server mode the connection is chosen by the topic's server name; otherwise the
    // first connection is used, whatever the topic.
    if (srvConns.multiServerMode())
    {
      // die Verbindung zum Server des Topics suchen:
      String serverName = topic.getServerName();
      srvConn = srvConns.searchConnection(serverName, true);
    }
    else
      // nur eine Connection: die erste nehmen
      srvConn = srvConns.first();

    return srvConn;
  }

  //************************************************************************************************
  // Servlet-specific Handling:
  //************************************************************************************************
  protected void sendResult(HttpServletResponse response, String result) throws IOException
  {
    response.setContentType("text/plain;charset=UTF-8");
    ServletOutputStream os = response.getOutputStream();
    os.write(result.getBytes("UTF-8"));
    // Closing the stream ends the response, so each request can send only one result.
    os.close();
  }

  protected String getEncodedString(HttpServletRequest request, String parameter)
  {
    String value = request.getParameter(parameter);

    try
    {
      // The container has already decoded the parameter once and this decodes it again, so
      // "a%252Bb" on the wire ends as "a+b", while a plain "+" in the decoded value turns into a
      // space.
      value = URLDecoder.decode(value, "UTF-8");
      return value;
    }
    catch (UnsupportedEncodingException e)
    {
      return value;
    }
  }

  protected int getNaturalNumberAsInt(HttpServletRequest request, String parameter)
  {
    int integer;
    String value = request.getParameter(parameter);
    try
    {
      // A missing parameter or non-numeric text throws NumberFormatException and maps to -1; a
      // negative number such as "-5" comes back as -5, so callers must treat any value below zero
      // as invalid.
      integer = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      integer = -1;
    }
    if (integer < 0) debug("Parameter "+parameter+" '"+value+"' is not a natural number");
    return integer;
  }
  
  protected String getNaturalNumberAsString(HttpServletRequest request, String parameter,
      boolean debug)
  {
    int integer;
    String value = request.getParameter(parameter);
    try
    {
      integer = Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      integer = -1;
    }
    if (integer < 0)
    {
      if (debug) debug("Parameter "+parameter+" '"+value+"' is not a natural number");
      return null;
    }
    // Returns the original text, not the parsed number, so "007" stays "007"; null means missing,
    // non-numeric or negative.
    return value;
  }
  
  protected boolean getBoolean(HttpServletRequest request, String parameter)
  {
    boolean bool = false;
    String value = request.getParameter(parameter);
    // Only the exact lowercase text "true" gives true; "TRUE", "1" or a missing parameter give
    // false.
    if (value != null)
      if (value.equals("true")) bool = true;
    return bool;
  }
  
  protected String getTopicId(HttpServletRequest request)
  {
    return getEncodedString(request, "topicid");
  }
  
  protected int getTopicType(HttpServletRequest request)
  {
    return getNaturalNumberAsInt(request, "topictype");
  }
  
  protected int getItem(HttpServletRequest request)
  {
    return getNaturalNumberAsInt(request, "item");
  }
  
  protected String getMask(HttpServletRequest request)
  {
    String mask = getNaturalNumberAsString(request, "mask", false);
    // A missing or invalid mask falls back to "65535".
    if (mask == null)
      mask = "65535";
    return mask;
  }
  
  protected int getVersion(HttpServletRequest request)
  {
    return getNaturalNumberAsInt(request, "version");
  }
  
  protected boolean getDoublePage(HttpServletRequest request)
  {
    return getBoolean(request, "dbl");
  }
  
  protected String getLeftId(HttpServletRequest request)
  {
    return getEncodedString(request, "left");
  }
  
  protected String getRightId(HttpServletRequest request)
  {
    return getEncodedString(request, "right");
  }
  
  protected HttpSession getHttpSession(HttpServletRequest request, HttpServletResponse response, boolean debug)
    throws IOException
  {
    if (debug) debug("checking Http-Session...");
    // getSession() creates a session when none exists; a null result sends the invalidSession text
    // looked up with an empty language code.
    HttpSession httpSession = request.getSession();
    if (httpSession == null)
    {
      String msg = getMsg("","invalidSession");
      sendResult(response, msg);
      return null;
    }
    if (debug) debug("...done [Http-Session].");
    return httpSession;
  }
  
  protected Userdata getUserdata(HttpSession httpSession, HttpServletResponse response, boolean debug)
    throws IOException
  {
    if (debug) debug("Userdata aus Session holen...");
    // Userdata is kept in the session under the key "Userdata"; without it the request gets the
    // invalidSession text and null is returned.
    Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
    if (ud == null)
    {
      String msg = getMsg("","invalidSession");
      sendResult(response, msg);
      return null;
    }
    if (debug) debug("...done [Userdata]");
    return ud;
  }
}
