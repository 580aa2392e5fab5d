/*
 * Builds an informational message titled with the localised "msg.message" text and shows it with
 * notify.jsp. All fields are set on HtmlMessages before display is called, and the return URL is
 * where HtmlMsgServlet sends the user when they go back.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlNotify extends HtmlMessages
  {
  private static final String sectionN="htmlMessages";
  private static final String icon="icon_info.png";
  private static final String jspPage="notify.jsp";
 
  public HtmlNotify(HttpServletRequest request,String lang,String msg,String returnURL,HttpServletResponse response)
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
