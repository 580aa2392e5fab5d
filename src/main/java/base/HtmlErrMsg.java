package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Error message shown through errmsg.jsp, with a localized "msg.error" title and a single
 * return URL.
 */
public class HtmlErrMsg extends HtmlMessages
  {
  private static final String sectionN="htmlMessages";
  private static final String icon="icon_stop_gross.png";
  private static final String jspPage="errmsg.jsp";

  /**
   * Building the object already stores it in the session and redirects. If the response is already
   * committed, the message is stored but nothing is sent.
   */
  public HtmlErrMsg(HttpServletRequest request,String lang,String msg,String returnURL,HttpServletResponse response)
    {
    super();
    Init(request,lang,msg,returnURL,response);
    }

  private void Init(HttpServletRequest request,String lang,String msg,String returnURL,HttpServletResponse response)
    {
    // The empty section makes the lookup use "msg.error" as the bare key.
    String str=LanguageBundle.getMsg(lang,"","msg.error");
    super.setMsgtitle(str);
    super.setMsgtext(msg);
    super.setMsgicon(this.icon);
    super.setReturnurl(returnURL);
    // display runs last, so the page sees every field already set.
    super.display(request,this.jspPage,response);
    }

  }
