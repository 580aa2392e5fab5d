package base;

import dradanix.Userdata;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Bean behind the message pages (strmsg.jsp, notify.jsp, yesmsg.jsp, errmsg.jsp).
 * display() puts it into the session as "HtmlMessages" and sends the browser to the page;
 * HtmlMsgServlet reads it back when the page is posted.
 */
public class HtmlMessages implements Serializable
  {
  private static final String sectionN="htmlMessages";

  private String msgtitle="";
  private String msgtext="";
  private String msgicon="";
  private String returnurl="";
  private boolean result=false;

  public HtmlMessages()
    {
    }

  private void debug(String msg)
    {
    ANlogger.debug("HtmlMessages: "+msg);
    }

  public String getMsgtitle()
    {
    return msgtitle;
    }

  public void setMsgtitle(String msgtitle)
    {
    this.msgtitle=(msgtitle==null) ? "" : msgtitle;
    }

  /** the text may hold HTML. */
  public String getMsgtext()
    {
    return msgtext;
    }

  public void setMsgtext(String msgtext)
    {
    this.msgtext=(msgtext==null) ? "" : msgtext;
    }

  public String getMsgicon()
    {
    return msgicon;
    }

  public void setMsgicon(String msgicon)
    {
    this.msgicon=(msgicon==null) ? "" : msgicon;
    }

  /** page to return to; "" means the start page. */
  public String getReturnurl()
    {
    return returnurl;
    }

  public void setReturnurl(String returnurl)
    {
    this.returnurl=(returnurl==null) ? "" : returnurl;
    }

  public boolean getResult()
    {
    return result;
    }

  public void setResult(boolean result)
    {
    this.result=result;
    }

  /**
   * Stores this message in the session and redirects to the message page below the base URL
   * (relative if the session has no Userdata). A response already committed by the caller is
   * left as it is.
   */
  public void display(HttpServletRequest request,String jspPage,HttpServletResponse response)
    {
    HttpSession session=request.getSession();
    // The bean is stored before the redirect so the page finds it. There is one per session, so a
    // later message replaces one not yet shown.
    session.setAttribute("HtmlMessages",this);
    String baseURL="";
    // Without Userdata or a base URL, the page name is left relative to the current request.
    Userdata ud=(Userdata)session.getAttribute("Userdata");
    if (ud!=null && ud.getBaseURL()!=null)
      baseURL=ud.getBaseURL();
    String URL=jspPage;
    if (!baseURL.equals(""))
      URL=baseURL+"/"+jspPage;
    // sendRedirect on a committed response throws IllegalStateException, so this check comes
    // first.
    if (response.isCommitted())
      {
      debug("display: response already committed, not redirecting to "+URL);
      return;
      }
    debug("display: redirecting to "+URL);
    try
      {
      // A failure here is only logged, and the caller is not told.
      response.sendRedirect(URL);
      }
    catch (IOException e)
      {
      ANlogger.error("HtmlMessages: redirect to "+URL+" failed: "+e);
      }
    }

  }
