/*
 * Holds the upload state of one session: the user data and an in-memory list of uploaded files. It
 * also builds the comma-separated list of allowed content types. getSpecifiedFormats starts from
 * the built-in PDF/image and archive types, merges in a server-configured list through
 * includeFormat, and always ends the result with application/octet-stream. getHtml_uploadlist
 * renders the file list in the user's language, using German until setUserdata has been called.
 */
package upload;

import dradanix.Userdata;

import base.ANlogger;
import base.LanguageBundle;

import java.io.Serializable;

import lists.ANuploadedFileList;

/**
*  Datenhalter für den Dateien-Upload von upload.jsp.
*/
public class Uploaddata implements Serializable{
  
  private static final String sectionN = "Uploaddata";
  
  /*-----------------------------------------------------------
   *  Zuzulassende Dateiformate für das Hochladen der Dateien 
   *-----------------------------------------------------------
  */
  public  static final String CONTENT_TYPE_PDF    = "application/pdf"
                                                    + ",image/jpeg"
                                                    + ",image/tiff";

  public  static final String CONTENT_TYPE_ARCHIV = "application/tar"
                                                    + ",application/x-tar"
                                                    + ",application/zip";
    
  /*-----------------------------------------------------------
   *  Benutzerdaten 
   *-----------------------------------------------------------
  */
  Userdata ud  = null;
  
  
  /**
   * getUploadList hands out this same instance, so entries added by callers change this object's
   * state directly.
   */
  private ANuploadedFileList uploadlist = new ANuploadedFileList();              //  Liste der hochgeladenen Dateien, die nur im Speicher gehalten
                                                                                //  und via Session wieder an den Uploaddialog übergeben werden



  //****************************************************************************


  public void setUserdata(Userdata ud){
    this.ud = ud;
    // ud must not be null, since lang() is called on it for the log line.
    debug("setUserdata, lang="+ud.lang());
  }



  //****************************************************************************


  private static void debug(String msg){
    ANlogger.debug( "Uploaddata: "+msg );
  }

  
  //  -----------------------------------
  private static void warn(String msg){
    ANlogger.warn( "Uploaddata: "+msg );
  }
  
  //  -----------------------------------
  private String getMsg(String lang, String msgID){
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }
  
  //****************************************************************************

public  static String includeFormat(String base,  String  toBeIncluded){
  // With an empty or null base the included list is returned unchanged.
  if(base==null || base.equals("")){
    return toBeIncluded;
  }
  String res = base;
  String[] splitted = toBeIncluded.split(",");
  for (int i = 0; i < splitted.length; i++) {
    // Matching is by substring, so an entry is skipped if it already appears anywhere in res.
    // Example: base "a/b,c/d" with "c/d,e/f" gives "a/b,c/d,e/f".
    if (res.indexOf(splitted[i]) < 0) {
      res = res + "," + splitted[i];             
    }
  }
  return res;
}
 

  /**
   * ud must not be null. Without a server setting the result is
   * "application/pdf,image/jpeg,image/tiff,application/tar,application/x-tar,application/zip,application/octet-stream".
   * A server list only adds the entries that are not already present.
   */
  public static String getSpecifiedFormats(Userdata ud){
    String contentType          = "";
    String defaultContentType   = CONTENT_TYPE_PDF+","+CONTENT_TYPE_ARCHIV;
    String serverCfgContentType = null;
    
    if(ud.sd() != null){
      serverCfgContentType = ud.sd().getContentType();
    }
    if(serverCfgContentType == null || serverCfgContentType.equals("")){
      contentType = defaultContentType;
    }else{
      contentType = includeFormat(defaultContentType, serverCfgContentType);
    }
    contentType = contentType + ",application/octet-stream"; 
    debug("getSpecifiedFormats, returned contenttype="+contentType);
    return contentType;
  }
  
  public static String getSpecifiedFormatsSuffixes(Userdata ud){
    return "*.pdf;*.jpg;*.tif";
  }
  

  //****************************************************************************


  public ANuploadedFileList getUploadList(){
    return uploadlist;
  }


  //****************************************************************************
  
  private String emitNoUploadList(){
    String    m       = "";
    
    if(ud == null){
      // Without user data the message is looked up in German.
      m = getMsg("German", "listEmpty");
    }else{
      m = getMsg(ud.lang(), "listEmpty");
    }
    return "<h3 color=\"#FF0000\">"+m+"</h3>";
  }
  
  //****************************************************************************


  public String getHtml_lastname(){
    return "*.pdf";  
  }
  
  
  //****************************************************************************
 
  
  public String getHtml_uploadlist(){
    String    lang      = "German";
    
    if(ud != null){
      lang = ud.lang();
    }
    // An empty list yields an empty string, not the listEmpty message.
    if(uploadlist == null || uploadlist.isEmpty()){
      return "";
    }
    return uploadlist.toHtml(lang);
  }


}
