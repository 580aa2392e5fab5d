package solbevio;

import dradanix.ANclient;
import dradanix.ANstatusType;
import dradanix.ANtopic;
import dradanix.Userdata;

import base.ANlogger;
import base.BITSET;
import base.LanguageBundle;

import client_server.ANprotocol;
import client_server.SReqObj;

import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANstatusObject;
import objects.ANtopicObject;

public class Solbevio {
  private Userdata ud;
  private static final String sectionN = "Solbevio";
  private String sessionTimestamp = "";
  private String iccProfileName   = "";
  private String iccProfilePathname = null;
  private String iccTimestamp     = "";
  private String iccErrorMsg      = "";

  // Konstruktor
  public Solbevio(Userdata ud) {
    this.ud = ud;

    sessionTimestamp = createTimestamp();
  }

  // Debug ausgabe
  private static void debug(String msg) {
    ANlogger.debug("Solbevio: "+msg);
  }

  // Warning-message ausgeben
  private static void warn(String msg) {
    ANlogger.warn("Solbevio: "+msg);
  }

  // Language messages bearbeiten
  public String getMsg(String lang,String msgID) {
    return LanguageBundle.getMsg(lang,sectionN,msgID);
  }

  // lege Namen der Imagedatei fest
  public String image(String topic) {
    if (topic.startsWith("topic=")) {
      return topic.substring(6)+".jpg";
    } else {
      debug("parameter to image() missing 'topic=': "+topic+"'");
      return null;
    }
  }

  // Informationen über Original und Image
  private int imageWidthPixel      = 0;       // x dimension of image
  private int imageHeightPixel     = 0;       //             of image
  private double imageWidthCM        = 0.0;     // image width
  private double imageHeightCM       = 0.0;     //              height
  private double imageLinesPerCMX    = 0.0;     // image resolution in x direction
  private double imageLinesPerCMY    = 0.0;     //                     y
  private int imageChannels        = 0;       // number of color channels
  private String[] imageColorNames = null;    // names of all imageChannels colors
  private double[] imageCMYKApprox = null;    // approximations of all imageChannels colors
                                              // as a sequence of C, M, Y, and K part
  private float[] imageTrimBox     = null;    // trim box (left, top, right, bottom)
  private String imagePrintProfileName = null;// name of print profile (or null)
  private String imageDisplayProfileName=null;// name of display profile (or null)
  private String imageRenderingIntent= null;  // rendering intent

  // Timestamp des Bildes (aus info.txt)
  private int imageTimestamp       = 0;

  // Parse file containing information about image
  private void readImageInfo(String filename) {
    // parse file
    try {
      // open
      File f = new File(filename);
      // The file is read as characters into a buffer sized by its byte length, so pos counts
      // characters read; a multi-byte encoding yields fewer characters than size and the read loop
      // stops on end of input.
      int size = (int)f.length();
      FileReader r = new FileReader(f);

      // read
      int pos = 0;
      int n;
      char[] data = new char[size];
      while(pos<size) {
        n = r.read(data,pos,size-pos);
        if (n<0) {
          System.err.println("Unexpected end of input in file '"+filename+"'");
          break;
        }
        pos += n;
      }

      // und wieder schliessen
      r.close();

      // All image fields are reset only after the file was opened and read; if opening fails, the
      // previous image's values stay and only the defaults at the end apply.
      imageWidthPixel      = 0;
      imageHeightPixel     = 0;
      imageWidthCM         = 0.0;
      imageHeightCM        = 0.0;
      imageLinesPerCMX     = 0.0;
      imageLinesPerCMY     = 0.0;
      imageChannels        = 0;
      imageColorNames      = null;
      imageCMYKApprox      = null;
      imageTrimBox         = null;
      imagePrintProfileName = null;
      imageDisplayProfileName = null;
      imageRenderingIntent = null;
      imageTimestamp       = 0;

      // parse
      String bezeichner,wert;
      int j,k;
      n = 0;
      // Format is one "IDENT = value" per line; lines starting with '#' are comments and unknown
      // identifiers are ignored.
      while (n<pos) {
        // ueberlese ' '
        while (n<pos && Character.isWhitespace(data[n])) n++;

        // Abbruch, wenn alle Bytes bereits gelesen
        if (n>=pos) break;

        // ueberlese Kommentarzeilen
        if (data[n]=='#') {
          while (n<pos && data[n]!='\n') n++;
          continue;
        }

        // lese bezeichner
        j = n;
        while (n<pos && !Character.isWhitespace(data[n]) && data[n]!='=') n++;
        bezeichner = new String(data,j,n-j);

        // ueberlese ' '
        while (n<pos && Character.isWhitespace(data[n])) n++;

        // ueberlese '='
        if (n<pos && data[n]=='=') n++; else {
          throw new Exception("Illegal format for image info '"+filename+"': '=' expected.");
        }

        // ueberlese ' '
        if (n<pos && data[n]==' ') n++; else {
          throw new Exception("Illegal format for image info '"+filename+"': ' ' expected.");
        }

        // lese Wert bis zum Zeilenende
        j = n;
        while (n<pos && data[n]!='\n') n++;
        // An empty value aborts parsing; fields already parsed keep their values and the fallbacks
        // at the end still run.
        if (n==j) {
          throw new Exception("Illegal format for image info '"+filename+"': identifier without value.");
        }
        wert = new String(data,j,n-j);

        // Interpretation wird durch identifier bestimmt
        if (bezeichner.equals("PIXEL_X")) {
          wert = wert.trim();
          imageWidthPixel = Integer.parseInt(wert);
        } else if (bezeichner.equals("PIXEL_Y")) {
          wert = wert.trim();
          imageHeightPixel = Integer.parseInt(wert);
        } else if (bezeichner.equals("SIZECM_X")) {
          wert = wert.trim();
          imageWidthCM = Float.parseFloat(wert);
        } else if (bezeichner.equals("SIZECM_Y")) {
          wert = wert.trim();
          imageHeightCM = Float.parseFloat(wert);
        } else if (bezeichner.equals("LINESCM_X")) {
          wert = wert.trim();
          imageLinesPerCMX = Float.parseFloat(wert);
        } else if (bezeichner.equals("LINESCM_Y")) {
          wert = wert.trim();
          imageLinesPerCMY = Float.parseFloat(wert);
        } else if (bezeichner.equals("CHANNELS")) {
          wert = wert.trim();
          imageChannels = Integer.parseInt(wert);
          // Each channel has four slots (C, M, Y, K), all preset to -1.0 so channels without a
          // CMYK_APPROX line stay recognisable.
          imageCMYKApprox = new double[imageChannels*4];
          for (int i=0;i<imageChannels*4;i++) imageCMYKApprox[i] = -1.0;
        } else if (bezeichner.equals("COLORNAMES")) {
          // COLORNAMES depends on CHANNELS appearing earlier in the file, since the array size
          // comes from it.
          if (imageChannels>0) {
            imageColorNames = new String[imageChannels];

            // Die Farbnamen sind durch Kommas getrennt:
            // Farbe1,Farbe2,Farbe3
            // Ein Backslash escaped das folgende Zeichen (z.B. ein Komma im Namen).
            // Leere Namen werden uebersprungen.

            // Parse outer colors level
            int cidx = 0;
            boolean escaped = false;
            String colorName = "";
            for (int i=0;i<wert.length();i++) {
              char c = wert.charAt(i);
              if (escaped) {
                colorName += c;
                escaped = false;
              } else if (c=='\\') {
                escaped = true;
              } else if (c==',') {
                // Trenner
                if (colorName.length()>0) {
                  // non-empty colorName
                  imageColorNames[cidx++] = colorName;
                  // Names beyond the channel count are dropped; with fewer names than channels the
                  // remaining entries stay null.
                  if (cidx>=imageChannels) break;
                  colorName = "";
                }
              } else {
                colorName += c;
              }
            }
            // The last name has no trailing comma, so it is stored here; e.g. "Cyan,Magenta\,Red"
            // with 2 channels gives "Cyan" and "Magenta,Red".
            if (cidx<imageChannels && colorName.length()>0) {
              imageColorNames[cidx++] = colorName;
            }
          } else {
            throw new Exception("Illegal format for image info '"+filename+"': CHANNELS must be specified before COLORNAMES and must not be zero.");
          }
        } else if (bezeichner.startsWith("CMYK_APPROX_CHANNEL_")) {
          // Anzahl der Channels muss bekannt sein!
          String channel = bezeichner.substring(20);
          // The channel index is taken from after the 20-character prefix, e.g.
          // "CMYK_APPROX_CHANNEL_2" gives 2, and is used as ch*4 in the array.
          int ch = Integer.parseInt(channel);
          if (imageChannels==0) {
            System.err.println("Ignoring CMYK_APPROX specified before CHANNELS in '"+filename+"'");
          } else if (imageChannels<=ch) {
            System.err.println("Ignoring CMYK_APPROX for channel '"+ch+"' >= CHANNELS in '"+filename+"'");
          } else {
            // Parse four components
            String cmyks[]= wert.split(" ",4);
            if (cmyks.length==4) {
              for (k=0;k<4;k++) {
                imageCMYKApprox[ch*4+k] = Float.parseFloat(cmyks[k]);
              }
            } else {
              System.err.println("Ignoring "+bezeichner+" with strange number of values in "+filename+"'");
            }
          }
        } else if (bezeichner.equals("TRIMBOX")) {
          // Hier sollte man 8 Werte erwarten, koennte allerdings auch 4 geben.
          // Wir bearbeiten beide Varianten mit dem gleichen Parser.
          float trimbox[] = new float[8];
          int t=0;
          k=0;
          // Numbers are split on any whitespace; at most 8 are read and anything beyond is
          // ignored.
          while (k<wert.length() && t<8) {
            char c = wert.charAt(k);
            if (!Character.isWhitespace(c)) {
              // Kind von Zahl auslesen
              String kind = "";
              while (true) {
                kind += c;
                if (++k<wert.length()) {
                  c = wert.charAt(k);
                  // Wenn nicht mehr whitespace, dann weiterlesen
                  if (!Character.isWhitespace(c)) continue;
                }
                break;
              }
              // Wert konvertieren und zurueckliefern
              trimbox[t++] = Float.parseFloat(kind);
            } else k++;
          }

          // Four numbers form one box, eight form two boxes; any other count leaves imageTrimBox
          // null.
          if (t==4) {
            // nur die ersten vier Werte uebernehmen
            imageTrimBox = new float[4];
            for (k=0;k<4;k++) imageTrimBox[k] = trimbox[k];
          } else if (t==8) {
            // use "as-is"
            imageTrimBox = trimbox;
          } else {
            System.err.println("Syntaxerror in TRIMBOX in '"+filename+"': Expecting either 4 or 8 numbers.");
          }

        } else if (bezeichner.equals("PRINTPROFILENAME")) {
          wert = wert.trim();
          imagePrintProfileName = wert;
        } else if (bezeichner.equals("DISPLAYPROFILENAME")) {
          wert = wert.trim();
          imageDisplayProfileName = wert;
        } else if (bezeichner.equals("RENDERINGINTENT")) {
          wert = wert.trim();
          imageRenderingIntent = wert;
        } else if (bezeichner.equals("TIMESTAMP")) {
          wert = wert.trim();
          imageTimestamp = Integer.parseInt(wert);
        }
      } // while
    } catch (Exception e) {
      System.err.println("Can't read image info from '"+filename+"'");
      System.err.println(e);
    }
    // Fallbacks keep sizes positive so the resolution division below and later users never see
    // zero; e.g. 1000 pixels over an unset width gives 1000 lines per cm.
    if (imageWidthPixel<=0) imageWidthPixel = 1;
    if (imageHeightPixel<=0) imageHeightPixel = 1;
    if (imageWidthCM<=0.0) imageWidthCM = 1.0;
    if (imageHeightCM<=0.0) imageHeightCM = 1.0;
    if (imageLinesPerCMX<=0.0) imageLinesPerCMX = imageWidthPixel/imageWidthCM;
    if (imageLinesPerCMY<=0.0) imageLinesPerCMY = imageHeightPixel/imageHeightCM;
  }

  //-------------------------------------------------------------------------------------------
  // Server-spezifische Info, die wir pro hostname merken
  class ServerInfo {
    protected String hostname;
    protected String iccTimestamp;
    protected String iccErrorMsg;

    public ServerInfo(String hname, String timestamp, String errormsg) {
      hostname = hname;
      iccTimestamp = timestamp;
      iccErrorMsg = errormsg;
    }

    public String getHostname() { return hostname; }

    public String getIccTimestamp() { return iccTimestamp; }
    public void setIccTimestamp(String ts) { iccTimestamp = ts; }

    public String getIccErrorMsg() { return iccErrorMsg; }
    public void setIccErrorMsg(String msg) { iccErrorMsg = msg; }
  }

  /**
   * Maps host name to the ServerInfo of the last profile upload to that host, so one host receives
   * each ICC timestamp once.
   */
  Hashtable serverInfos = new Hashtable();

  // AN-server erforderlicherweise als Parameter uebergeben
  public void distributeProfileToServer(ANclient srvConn) {
    String profile = getIccProfilePathname();
    if (profile==null) {
      // Es liegt noch kein uebertragbares Profil vor
      return;
    }

    if (srvConn!=null && srvConn.isConnected()) {
      // Benutze den per Parameter uebergebenen Server

      // Lokaler Cache, bei dem der jeweilige <hostname> mit dem zuletzt uebertragenen
      // ICC Timestamp gemerkt wird. In diesem Fall kann ein Aufruf von
      // requestSetDisplayProfile() vermieden werden.
      String host = srvConn.getHost();
      ServerInfo serverInfo = (ServerInfo)serverInfos.get(host);
      if (serverInfo!=null) {
        String ts = serverInfo.getIccTimestamp();
        // A cached failure for the same timestamp is reused, so a failed upload is not retried
        // until newIccTimestamp() changes the stamp.
        if (ts.equals(iccTimestamp)) {
          iccErrorMsg = serverInfo.getIccErrorMsg();
          debug("Der Server "+host+" hat das ICC-Profil "+getIccProfileName()+" bereits erhalten.");
          return;
        }
      }

      // Uebertragung muss durchgefuehrt werden
      SReqObj result = srvConn.requestSetDisplayProfile(profile);

      // Fehlerberichte
      iccErrorMsg = "";
      // Exit codes other than the ones listed map to the generic "icc.unexpected" message.
      if (result==null || result.getExitCode()!=0) {
        // error messages
        if (result==null) {
          iccErrorMsg = getMsg(ud.lang(),"icc.anserver");
        } else {
          if (result.getExitCode()==ANprotocol.ANExitCode_cannotFetchFile) {
            iccErrorMsg = getMsg(ud.lang(),"icc.cantFetch");
          } else if (result.getExitCode()==ANprotocol.ANExitCode_cannotOpenProfile) {
            iccErrorMsg = getMsg(ud.lang(),"icc.cantOpen");
          } else if (result.getExitCode()==ANprotocol.ANExitCode_noRGBProfile) {
            iccErrorMsg = getMsg(ud.lang(),"icc.noRGB");
          } else if (result.getExitCode()==119) {
            iccErrorMsg = getMsg(ud.lang(),"icc.expired");
          } else if (result.getExitCode()==ANprotocol.ANExitCode_profileLuminanceTooSmall) {
            iccErrorMsg = getMsg(ud.lang(),"icc.luminanceTooSmall");
          } else if (result.getExitCode()==ANprotocol.ANExitCode_illegalProfileWhitePoint) {
            iccErrorMsg = getMsg(ud.lang(),"icc.wrongWhitepoint");
          } else {
            iccErrorMsg = getMsg(ud.lang(),"icc.unexpected");
          }
        }

        // Fehlermeldung loggen
        debug("uploadFiles, Upload des ICC profiles "+getIccProfileName()+" auf den Server "+srvConn.getHost()+" ist fehlgeschlagen: "+iccErrorMsg);
      }

      // Timestamp und ggf. Error merken
      if (serverInfo!=null) {
        serverInfo.setIccTimestamp(iccTimestamp);
        serverInfo.setIccErrorMsg(iccErrorMsg);
      } else {
        serverInfo = new ServerInfo(host, iccTimestamp, iccErrorMsg);
        serverInfos.put(host, serverInfo);
      }
      return;
    }

    // Kein verbundener ANserver vorhanden
    iccErrorMsg = getMsg(ud.lang(),"icc.anserver");
  }

  // Liefert topic-ID
  public String getTopicId() {
    ANtopic topic  = ud.getTopic();
    return topic.getTopicID();
  }
  public String getEncodedTopicId() {
    String topicID = getTopicId();
    if (topicID!=null) {
      try { topicID = URLEncoder.encode(topicID,"UTF-8"); } catch(UnsupportedEncodingException e) {}
    }
    return topicID;
  }

  // Liefert ggf. ID zum linken Item (bei Doppelseite) bzw. zum Item, sonst "" (!null)
  public String getLeftId() {
    ANtopic topic = ud.getTopic();
    int itemid = ud.getItemId();
    if(topic!=null && itemid>=0) {
      if(topic.getDispAsDoublePages()) {
        ANdoubleObject dbl = topic.findDoubleItem(itemid);
        if(dbl!=null) {
          ANitemObject leftobj = dbl.leftItem();
          if (leftobj!=null) return leftobj.getId();
        }
      } else {
        ANitemObject obj = topic.findItem(itemid);
        if(obj!=null) {
          return obj.getId();
        }
      }
    }
    // IMMER "" liefern, wenn keine ID bekannt
    return "";
  }
  public String getRightId() {
    ANtopic topic = ud.getTopic();
    int itemid = ud.getItemId();
    if(topic!=null && itemid>=0) {
      if(topic.getDispAsDoublePages()) {
        ANdoubleObject dbl = topic.findDoubleItem(itemid);
        if(dbl!=null) {
          ANitemObject rightobj = dbl.rightItem();
          if (rightobj!=null) return rightobj.getId();
        }
      }
    }
    // IMMER "" liefern, wenn keine ID bekannt
    return "";
  }
  public String getEncodedLeftId() {
    String result = getLeftId();
    if (result!=null) {
      try { result = URLEncoder.encode(result,"UTF-8"); } catch(UnsupportedEncodingException e) {}
    }
    return result;
  }
  public String getEncodedRightId() {
    String result = getRightId();
    if (result!=null) {
      try { result = URLEncoder.encode(result,"UTF-8"); } catch(UnsupportedEncodingException e) {}
    }
    return result;
  }

  // Die topicID und objectID, die der letzte aufruf von getDisplayImage(..) hatte
  private String lastDisplayImageTopicId  = null;
  private String lastDisplayImageObjectId = null;

  // Filename des Bildes
  private String imageFileName = "";

  // Hilfsfunktion: feststellen, ob eine adressiertes Mont. topic page oder double page hat
  private boolean displayDoublePage(ANtopic topic,int itemid) {
    ANdoubleObject dbl = null;
    ANitemObject obj = null;

    // Wenn das Topic keine Doppelseiten unterstuetzt, dann braucht
    // auch nicht im double-item gesucht werden.
    boolean singlePage = true;
    if (topic.getDispAsDoublePages()) {
      // Im double-item suchen
      dbl = topic.findDoubleItem(itemid);
      if (dbl!=null) singlePage = false;
    }

    // Wenn im Double-Item nichts gefunden, dann im Single-Item suchen.
    if (singlePage) {
      obj = topic.findItem(itemid);
    }

    return !singlePage;
  }

  /**
   * Fetches the profiled image for the item into the topic's data pool, reads its info.txt and
   * renames the images with image and ICC timestamps; returns the image directory name, or null on
   * any failure.
   */
  public String getDisplayImage(String topicId,int topicType,int itemId,String objectId,String mask) {
    // Merke uns, fuer welches topic und fuer welches Objekt wir ein neu zu ladendes
    // Bild erhalten!
    lastDisplayImageTopicId  = topicId;
    lastDisplayImageObjectId = objectId;

    // Default-mask: Alles auf 1
    int msk = 0xffff;  // gesetztes bit -> Channel anzeigen
    if (mask==null) mask = "";
    // A mask not starting with a digit is replaced by the default, so the file names below always
    // hold a number.
    if (mask.length()>0 && Character.isDigit(mask.charAt(0))) {
      msk = Integer.parseInt(mask);
    } else {
      mask = Integer.toString(msk);  // mask is part of the filename
    }

    ANtopic    topic   = ud.getTopic();
    String     topName = topic.getTopicname();

    // Find associated user data
    ANtopicObject existingTopicObject = ud.searchTopic(topicId,topicType);
    if(existingTopicObject==null) {
      debug("getDisplayImage: Topic mit der ID "+topicId+"(name="+topName+") nicht gefunden.");
      return null;
    } else if (!existingTopicObject.getName().equals(topName)) {
      debug("getDisplayImage: falsches Topic");
      return null;
    }

    // Zugriff auf den Server, an dem dieses Topic zugreifbar ist
    ANclient srvConn = topic.getServerConnection();
    debug("getDisplayImage: topicId="+topicId);
    if (srvConn==null) {
      debug("getDisplayImage: keinen zugreifbaren Server gefunden");
      return null;
    }

    // Display-Profil ggf. an den Server uebertragen
    distributeProfileToServer(srvConn);

    //
    // Ziel-Basis-Dir bereitstellen
    //
    if (topic.getTopicItems()==null) {
      debug("getDisplayImage: getTopicItems() failed");
      return null;
    }
    String destdir = topic.getDataPool().getFullname();

    debug("getDisplayImage: destdir     =["+destdir+"]");

    SReqObj result = null;

    // bei einer Montagetopic muss objectId ignoriert werden!
    if (!displayDoublePage(topic,itemId)) {
      // Single page
      debug("getDisplayImage: SINGLE page...");

      // gefragte Item im topic suchen
      ANitemObject obj = topic.findItem(itemId);
      if (obj==null) {
        debug("getDisplayImage: no object found! (itemId="+itemId+")");
        return null;
      }
      debug("getDisplayImage: found object=["+obj+"]");

      imageStatus = obj.getStatusValue();
      allowedStati = obj.getAllowedStatus().copy();

      imageFileName = obj.getFilename();

      // Uebertrage die betreffende Seite in den Daten-Container des topics
      result = srvConn.requestCopyProfiledItem(topName,topicType,obj,destdir,msk);

      int ver = obj.getCurrentVersion();
      if (ver<0) ver = 0;
    } else {
      // Double page
      debug("getDisplayImage: DOUBLE page...");

      // gefragte Item im topic suchen
      ANdoubleObject dbl = topic.findDoubleItem(itemId);
      if (dbl==null) {
        debug("getDisplayImage: no double object found! (itemId="+itemId+")");
        return null;
      }
      debug("getDisplayImage: found double object=["+dbl+"] (itemId="+itemId+")");

      imageStatus = dbl.getStatusValue();
      allowedStati = dbl.getAllowedStatus().copy();

      imageFileName = dbl.getFilename();
      debug("getDisplayImage: imageFilename="+imageFileName);

      ANitemObject leftobj  = dbl.leftItem();
      ANitemObject rightobj = dbl.rightItem();
      if (!ANdoubleObject.pageDefined(leftobj))  leftobj  = null;
      if (!ANdoubleObject.pageDefined(rightobj)) rightobj = null;

      result = srvConn.requestCopyProfiledDoubleItem(
        topName,topicType,leftobj,rightobj,destdir,msk);
      int ver = 0;
    }

    if (result!=null) {
      // Sammle Informationen aus dem Teil getDisplayImage(..mask) ein.
      String name = result.getStringElement(0);
      String imagedir = destdir+File.separator+name+"/";

      debug("getDisplayImage: reading ImageInfo from "+imagedir+"info.txt...");
      // Must run before the rename, since imageTimestamp from info.txt is part of the new file
      // names.
      readImageInfo(imagedir+"info.txt");

      // Ggf. Annotations mitschicken (von requestCopyProfiledItem gefunden)
      annotations = result.getStringElement(1);
      // An empty or missing annotation list becomes "[]" so callers always receive a JSON array.
      if (annotations==null || annotations.length()==0) annotations = "[]";

      // Bilder umbenennen
      File highres = new File(imagedir+"highres-"+mask+".jpg");
      File lowres  = new File(imagedir+"lowres-"+mask+".jpg");

      // Image and ICC timestamps in the name make the file name change whenever the image or
      // profile changes, e.g. "highres42-1700000000000-65535.jpg".
      File highresNew = new File(imagedir+"highres"+imageTimestamp+"-"+iccTimestamp+"-"+mask+".jpg");
      File lowresNew  = new File(imagedir+"lowres"+imageTimestamp+"-"+iccTimestamp+"-"+mask+".jpg");
      if (!highres.renameTo(highresNew)) {
        debug("Error while renaming highres image from '"+highres+"' to '"+highresNew+"'");
      }
      if (!lowres.renameTo(lowresNew)) {
        debug("Error while renaming lowres image from '"+lowres+"' to '"+lowresNew+"'");
      }

      // Ergebnis aufbereiten und zurueckgeben
      debug("getDisplayImage: resulting name="+name);
      return name;
    } else {
      // On failure all image data is reset, so getters report defaults instead of the previous
      // image.
      imageWidthPixel      = 0;
      imageHeightPixel     = 0;
      imageWidthCM         = 0.0;
      imageHeightCM        = 0.0;
      imageLinesPerCMX     = 0.0;
      imageLinesPerCMY     = 0.0;
      imageChannels        = 0;
      imageColorNames      = null;
      imageCMYKApprox      = null;
      imageStatus          = -1;
      imageTrimBox         = null;
      imagePrintProfileName = null;
      imageDisplayProfileName = null;
      imageRenderingIntent = null;
      imageTimestamp       = 0;
      return null;
    }
  }

  //--------------------------------------------------------------------------------------------------------
  //
  // Versionen gemaess Workflow
  // a. getDisplayImageVersion(topicId,objectId,mask,version)
  // b. getDisplayImageDifference(topicId,objectId,mask,version1,version2)
  //
  //--------------------------------------------------------------------------------------------------------

  public String getDisplayImageVersion(String topicId,int topicType,int itemId,String objectId,String mask,int version) {
    // Unlike getDisplayImage, the mask must be a decimal number here; null or text throws
    // NumberFormatException.
    int msk = Integer.parseInt(mask);

    // Versuche, auf das Topic zu wechseln
    ANtopicObject topicObject = ud.searchTopic(topicId,topicType);
    if(topicObject==null) {
      debug("getDisplayImageVersion: Topic mit der ID "+topicId+" nicht gefunden.");
      return null;
    }

    ANtopic topic = ud.getTopic();
    if (displayDoublePage(topic,itemId)) {
      debug("getDisplayImageVersion: Im Doppelseiten-Modus gibt es keine Versionen!");
      return null;
    }

    String topName = topicObject.getName();

    if (!topName.equals(topic.getTopicname())) {
      debug("getDisplayImageVersion: falsches Topic");
      return null;
    }

    // Zugriff auf den Server, an dem dieses Topic zugreifbar ist
    ANclient srvConn = topic.getServerConnection();
    debug("getDisplayImageVersion: topicId="+topicId);
    if (srvConn==null) {
      debug("getDisplayImageVersion: keinen zugreifbaren Server gefunden");
      return null;
    }

    //
    // Ziel-Basis-Dir bereitstellen
    //
    if (topic.getTopicItems()==null) {
      debug("getDisplayImageVersion: getTopicItems() failed");
      return null;
    }
    String destdir = topic.getDataPool().getFullname();
    debug("getDisplayImageVersion: destdir     =["+destdir+"]");

    SReqObj result = null;

      // Single page
      debug("getDisplayImageVersion: SINGLE page...");

      // gefragte Item im topic suchen
    ANitemObject obj = topic.findItem(itemId);
      if (obj==null) {
        debug("getDisplayImageVersion: no object found! (itemId="+itemId+")");
        return null;
      }
      debug("getDisplayImageVersion: found object=["+obj+"]");

      // Uebertrage die betreffende Version in den Daten-Container des topics
      result = srvConn.requestCopyProfiledItemVersion(topName,topicType,obj,destdir,msk,version);

    if (result!=null) {
      // Sammle Informationen aus dem Teil getDisplayImageVersion(..mask) ein.
      String name = result.getStringElement(0);
      String imagedir = destdir+File.separator+name+"/";

      // Ggf. Annotations mitschicken (von requestCopyProfiledItemVersion gefunden)
      annotations = result.getStringElement(1);
      if (annotations==null || annotations.length()==0) annotations = "[]";

      // Bilder umbenennen
      File highres = new File(imagedir+"highres-"+mask+".jpg");
      File lowres  = new File(imagedir+"lowres-"+mask+".jpg");
      // Uses imageTimestamp from the last getDisplayImage call; this method does not read info.txt
      // itself.
      String stamps = imageTimestamp+"-"+iccTimestamp+"-"+version+"-"+mask;
      File highresNew = new File(imagedir+"highres"+stamps+".jpg");
      File lowresNew  = new File(imagedir+"lowres"+stamps+".jpg");
      if (!highres.renameTo(highresNew)) {
        debug("Error while renaming highres image from '"+highres+"' to '"+highresNew+"'");
      }
      if (!lowres.renameTo(lowresNew)) {
        debug("Error while renaming lowres image from '"+lowres+"' to '"+lowresNew+"'");
      }

      // Ergebnis aufbereiten und zurueckgeben
      debug("getDisplayImageVersion: resulting name="+name);
      return name;
    } else {
      return null;
    }
  }

  //--------------------------------------------------------------------------------------------------------

  public String getDisplayImageDifference(String topicId,int topicType,int itemId,String objectId,String mask,int version1,int version2) {
    int msk = Integer.parseInt(mask);

    // Versuche, auf das Topic zu wechseln
    ANtopicObject topicObject = ud.searchTopic(topicId,topicType);

    if(topicObject==null) {
      debug("getDisplayImageDifference: Topic mit der ID "+topicId+" nicht gefunden.");
      return null;
    }

    ANtopic topic = ud.getTopic();
    if (displayDoublePage(topic,itemId)) {
      debug("getDisplayImageDifference: Im Doppelseiten-Modus gibt es keine Versionen!");
      return null;
    }

    String topName = topicObject.getName();

    if (!topName.equals(topic.getTopicname())) {
      debug("getDisplayImageDifference: falsches Topic");
      return null;
    }

    // Zugriff auf den Server, an dem dieses Topic zugreifbar ist
    ANclient srvConn = topic.getServerConnection();
    debug("getDisplayImageDifference: topicId="+topicId);
    if (srvConn==null) {
      debug("getDisplayImageDifference: keinen zugreifbaren Server gefunden");
      return null;
    }

    //
    // Ziel-Basis-Dir bereitstellen
    //
    if (topic.getTopicItems()==null) {
      debug("getDisplayImageDifference: getTopicItems() failed");
      return null;
    }
    String destdir = topic.getDataPool().getFullname();
    debug("getDisplayImageDifference: destdir     =["+destdir+"]");

    SReqObj result = null;

      // Single page
      debug("getDisplayImageDifference: SINGLE page...");

      // gefragte Item im topic suchen
    ANitemObject obj = topic.findItem(itemId);
      if (obj==null) {
        debug("getDisplayImageDifference: no object found! (itemId="+itemId+")");
        return null;
      }
      debug("getDisplayImageDifference: found object=["+obj+"]");

      // Uebertrage das Differenzbild der beiden Versionen in den Daten-Container des topics
      result = srvConn.requestCopyItemDiff(topName,topicType,obj,destdir,msk,version1,version2);

    if (result!=null) {
      // Sammle Informationen aus dem Teil getDisplayImageDifference(..mask) ein.
      String name = result.getStringElement(0);
      String imagedir = destdir+File.separator+name+"/";

      // Bilder umbenennen
      File highres = new File(imagedir+"highres-"+mask+".jpg");
      File lowres  = new File(imagedir+"lowres-"+mask+".jpg");
      // Both version numbers are in the name, so each version pair gets its own file.
      String stamps = imageTimestamp+"-"+iccTimestamp+"-"+version1+"-"+version2+"-"+mask;
      File highresNew = new File(imagedir+"highres"+stamps+".jpg");
      File lowresNew  = new File(imagedir+"lowres"+stamps+".jpg");
      if (!highres.renameTo(highresNew)) {
        debug("Error while renaming highres image from '"+highres+"' to '"+highresNew+"'");
      }
      if (!lowres.renameTo(lowresNew)) {
        debug("Error while renaming lowres image from '"+lowres+"' to '"+lowresNew+"'");
      }

      // Ergebnis aufbereiten und zurueckgeben
      debug("getDisplayImageDifference: resulting name="+name);
      return name;
    } else {
      return null;
    }
  }

  //--------------------------------------------------------------------------------------------------------

  public String getImageFilename() {
    // Wird von getDisplayImage(*) gesetzt
    return imageFileName;
  }

  //---

  public String getImageWidthPixel() {
    Integer i = new Integer(imageWidthPixel);
    return i.toString();
  }

  //---

  public String getImageHeightPixel() {
    Integer i = new Integer(imageHeightPixel);
    return i.toString();
  }

  //---

  public String getImageWidthCM() {
    Float f = new Float((float)imageWidthCM);
    return f.toString();
  }

  //---

  public String getImageHeightCM() {
    Float f = new Float((float)imageHeightCM);
    return f.toString();
  }

  //---

  public String getImageWidthMM() {
    Float f = new Float((float)(10*imageWidthCM));
    return f.toString();
  }

  //---

  public String getImageHeightMM() {
    Float f = new Float((float)(10*imageHeightCM));
    return f.toString();
  }

  //---

  public String getImageLinesPerCMX() {
    Float f = new Float((float)imageLinesPerCMX);
    return f.toString();
  }

  //---

  public String getImageLinesPerCMY() {
    Float f = new Float((float)imageLinesPerCMY);
    return f.toString();
  }

  //---

  public String getImageNumberOfColors() {
    Integer i = new Integer(imageChannels);
    return i.toString();
  }

  //---

  public String getImageColors() {
    // layout of result
    //   "[name1,name2,name3,...]"
    String result = "[";
    if (imageColorNames!=null) {
      for (int i=0;i<imageChannels;i++) {
        // Names are quoted without escaping; an entry left unset prints as "null".
        if (i>0) result = result+","; result = result+'"'+imageColorNames[i]+'"';
      }
    }
    result = result + "]";
    return result;
  }

  public String getImageCMYKApprox() {
    // layout of result
    //   "[C1,M1,Y1,K1,C2,M2,Y2,K2,C3,M3,Y3,K3,...]"
    String result = "[";
    if (imageCMYKApprox!=null) {
      for (int i=0;i<imageCMYKApprox.length;i++) {
        if (i>0) result = result+",";
        result = result + imageCMYKApprox[i];
      }
    }
    result = result + "]";
    return result;
  }

  public String getImageTrimBox() {
    // layout of result:
    // [ { "x": X, "y": Y, "w": W, "h": H }, ... ]  (one object per box)
    //
    // The y axis is flipped for the web coordinates (origin top-left):
    // X -> same
    // Y -> 1-bottom
    if (imageTrimBox==null) return "null";
    else {
      String result = "[ ";
      // Each group of four values (left, top, right, bottom) becomes one box, so 8 values give two
      // boxes.
      for (int b=0;b<imageTrimBox.length/4;b++) {
        if (b>0) result = result+", ";
        int r=b*4;
        float left =  imageTrimBox[r++];
        float top  =  imageTrimBox[r++];
        float width  =imageTrimBox[r++] - left;
        float height =imageTrimBox[r]   - top;
        // Moves the box to a bottom-left origin: with top 0.1 and bottom 0.3, height is 0.2 and y
        // becomes 1-0.3 = 0.7.
        top    = 1-(top+height);
        result = result + "{ \"x\":"+left+",\"y\":"+top+",\"w\":"+width+",\"h\":"+height+" }";
      }
      result = result + " ]";
      return result;
    }
  }
  //---

  public String getImagePrintProfileName() {
    if (imagePrintProfileName==null) return "";
    else return imagePrintProfileName;
  }
  public String getImageDisplayProfileName() {
    if (imageDisplayProfileName==null) return "";
    else return imageDisplayProfileName;
  }
  public String getImageRenderingIntent() {
    if (imageRenderingIntent==null) return "";
    else return imageRenderingIntent;
  }

  //---

  private String annotations = "[]";
  public String getAnnotations() {
    return annotations;
  }

  /**
   * Annotations are only taken over if they belong to the object last loaded by getDisplayImage;
   * otherwise they are discarded.
   */
  public void setAnnotations(String topicId,String objectId,String an) {
    if (topicId.equals(lastDisplayImageTopicId) &&
        objectId.equals(lastDisplayImageObjectId)) {
      // Es geht um das Objekt, welches per getDisplayImage zuletzt
      // geladen wurde: Uebernehme die Annotations
      annotations = an;
    }
  }

  //---

  private int imageStatus = -1;
  private BITSET allowedStati = new BITSET();

  public int getImageStatus() {
    String topicname = ud.getTopic().getTopicName();
    int itemId = ud.getItemId();

    return getImageStatus(topicname,itemId);
  }

  // berechnet das anzuzeigende status in abhaengigkeit vom aktuellen topic
  public int getImageStatus(String topicname,int itemId) {
    ANtopic topic = ud.getTopic();
    if (!topicname.equals(topic.getTopicname())) {
      debug("getImageStatus: falsches Topic");
      return -1;
    }

    return getImageStatus(topic,itemId);
  }

  /**
   * Besides returning the status, refreshes imageStatus and allowedStati, which getAllowedStates
   * uses.
   */
  public int getImageStatus(ANtopic topic,int itemId) {
    // Besorge den aktuellen Status des Items

    // Zugriff auf den Server, an dem dieses Topic zugreifbar ist
    ANclient srvConn=null;
    srvConn = topic.getServerConnection();
    debug("getImageStatus: topic="+topic.getTopicname()+", ANserver="+srvConn);
    if (srvConn==null) {
      debug("getImageStatus: keinen zugreifbaren Server gefunden");
      return -1;
    }

    // Gefragte Item im topic suchen
    if (topic.getTopicItems()==null) {
      debug("getImageStatus: getTopicItems() failed");
      return -1;
    }

    if (!displayDoublePage(topic,itemId)) {
      // Single page
      debug("getImageStatus: SINGLE page...");

      // gefragte Item im topic suchen
      ANitemObject obj = topic.findItem(itemId);
      if (obj==null) {
        debug("getImageStatus: no object found! (itemId="+itemId+")");
        return -1;
      }

      // Status und allowed stati ermitteln
      imageStatus = obj.getStatusValue();
      allowedStati = obj.getAllowedStatus().copy();
    } else {
      // Double page
      debug("getImageStatus: DOUBLE page...");

      // gefragte Item im topic suchen
      ANdoubleObject dbl = topic.findDoubleItem(itemId);
      if (dbl==null) {
        debug("getImageStatus: no double object found! (itemId="+itemId+")");
        return -1;
      }

      // Status und allowed stati ermitteln
      imageStatus = dbl.getStatusValue();
      allowedStati = dbl.getAllowedStatus().copy();
    }

    return imageStatus;
  }

  //---

  public String getAllowedStates() {
    String result = "[";

    ANtopic topic  = ud.getTopic();
	  ANstatusType statusType = topic.getStatusTypeInstance();
	  String lang        = ud.lang();
    boolean displayOnly= topic.getDisplayOnly();
    boolean first      = true;
    int actualstatus   = -1;
    if (!displayOnly) {
	    for (int i=0;i<statusType.size();i++) {
        ANstatusObject sObj;
        // With positions, states are looked up by position i, otherwise by index into the type's
        // list.
        if (statusType.hasPositions()) {
			    sObj = statusType.searchStatObj(i);
        } else {
          sObj = (ANstatusObject)statusType.get(i);
        }
        if (sObj!=null) actualstatus = sObj.getId();
			  if (sObj!=null && !sObj.unused() && (sObj.getSelectable() || actualstatus==imageStatus) &&
          			    (allowedStati==null || allowedStati.hasBitSet(actualstatus) || actualstatus==imageStatus)) {
		      // true, wenn das Item dort liegen kann!

			    if (first) first = false; else result = result+",";
          result = result+"\n  { \"state\": \""+actualstatus+"\",\n";

          String description = statusType.getDispName(lang,actualstatus);
          result = result+"    \"desc\" : \""+description+"\",\n";
          String color = statusType.getDispColor(actualstatus);
          result = result+"    \"color\": \""+color+"\"\n";
          result = result+"  }";
        }
      }
    }
    result = result+"\n]";
    return result;
  }

  public String getOwnWindow() {
    return ud.getPDFinNewWindow() ? "true" : "false";
  }

  //---

  public String getDisplayURL() {
    int itemId = ud.getItemId();
    ANitemObject obj = ud.getTopic().findItem(itemId);
    if (obj==null) {
      debug("getDisplayURL: no object found! (itemId="+itemId+")");
      return null;
    }
    if (displayDoublePage(ud.getTopic(),itemId)) return "displaydoublePDF.jsp?pgcount="+obj.getCount();
    else                                         return "displayPDF.jsp?pgcount="+obj.getCount();
  }

  //---

  // Liefert den aktuellen Timestamp des Bildes (wird beim Lesen der Bild-Info in getDisplayImage gesetzt)
  public int getImageTimestamp() {
    return imageTimestamp;
  }

  // Liefert einen aktuellen Timestamp fuer die Uebergabe an den ANserver (o.ae.)
  public static String createTimestamp() {
    long timestamp = System.currentTimeMillis();
    return Long.toString(timestamp);
  }

  public String newIccTimestamp() {
    iccTimestamp = createTimestamp();
    return iccTimestamp;
  }

  // Liefert den aktuellen Timestamp des Profils (wurde von newIccTimestamp gewaehlt)
  public String getIccTimestamp() {
    return iccTimestamp;
  }

  //---

  public String getIccProfileName() {
    return iccProfileName;
  }
  public void setIccProfileName(String profile) {
    iccProfileName = profile;
  }

  //---

  public String getIccProfilePathname() {
    // Volle Angabe des pathnames fuer die Uebertragung durch ANclient
    return iccProfilePathname;
  }

  public void setIccProfilePathname(String pathname) {
    iccProfilePathname = pathname;
  }

  //---

  public String getIccErrorMsg() {
    return iccErrorMsg;
  }
  public void setIccErrorMsg(String error) {
    iccErrorMsg = error;
  }

  public String getSessionTimestamp() {
    return sessionTimestamp;
  }

  //--------------------------------------------------------------------------------------------------------
  //
  // Navigation-Funktionen
  // a. getPrevItemId()
  // b. getNextItemId()
  //
  //--------------------------------------------------------------------------------------------------------

  // Liefert das benachbarte gueltige Item
  public static ANitemObject getNeighbourItem(boolean previous,ANtopic topic,int itemId) {
    ANitemObject obj;

    // Skips neighbours that are not valid pages, stepping from each found item's count until a
    // valid one or none remains.
    do {
      if (previous) {
        obj = topic.getTopicItems().findPreviousItem(itemId);
      } else {
        obj = topic.getTopicItems().findNextItem(itemId);
      }
      if (obj!=null) {
        itemId = obj.getCount();  // for next loop
      }
    } while (obj!=null && !obj.isValidPage());
	  return obj;
  }

  //--------------------------------------------------------------------------------------------------------
  // Liefert das benachbarte Doppel-Item (unabhaengig davon, ob hinter
  // der uebergebenen itemId Doppelseiten angezeigt werden)

  public static ANdoubleObject getNeighbourDoubleItem(boolean previous,ANtopic topic,int itemId) {
    ANdoubleObject dbl;

    do {
      if (previous) {
        dbl = topic.findPreviousDoubleItem(itemId);
      } else {
        dbl = topic.findNextDoubleItem(itemId);
      }
      if (dbl!=null) {
        itemId = dbl.getCount();  // for next loop
      }
    } while (dbl!=null && !dbl.areValidPages());
	  return dbl;
  }

  //--------------------------------------------------------------------------------------------------------

  private String getNeighbourItemId(boolean previous) {
    ANtopic topic = ud.getTopic();
    // Aktuelle itemId
    int itemId = ud.getItemId();

    // Benachbarte itemId initialisieren mit "kein vorherige/folgende Seite"
    int neighbourId = -1;

    // bestimme Doppel- oder Einzelseite
    if (displayDoublePage(topic,itemId)) {
      // Doppelseiten
      ANdoubleObject dbl = getNeighbourDoubleItem(previous,topic,itemId);
      if (dbl!=null) {
        neighbourId = dbl.getCount();
      }
    } else {
      // Einzelseiten
      ANitemObject obj = getNeighbourItem(previous,topic,itemId);
      if (obj!=null) {
        neighbourId = obj.getCount();
      }
    }

    // Liefere NUR die itemId
    return Integer.toString(neighbourId);
  }

  //---

  public String getPrevItemId() {
    // Liefert die itemId der vorherigen Seite (oder "-1")
    return getNeighbourItemId(true);
  }

  //---

  public String getNextItemId() {
    // Liefert die itemId der folgenden Seite (oder "-1")
    return getNeighbourItemId(false);
  }

  /**
   * Returns the item's current version, or -1 for double pages or an unknown item.
   */
  public int getVersionCount() {
    ANtopic topic = ud.getTopic();
    // Aktuelle itemId
    int itemId = ud.getItemId();

    if (!displayDoublePage(topic,itemId)) {
      ANitemObject obj = topic.findItem(itemId);
      if (obj!=null) {
        return obj.getCurrentVersion();
      }
    }
    // Default-Rueckgabewert fuer Faelle, wo keine Versionen vorhanden sind
    return -1;
  }

  public String getBackground() {
    // rueckgabestring muss syntaktisch dem css-definierten-Format entsprechen
    String background= null;
    if (ud!=null && ud.sd()!=null && ud.sd().serverConf()!=null && ud.sd().serverConf().getSolbevio()!=null) {
      background = ud.sd().serverConf().getSolbevio().getSolbevioBackground();
    }
    // Falls back to mid grey when no background is configured.
    if (background==null || background.length()==0) {
      background = "rgb(127,127,127)";
    }
    return background;
  }

}
