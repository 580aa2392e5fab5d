/*
 * Builds a question message titled with the localised "msg.question" text and shows it with
 * yesmsg.jsp. The stored return URL is returnURLYes, so HtmlMsgServlet redirects there for either
 * answer and records it through setResult. The caller then reads the answer back with getResult.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlYes extends HtmlMessages
  {
  private static final String sectionN="htmlMessages";
  private static final String icon="icon_frage.png";
  private static final String jspPage="yesmsg.jsp";
 
  public HtmlYes(HttpServletRequest request,String lang,String msg,String returnURLYes,String returnURLNo,HttpServletResponse response)
    {
    super();
    Init(request,lang,msg,returnURLYes,returnURLNo,response);
    }
  
  private void Init(HttpServletRequest request,String lang,String msg,String returnURLYes,String returnURLNo,HttpServletResponse response)
    {
	 String str=LanguageBundle.getMsg(lang,"","msg.question");
	 super.setMsgtitle(str);
    super.setMsgicon(this.icon);
    super.setMsgtext(msg);
    super.setReturnurl(returnURLYes);
    super.display(request,this.jspPage,response);
    }
    
  @Override
  public boolean getResult()
    {
    return super.getResult();
    }
   
  }
