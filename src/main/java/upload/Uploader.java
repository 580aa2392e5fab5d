/*
 * Stores uploader objects in a per-instance map under generated string IDs. putNew draws a random
 * long from a generator shared by all instances, turns it into "ID" plus its digits, stores the
 * object and returns the ID for later get or remove calls.
 */
package upload;

import base.ANlogger;
import base.LanguageBundle;

import java.util.HashMap;
import java.util.Random;

import objects.ANuploaderObject;

/**
*  Verwaltet die Uploader-Objekte unter zufällig erzeugten IDs.
*/
public class Uploader{
  
  private static final String sectionN   = "Uploader";
  
  private static Random       rand       = new Random();

  private  HashMap            uploader   = null;

  public   Uploader(){
    uploader = new HashMap();
  }

  //****************************************************************************


  private void debug(String msg){
    ANlogger.debug( "Uploader: "+msg );
  }
  
  //  -----------------------------------
  private void warn(String msg){
    ANlogger.warn( "Uploader: "+msg );
  }

  private String getMsg(String lang, String msgID){
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }

  
  
  //****************************************************************************
  
  private String getUniqueID(){
    long l = rand.nextLong();
    // Negative values are negated, so -42 gives "ID42", and zero gives "ID0".
    if(l>0){
      return "ID"+l;
    }
    return "ID"+(-l);        
  }
  
  
  //  -----------------------------------
  public ANuploaderObject get(String uploaderid){
    // Returns null for an empty map or an unknown id.
    if(uploader.isEmpty()){
      return null;
    }
    return (ANuploaderObject)uploader.get(uploaderid);
  }

  //  -----------------------------------
  public void put(String id, ANuploaderObject uo){
    // Replaces any object already stored under the same id.
    uploader.put(id,uo);
  }
  
  public String putNew(ANuploaderObject uo){
    String id = getUniqueID();
    put(id, uo);
    return id;
  }  

  //  -----------------------------------
  public void remove(String id){
    uploader.remove(id);
  }
            
}
