/*
 * Builds a plain text message titled with the localised "msg.message" text and renders it with
 * strmsg.jsp. Title, text, icon and return URL are all set before display runs; HtmlMsgServlet
 * later redirects to that return URL.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlStrMsg extends HtmlMessages
  {  
  private static final String sectionN="htmlMessages";
  private static final String icon="icon_info.png";
  private static final String jspPage="strmsg.jsp";
 
  public HtmlStrMsg(HttpServletRequest request,String lang,String msg,String returnURL,HttpServletResponse response)
    {
    super();
    Init(request,lang,msg,returnURL,response);
    }

  private void Init(HttpServletRequest request,String lang,String msg,String returnURL,HttpServletResponse response)
    {
    String str=LanguageBundle.getMsg(lang,"","msg.message");
    super.setMsgtitle(str);
    super.setMsgtext(msg);
    super.setMsgicon(this.icon);
    super.setReturnurl(returnURL);
    super.display(request,this.jspPage,response);
    }

  }
