package upload;

import dradanix.ANformAction;
import dradanix.ANformActions;
import dradanix.DradanixServlet;
import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.ANpools;
import base.DirAcces;
import base.HtmlErrMsg;
import base.HtmlStrMsg;
import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANuploadedFileList;

import objects.ANuploadedFileObject;
import objects.ANuploaderObject;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

/**
*  Servlet zum Verarbeiten von hochgeladenen Dateien aus dem
*  Upload-Benutzerdialog (-> upload.jsp).
*  <p>
*  Dateien mit nicht erlaubtem Content-Typ werden nicht übernommen und der
*  Benutzer über eine entsprechende Meldung informiert.
*  <p>
*  Das Servlet informiert außerdem den Server über das erfolgte
*  Hochladen der Dateien.
*/
public class UploadServlet extends dradanix.DradanixServlet{
	
  private static final String sectionN = "UploadServlet";
  /**
   * 2^20 = 1,048,576 bytes; converts the user group's limit, given in MB, into bytes.
   */
  public  static final int    ONE_MB            = (1 << 20);                  
  public  static final int    ONE_GB            = (1 << 30);                //  1 GigaByte = 2^30    = 1 073 741 824 Bytes
  /**
   * 2^30 = 1,073,741,824 still fits in an int (2^31 would not). Used as the upload limit when the
   * user group sets none.
   */
  public  static final int    MAX_READ_BYTES    = (1 << 30);
  private static final int    ACTION_NO_ACTION  = 0;
  private static final int    ACTION_UPLOAD     = 1;
  private static final int    ACTION_BACK       = 2;
  private static final int    ACTION_LANG       = 3;
  private static final int    ACTION_LOGOUT     = 4;
  private static final int    ACTION_HELP       = 5;
  private static final int    ACTION_CANCEL     = 6;
  private static final int    ACTION_HOME       = 7;
  
  private        ANformActions actions         = null;

  
  
  // Konstruktor
  //==============
  /**
  *  Defaultkonstruktor.
  *  <p>
  */
  public UploadServlet(){
    // Registered once per servlet instance; every request handled by this instance uses the same
    // action objects.
    actions = registerActions();                                            /*  Actions registrieren                            */
  }

  
  
  //****************************************************************************
  
  
  /**
  *  Schreibt die übergebene Nachricht mit dem Debug-Label
  *  <i>UploadServlet</i> auf das Konsolen-Device.
  *  <p>
  *  @param msg           die auszugebende Nachricht
  */
  private static void debug(String msg){
    ANlogger.debug( "UploadServlet: "+msg );
  }

                                                                                    //  -----------------------------------
                                                                                    /**  Infomeldung ausgeben
                                                                                    *  <p>
                                                                                    *  @param  msg          die Infonachricht
                                                                                    */
  private void info(String msg){
    ANlogger.info( "UploadServlet: "+msg );
  }
  
                                                                                    //  -----------------------------------
                                                                                    /**  Fehlermeldung ausgeben
                                                                                    *  <p>
                                                                                    *  @param  msg          die Fehlernachricht
                                                                                    */
  private void error(String msg){
    ANlogger.error( "UploadServlet: "+msg );
  }  

  //  -----------------------------------
  private String getMsg(String lang, String msgID){
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }
  
  //  -----------------------------------
  private String getMsg(String lang, String msgID, Object[] objects){
    return LanguageBundle.getMsg(lang, sectionN, msgID, objects);
  }

  //****************************************************************************
  
  private ANformActions registerActions(){
    // Maps request parameter names to action ids. Several names may share an id, as both cancel
    // buttons do; getAction takes the first name present in the request.
    ANformActions actions = new ANformActions();                            /*  Liste der ausführbaren Aktionen                 */
    actions.register( "menu-selected-home",   ACTION_HOME       );          //  Parameter-Namen der action-Buttons
    actions.register( "menu-selected-logout", ACTION_LOGOUT     );
    actions.register( "menu-selected-help",   ACTION_HELP       );
    actions.register( "menu-selected-cancel", ACTION_CANCEL     );
    actions.register( "send",                 ACTION_UPLOAD     );
    actions.register( "cancel",               ACTION_CANCEL     );
    actions.register( "lang",                 ACTION_LANG       );
    return actions;                                 
  }

                                               
  //****************************************************************************

  
  /**
  *  Zeigt die gewünschte Html-Seite angereichert mit einer Fehlermeldung bzw.
  *  Hinweis an.
  *  <p>
  *  An die Benutzerdaten wird der Name der zuletzt besuchten Seite weitergegeben.
  *  Von der Meldungsseite aus wird an diese Seite zurückgesprungen.
  *  <p>
  *  @param  srcJspName       der Name der aufrufenden Seite
  *  @param  destJspName      der Name des HTML-Files, das nun angezeigt werden soll
  *  @param  ud               die Benutzerdaten
  *  @param  response         der HTTP-Respone-Header
  */
  private void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response) throws ServletException, IOException 
  {
    ud.setBackwardJspName(srcJspName);
    super.redirect(ud.getBaseURL(), destJspName, response);
  }
  
  
  private void returnFromMsg(HttpServletResponse response, Userdata ud) throws ServletException, IOException 
  {
    // With no stored back target, nothing is sent and the response is left untouched.
    if(ud.getBackwardJspName().equals("")){
      return;
    }
    ud.setJspName(ud.getBackwardJspName());
    super.redirect(ud.getBaseURL(), ud.getBackwardJspName(), response);
    // Cleared only after the redirect has used the name, so a second back step finds an empty name
    // and does nothing.
    ud.setBackwardJspName("");

  }
  
  
  
  //****************************************************************************
  
  
  /**
  *  Liefert die aktuelle Aktion zum Datenformular.
  *  <p>
  *  @param  actions      Liste aktueller Actions
  *  @param  parser       Adresse des vorher aktivierten Request-Parsers
  *  @return              Gefundene Action
  */
  protected ANformAction getAction(ANformActions actions, MultipartRequest parser)
  {
    // No parser means no action. Otherwise the first registered action whose parameter occurs in
    // the request wins, in the list's iteration order.
    if(parser == null){
      return null;
    }
    
    ANformAction action   = null;
    String       value    = null;
    Iterator     it       = actions.iterator();                             /*  jede Action hat ein eigenes durchgängiges Objekt (wg. ihrer Parameternamen und ihres Wertes) */
    while(it.hasNext()){
      action = (ANformAction)it.next();
      // Only presence counts: any value, even an empty one, selects the action. The value is
      // stored on the registered action object itself, e.g. the chosen language for "lang".
      value  = parser.getURLParameter(action.name());
      if(value != null){
        action.setValue(value);
        return action;
      }
    }
    return null;
  }
  
  //****************************************************************************

  /**
  *  Request-Parser aktivieren.<p>
  *
  *  @param   ud               die Benutzerdaten
  *  @param   request          der Request-Header des Browser
  *  @param   response         die Response-Variable des Servers
  *  @param   maxUploadSize    die maximale Uploadgröße in Bytes
  *  @param   destDir          das Verzeichnis für die hochgeladenen Dateien
  *  @return                   die Parserinstanz, oder <i>null</i> im Fehlerfall
  */
  protected MultipartRequest activateParser(
    Userdata             ud, 
    HttpServletRequest   request, 
    HttpServletResponse  response, 
    int                  maxUploadSize, 
    String               destDir
  ){ 
    MultipartRequest  parser  = null;
  
    String            msg     = "";
    boolean           ok      = true;
  
    /*-------------------------------------------------------------------
    *  MultipartRequest-Parser aktivieren.
    *-------------------------------------*/
    
    try{
      debug("   destDir= "+destDir);
      debug("   maxUploadSize= "+maxUploadSize);
      debug("   IGNORE_FILES_IF_MAX_BYES_EXCEEDED");
      // The parser writes the uploaded files directly into destDir and enforces maxUploadSize with
      // the given policy flags.
      parser = new  ServletMultipartRequest(
        request, 
        destDir, 
        maxUploadSize,
        101,                      /* Policy-Flags des Parsers */
        null
      );
    }catch(IllegalArgumentException ex){
      msg = "ServletMultipartRequest IllegalArgumentException";
      error("..."+msg);
      ex.printStackTrace();
      ok = false;
    }catch(UnsupportedEncodingException ex){
      msg = "ServletMultipartRequest UnsupportedEncodingException";
      error("..."+msg);
      ex.printStackTrace();
      ok = false;
    }catch(IOException ex){
      msg = "ServletMultipartRequest IOException: Directory is invalid or cannot be written to";
      error("..."+msg);
      ex.printStackTrace();
      ok = false;
    }catch(Exception ex){
      error("...uploading of files (by calling the MultipartRequest-Parser) failed!");
      // Only this generic branch uses a localized text; the branches above show fixed English
      // text.
      msg = getMsg(ud.lang(), "uploadingFilesFailed");
      ex.printStackTrace();
      ok = false;
    }
    
  
  
    if(!ok){
      /*-------------------------------------------------------------------
      * Produce the message on the fly, empty the InputStream and redirect.
      *--------------------------------------------------------------------
      */
      try{
        // The unread rest of the request body is consumed before the error page is written, so the
        // whole upload has been read when the answer goes out. Read errors here are only printed.
        InputStream in = request.getInputStream();
        while(in.read() != -1){
        }
      }catch(Exception ex){
        ex.printStackTrace();
      }
      // The error page leads back to upload.jsp. Returning null tells doPost that the response is
      // already written and it must stop.
      new HtmlErrMsg(request, ud.lang(), msg, "upload.jsp", response);
      return null;
    }
    return parser;
  }
  
  //****************************************************************************

  /**
  *  Überprüfung des Content-Typs einer Datei.<p>
  *  
  *  @param    ud              die Benutzerdaten
  *  @param    myContentType   der zu prüfende Content-Typ
  *  @return                   der Status <i>true</i>, wenn der 
  *                            Contenttyp erlaubt ist, sonst <i>false</i>
  */
  private boolean contentTypeAllowed(Userdata ud, String myContentType)
  {
    String contentType = Uploaddata.getSpecifiedFormats(ud);
    
    debug("contentTypeAllowed, allowed="+contentType+" , actual="+myContentType);
    // This is a substring test against the comma-separated list, e.g. "image/jpeg" matches inside
    // "...,image/jpeg,...". A null content type makes indexOf throw.
    return (contentType.indexOf(myContentType) > -1);
  }
  
  //****************************************************************************

  /**
  *  Renamierung einer Datei unter Beibehaltung des Verzeichnisses.
  *  <p>
  *  @param tmpfilename	  der absolute Pfadname nach dem Schreiben der neuen Datei
  *  @param rawfilename   der neue Dateiname (ohne Pfad)
  *  @return         der absolute Pfadname der Datei, nach Renamierung
  */
  private String renameFile(String tmpfilename, String rawfilename)
  {
    String newname  = tmpfilename;
    String basedir  = DirAcces.excludeName(newname);
    
    debug("renameFile "+tmpfilename+" -> "+rawfilename);
    
    // Spaces become underscores, e.g. "my file.pdf" -> "my_file.pdf".
    if(rawfilename.contains(" "))                                             /*  Dateinamen mit 'Spaces' konvertieren              */
    {
      rawfilename = rawfilename.replaceAll(" ","_");
      info("...converting <spaces> in rawFilename -> "+rawfilename);
    }
    
    newname = DirAcces.includePath(basedir, rawfilename);
    // Target names that resolve outside the upload directory or onto the directory itself, e.g.
    // "../x.pdf", are refused. The file keeps its temporary name.
    if(!isInsideDir(basedir, newname)){                                       /*  Zielname außerhalb des Upload-Verzeichnisses?     */
      error("   ...invalid target name "+rawfilename+"! leaving: "+tmpfilename);
      return tmpfilename;
    }
    debug("   renaming "+tmpfilename+" to "+newname);
      
    // When the rename fails, the caller gets the temporary path and records that as the file's
    // name.
    if(DirAcces.rename(tmpfilename, newname)==false){                         /*  renamiert?                  */
      error("   ...renaming failed! leaving: "+tmpfilename);                    /*  nein: gib den alten Namen zurück  */
      return tmpfilename;
    }
      
    debug("   chMod 666 on "+newname);
    // The status flag is read directly after chMod. A failure is only logged; the renamed path is
    // still returned.
    DirAcces.chMod(newname, "666");
    if(DirAcces.done==false){
      error("   ...chMod failed!");
    }
    return newname;
  }

  /**
  *  Prüft, ob der Pfad innerhalb des angegebenen Verzeichnisses liegt.
  */
  private static boolean isInsideDir(String dir, String path)
  {
    try{
      File base   = new File(dir).getCanonicalFile();
      File target = new File(path).getCanonicalFile();
      // Canonical paths resolve "..", "." and symbolic links before the comparison. The base
      // itself is excluded, so an empty name (which resolves to the directory) is not inside. Any
      // IOException counts as outside.
      return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }catch(IOException ex){
      return false;
    }
  }
  //****************************************************************************
  
  /**
  *  Behandelt <i>upload</i>: prüft für jede hochgeladene Datei den Content-Typ,
  *  benennt sie auf ihren ursprünglichen Namen um und informiert den ANserver.
  *  Erfolgreich verbuchte Dateien werden in die lokale UploadListe übernommen.
  *
  *  <p>
  *  @param    ud           die Benutzer-Daten
  *  @param    parser       der ausgeführte Request-Parser
  *  @param    uploadid     die ID des Uploader-Objekts (darf leer sein)
  *  @param    uld          die Upload-Daten der Session
  *  @return                die Fehlermeldungen (zeilenweise), oder Leerstring
  */
  protected String uploadFiles(Userdata ud, MultipartRequest parser, String uploadid, Uploaddata uld)
  { 
    String                      strname       = "";
    String                      tmpfilename   = "";
    String                      rawfilename   = "";
    String                      msg           = "";
    String                      errorStr      = "";
    ANuploadedFileList          list          = new ANuploadedFileList();
    ANuploaderObject            uo            = null;
    String                      topicname     = "";
    int                         topictype     = -1;
    objects.ANuploadedFileObject  uObj;
    
    //Uploader-Objekt zur UPLOADID ermitteln
    //=======================================
    if(uploadid != null && !uploadid.equals("")){
      debug("uploadFiles, UPLOADID="+uploadid);
      uo        = ud.getUploader().get(uploadid);
      if(uo != null){
        topicname = uo.getTopicname();
        topictype = uo.getTopictype();
        debug("uploadFiles, UploaderObject defined: topicname= "+topicname+", topictype= "+topictype);
      }
    }
    
    //kein Uploader-Objekt: Topic aus den Userdata verwenden
    //=======================================================
    if( topicname == null || topicname.equals("")){
      topicname = ud.getTopic().getTopicName();
      topictype = ud.getTopic().getTopicType();
      debug("uploadFiles, NO UploaderObject: topicname= "+topicname+", topictype= "+topictype);
    }
    
    
    Enumeration files = parser.getFileParameterNames();                     //  Komplette Elementliste aus html_form (Files)
    // The form carried no file fields at all. The method answers with the message at once and
    // checks nothing else.
    if( ! files.hasMoreElements()){                                         //  keine Dateien ausgewählt, aber trotzdem Upload-Button gedrückt!
      msg = getMsg(ud.lang(), "noFilenameSelected");
      debug("uploadFiles, "+msg);
      
      if(!errorStr.equals("")){
        errorStr = errorStr + "\n";                                         //  eventuell schon andere Fehler?
      }
      errorStr = errorStr + msg;
      return errorStr;
    }
    
    while(files.hasMoreElements()){
      strname     = (String) files.nextElement();                           //  aktueller File-Parameter (upload, cochesupload...)
      debug("uploadFiles, INPUT type=file name="+strname);
      
      rawfilename = parser.getRawFilename(strname);                         //  Filename reported by the browser, without edit-box support
      debug("uploadFiles, rawfilename="+rawfilename);
      
      // A null raw name means the field was left empty; it is skipped without a message.
      if(rawfilename != null){                                              //  Inputfeld benutzt
        
        /*-----------------------------------------------------------------
        * Request-Parser liefert zu 'strname' die hochgeladene Datei.
        *----------------------------------------------------------------
        */
        debug("uploadFiles, fd erzeugen");
        File fd  = (File) parser.getFileParameter(strname, 4);             //  das hochgeladene File
        // Without a file object from the parser, the field is reported with the file-size message
        // and the loop goes on with the next field.
        if(fd == null){
          msg = getMsg(ud.lang(), "unsupportedFilesize");
          debug("uploadFiles, "+msg);
          
          if(!errorStr.equals("")){
            errorStr = errorStr + "\n";
          }
          errorStr = errorStr + rawfilename + ": "+msg;
          tmpfilename = "";
          continue;
        }
          
        // This is the name the parser chose inside the session directory, not the browser's name.
        tmpfilename = fd.getAbsolutePath();                                 //  Das File, das angelegt wurde (!={tempdir}/sessionID/rawFilename!) mit dem Request-Parser
  
        String  basefilename = parser.getBaseFilename(strname);
        debug("    baseFilename= "+basefilename);
        debug("    rawFilename = "+rawfilename);
        debug("    tmpFilename = "+tmpfilename); 
        debug("    fileSize    = "+parser.getFileSize(strname));
        debug("    encoding    = "+parser.getEncoding());
        debug("    contentType = "+parser.getContentType(strname));
        
        // A rejected file stays under its temporary name in the upload directory. The message
        // lists the allowed types, or a placeholder when the list is empty.
        if( ! contentTypeAllowed(ud, parser.getContentType(strname))) {       /* unterstützt die Datei das Content_Type-Format? */
          String contType = Uploaddata.getSpecifiedFormats(ud);
          debug("uploadFiles, contType="+contType);
          Object  objects[] = {contType};
          if(contType == null || contType.equals("")){
            objects[0] = "[nothing specified!!]";
          }
          msg = getMsg(ud.lang(), "unsupportedFilefomat", objects);
          debug("uploadFiles, "+msg);
          
          if(!errorStr.equals("")){
            errorStr = errorStr + "\n";
          }
          errorStr = errorStr + rawfilename + ": "+msg;
          continue;
        }
        
        
        
        // Renamed to the base name reported by the browser. realname may still be the temporary
        // path if renaming was refused or failed.
        String realname = renameFile(tmpfilename, basefilename);
        uObj = new ANuploadedFileObject(ud.lang(), rawfilename, realname);
        
        /*---------------------------------------------------------------
        *  Upload-Objekt für die Übergabe an den ANserver vorbereiten.
        *-------------------------------------------------------------*/
        uObj.setDateTime(new Date());                                       //  Upload-Zeitpunkt setzen
        uObj.setTopic(topicname);
        // The server is told about exactly one file per call, so the list is reset for every
        // accepted file.
        list.clear();                                                       //  nur die aktuelle Datei melden
        list.add(uObj);
        
        /*---------------------------------------------------------------
        *  ANserver informieren und lokale UploadListe
        *  (Anzeige-Funktionalität) aktualisieren.
        *-------------------------------------------------------------*/
        debug("uploadFiles, informFilesUploaded -> ANserver...");
        // The file goes into the session's upload list only when a topic exists and the server
        // confirmed the call. Files confirmed before a later failure stay in that list.
        if(ud.getTopic() != null && ud.getTopic().informFilesUploaded(topicname, topictype, list)){ 
        							   								//  ANserver informiert?
          if(uld!=null){
            uld.getUploadList().add(uObj);                            //  ja: Upload-File intern korrekt verbucht
          }
        }else{
          msg = getMsg(ud.lang(), "informANserverFailed");
          error("uploadFiles, "+msg);
          if(!errorStr.equals("")){
            errorStr = errorStr + "\n";
          }
          errorStr = errorStr + rawfilename + ": "+msg;
        }				     
      }
    }                 
    // The list is empty here only if no field reached the server step. Example: two file fields,
    // both left empty, give no errors and an empty list, so the "nothing selected" message is
    // returned.
    if(errorStr.equals("") && list.isEmpty()){                              //  alle Inputfelder leer: keine Datei ausgewählt
      errorStr = getMsg(ud.lang(), "noFilenameSelected");
    }
     
    // Errors come one per line as "name: message"; an empty string means every selected file was
    // accepted and reported.
    return errorStr;
  }
  
  //****************************************************************************
  
  protected void dumpServletInfos(HttpServletRequest request, HttpSession httpSession, String virtRoot){
    debug("--- ServletInfos: ----------------------");
    debug("Virtual ROOT="+virtRoot);
    debug("   Server HOST="+request.getServerName());
    debug("   Server PORT="+request.getServerPort());
    
    debug("   Remote HOST="+request.getRemoteHost());
    debug("   Remote ADR="+request.getRemoteAddr());
    debug("   Remote USER="+request.getRemoteUser());

    debug("Context Path="+request.getContextPath());
    debug("Method="+request.getMethod());
    
    debug("Extra-Path Info="+request.getPathInfo());
    debug("Path translated="+request.getPathTranslated());
    debug("Query String="+request.getQueryString());
    debug("Remote User="+request.getRemoteUser());
    debug("SessionID(request)="+request.getRequestedSessionId());
    debug("SessionID(HttpSession)="+httpSession.getId());
    // Session times are in milliseconds and are divided by 1000 to pass seconds. The inactive
    // interval is in seconds, so 1800 is shown as 30 minutes.
    debug("SessionID(creation time)="+ANbase.getDateTime(null, httpSession.getCreationTime()/1000));
    debug("SessionID(last access time)="+ANbase.getDateTime(null, httpSession.getLastAccessedTime()/1000));
    debug("SessionID(valid minutes)="+httpSession.getMaxInactiveInterval()/60);
    
    debug("Request URI="+request.getRequestURI());
    debug("Request URL="+request.getRequestURL().toString());
    debug("Servlet Path="+request.getServletPath());
    try{
      URL url = new URL(request.getRequestURL().toString());
      debug("URL-File="+url.getFile());
      debug("URL-Path="+url.getPath());
      debug("URL-Anchor="+url.getRef());
      debug("URL-User Info="+url.getUserInfo());
      debug("URL-Host="+url.getHost());
      debug("URL-Port="+url.getPort());
      debug("URL-Protocol="+url.getProtocol());
      debug("URL-Query="+url.getQuery());
    }catch(Exception ex){
      return;
    }
    debug("----------------------------------------");
  }
  

  //****************************************************************************

  protected void debugListRequestElements(HttpServletRequest request){
    debug("--- listRequestElement: ------------------");
    Enumeration e = request.getParameterNames();
    while(e.hasMoreElements()){
      String name     = (String)e.nextElement();
      if(name != null && ! name.equals("")){
        debug("   Element: name="+name+", value="+request.getParameter(name));
      }else{
        debug("   Element: name=null oder Leerstring");
      }
    }
    debug("----------------------------------------");
  }


  //****************************************************************************

  protected void debugListParserURLElements(MultipartRequest parser){
    debug("--- ListParserURLElements: --------------");
    Enumeration e = parser.getParameterNames();
    while(e.hasMoreElements()){
      String name     = (String)e.nextElement();
      if(name != null && ! name.equals("")){
        debug("   Element: name="+name+", value="+parser.getURLParameter(name));
      }else{
        debug("   Element: name=null oder Leerstring");
      }
    }
    debug("----------------------------------------");
  }


  //****************************************************************************
  
  /**
  *  Ablauf:
  *  <p>
  *  1. Session und Userdata prüfen (sonst Rücksprung auf index.jsp)<br>
  *  2. Uploaddata aus der Session holen bzw. neu anlegen<br>
  *  3. maximale Uploadgröße bestimmen<br>
  *  4. die Verbindung zum ANserver muss bestehen<br>
  *  5. Request-Parser aktivieren und die Aktion des Formulars ausführen
  */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, IOException 
  { 
    String                  msg         = "";
    MultipartRequest        parser      = null;
    String                  sessionID   = null;
    Uploaddata              uld         = null;
    HttpSession             httpSession = null;
    String                  destDir     = null;
    int                     maxUploadSize;                                  //  Wenn die Benutzergruppe kein MAX_UPLOAD_SIZE
                                                                            //  definiert hat, wird MAX_READ_BYTES verwendet.
  
  	/*------------------------------------------------------------
  	*  Session prüfen.
  	*-----------------------------------------------------------
  	*/
    debugListRequestElements(request);
    debug("checking Http-Session...");
    httpSession = request.getSession();
    if(httpSession == null){ 
      msg = getMsg("", "invalidSession");
      new HtmlErrMsg(request, "", msg,"", response);
      return;
    }
    debug("...done [Http-Session].");
  
  
  	/*------------------------------------------------------------
  	*  Userdata aus der Session holen.
  	*-----------------------------------------------------------
  	*/
    dumpServletInfos(request, httpSession, httpSession.getServletContext().getRealPath(""));
    debug("Userdata aus Session holen...");
    Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
    // Missing user data or a user who is not logged in: sign-in is required again. The error text
    // is set for the next page, the connection attribute is removed from the session, and the
    // request goes to index.jsp.
    if(ud == null || ud.getLoggedIn()==false){
      String lang = null;                                                     //  Anmeldung wird ERNEUT verlangt
      if(ud == null){
        lang = "German";
      }else{
        lang = ud.lang();
      }
      Userdata.setErrorMsg("_ALL.invalidSession");
      msg = getMsg("", "invalidSession");
      error("...Userdata ist null: "+msg);
      super.redirect("", "index.jsp", response);
      httpSession.removeAttribute("myConnection");
      return;
    }
    debug("...done [Userdata]");

  
   	sessionID	= httpSession.getId();
  
  	/*------------------------------------------------------------
  	*  Uploaddata (-> Datenhalter für upload.jsp). 
  	*  Referenz hängt in Session.
  	*-----------------------------------------------------------
  	*/
  	debug("Uploaddata aus Session holen...");
    // Uploaddata lives in the session so that the list of uploaded files survives between
    // requests. The current user data is attached to it on every request.
    uld = (Uploaddata)httpSession.getAttribute("Uploaddata");
    if(uld == null){
      if(ud == null){
        msg = getMsg("", "invalidSession");
        new HtmlErrMsg(request, "", msg, "index.jsp", response);
        return;
      }
      debug("    ...Uploaddata is null. Generating new Uploaddata...");
      uld = new Uploaddata();
      httpSession.setAttribute("Uploaddata", uld);
      debug("    ...generation completed, lang="+ud.lang()+"!");
    }
    if(ud != null && uld != null){
      uld.setUserdata(ud);
    }
    debug("...done [Uploaddata].");

  
    if(ud.getMaxUploadSize()>0){
      debug("ud.getMaxUploadSize="+ud.getMaxUploadSize());
      // The group's limit is in MB and is multiplied as a long, then capped to the int range.
      // Example: 5 gives 5,242,880 bytes; 4096 gives 4,294,967,296, which is capped to
      // 2,147,483,647. A value of zero or less uses MAX_READ_BYTES.
      maxUploadSize = (int)Math.min((long)ud.getMaxUploadSize()*ONE_MB, Integer.MAX_VALUE); //  Angabe der Benutzergruppe in MB
    }else{
      debug("MAX_READ_BYTES="+MAX_READ_BYTES);
      maxUploadSize = MAX_READ_BYTES;   
    }
  
  
  	/*-----------------------------------------------------------
  	*  Check ob die ANserver-Verbindung noch steht...
  	*----------------------------------------------------------
  	*/
  	debug("Connection to ANserver aus Session holen...");
  	// Without a live server connection, the session's pooled resources are deleted and the user is
  	// logged out before the redirect.
  	if(ud.sd().srvConn()==null || !ud.sd().srvConn().isConnected()){
  	  ANpools.deleteAll(sessionID);
  	  ud.setLoggedIn(false);
  	  msg = getMsg(ud.lang(), "invalidSession");
  	  debug("...isConnected=FALSE "+msg);
  	  
  		super.redirect("", "../dradanix", response);
  		return;
  	}  
  	debug("...done [Connection to ANserver]");

  
  	String baseDir = httpSession.getServletContext().getRealPath("");
  	Locale locale  = (Locale)httpSession.getAttribute("myLocale");
  
  	/*------------------------------------------------------------
  	*  Temp. Upload-Verzeichnis angeben, indem die hochgeladenen Daten 
  	*  von dieser Uploaddialog-Session vorläufig abgespeichert werden.
  	*-----------------------------------------------------------
  	*/
  	destDir		= DirAcces.includePath(ANbase.getTempDir(), sessionID);
  	// One temporary directory per session keeps the files of different sessions apart. The mkDir
  	// result is not checked here; an unusable directory shows up as an IOException in the parser.
  	if(!DirAcces.dirExists(destDir)){
      DirAcces.mkDir(destDir);
    }
    debug("doPost, sessionID="+sessionID+", destDir="+destDir+", exist="+DirAcces.dirExists(destDir));
  
  
    debug("doPost, activating MultipartRequest-Parser...");
    parser = activateParser(ud, request, response, maxUploadSize, destDir);
    // The failure page has already been written by activateParser.
    if(parser == null){
       return;
    }
  
    debug("doPost, MultipartRequest-Parser activated!");

    String          uploadid = "";
  	if(parser != null){
  		// UPLOADID may be absent. uploadFiles treats null and empty alike and then uses the user's
  		// current topic.
  		uploadid	= parser.getURLParameter("UPLOADID");
  	}
  
  
  	ANformAction action = null;
  	debug("doPost, action=");
  	if(parser != null){
  		action = getAction(this.actions, parser);
  	}
  	debug("..."+action);
  
  
    // The shared error text is cleared when no action is recognized or on logout. Every other
    // recognized action sets it to the invalid-session message.
    if(action == null || action.id()==ACTION_LOGOUT){
      Userdata.clearErrorMsg();
    }else{
      Userdata.setErrorMsg("_ALL.invalidSession");
    }

    String jspName = ud.getJspName();
    debug("jspName= "+jspName);
  	/*-----------------------------------------------------------
  	*  Ohne erkannte Aktion zur aufrufenden Seite bzw. zur
  	*  Upload-Seite zurückkehren.
  	*----------------------------------------------------------
  	*/
    debug("ACTION="+action);
  	// Without a recognized action, the request goes back to the last page. If there is none, it
  	// goes to the upload page matching the browser's JavaScript setting.
  	if(action == null){
  		if(jspName != null && ! jspName.equals("")){
    		debug("...unknown action!, redirecting to "+jspName+" ...");
  		  super.redirect(ud.getBaseURL(), jspName, response);
  		}else{
                        if(!ud.getJavaScriptEnabled()){
                          super.redirect(ud.getBaseURL(), "upload.jsp", response);
                        }else{
                          super.redirect(ud.getBaseURL(), "upload_JS.jsp", response);
                        }
  		}
  		return;
  	}    
  	
    switch(action.id()){
  
      case ACTION_UPLOAD :
        debug("Uploading...");
      	String errorStr = uploadFiles(ud, parser, uploadid, uld);
        // Any error text goes to a message page that leads back to the current page. Files
        // accepted before the error stay uploaded and listed.
        if(!errorStr.equals("")){
        	new HtmlStrMsg(request, ud.lang(), errorStr, jspName, response);
      		return;
        }
  
      	if(jspName != null && ! jspName.equals("")){
    		  debug("...uploaded!. redirecting to "+jspName+" ...");
      		super.redirect(ud.getBaseURL(), jspName, response);
      	}else{
                        if(!ud.getJavaScriptEnabled()){
                          super.redirect(ud.getBaseURL(), "upload.jsp", response);
                        }else{
                          super.redirect(ud.getBaseURL(), "upload_JS.jsp", response);
                        }
      	}
      	break;
  
  
      case ACTION_LANG :
        /*
        *  Auf DEUTSCH/ENGLISCH umschalten
        */
        String lang = action.value();
        // The value of the "lang" parameter is passed as the new language.
        ud.setLanguage(lang, httpSession);
        
        super.redirect(ud.getBaseURL(), jspName, response);
        break;
      
      
      case ACTION_HELP :
        // jspName still holds the page shown before help, so it becomes the back target even
        // though the current page name is set to the help page.
        ud.setJspName("dradanix_help.jsp");
        displayMsg(jspName, "dradanix_help.jsp", ud, response);
        break;
  
      case ACTION_BACK :
        returnFromMsg(response, ud);
        break;
  
      case ACTION_CANCEL :
        redisplayPages(request, response, ud);
        break;
    
        
      case ACTION_HOME : 
        super.redirect(ud.getBaseURL(), jspName, response);
        break;

      case ACTION_LOGOUT :
        // The topic is deactivated while the user data is still in use. The redirect to the base
        // URL is issued before logout(request) runs.
        ud.deactivateSelectedTopic();
        super.redirect(ud.getBaseURL(), "", response);
        logout(request);
        break;
  
  	}   
  }
}
