package base;

import dradanix.Userdata;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Base functions. Just a collection of utilities. Only data acces and date/time functions for now.
 * <p>
 *
 */
public class ANbase {
    private final static String sectionN= "ANbase";
	public static final String CUSTOMER_DIR = "/customer";
    /**
     * seconds in one day.
     */
	private static final long ONE_DAY= 24*3600;	
    /**
     * seconds = 3 hours.
     */
	private static final long SAME_DAY_IN_SECONDS= 3*60*60;
	public static final String TEMP_DIR_NAME= "temp";
    
    private static String tempName= "./";    
	  /**
     * only debug forwarder to logger module.
     */
    private static void  debug(String str){ ANlogger.debug(sectionN + ": " + str); }		
    
    /**
     * odd.
     */
	public static boolean odd(int num) {
		if (num%2==0) {return false;}
		return true;
	}
	
	/**
     * mb.
     */
	public static String mb(long inbytes) {
		// Integer division truncates to whole megabytes before the GB check, so e.g. 3 GB
		// (3221225472 bytes) gives val 3072, shown as "3.0 GB".
		long inMB= (1024l*1024l);
		long val= inbytes/inMB;
		// Values up to 2048 MB stay in MB; only above that is the result divided into fractional
		// GB.
		if (val>2048l) {
			double dval= val/(1024.0);
			return dval + " GB";
		} else
			return val + " MB";
	}
    
    /**
     * rightNow/Actual Date (=system time).
     */
    public static Date rightNow() {
        return new Date();
    }
	
	 /**
     * Returns true if now lies within "intervalsecs" before or after the timestamp "secs".
     */
    public static boolean isNear(long secs, long intervalsecs) {
        // Both bounds are exclusive: exactly secs±intervalsecs counts as not near. Seconds are
        // multiplied by 1000 because Date takes milliseconds.
        return (rightNow().before(new Date((secs+intervalsecs)*1000)) && 
				rightNow().after(new Date((secs-intervalsecs)*1000)));
    }
	
	/**
	 * Returns true if now is after the midnight (counted in UTC days since 1970)
	 * that follows the timestamp "secs", i.e. "secs" lies on an earlier day.
	 */
	public static boolean isFromYesterday(long secs) {
		// days since 1970, then the seconds of the midnight following "secs"
		long midnightsSince1970= (secs /ONE_DAY);		
		// Day boundaries are UTC multiples of 86400 seconds, not local midnight; e.g. secs 90000
		// lies in day 1, so this yields 172800.
		long secsOfMidnightBehindFiletime= ((midnightsSince1970+1)*ONE_DAY) ;
		return rightNow().after(new Date((secsOfMidnightBehindFiletime)*1000));
	}

    /**
     * this helps building some events only if time has passed the given time.
     */
    public static boolean timePassed(long secs) {
        return rightNow().after(new Date(secs*1000));
    }

	
    /**
     * this helps building some events only if time has passed the given time plus "hoursbefore" hours.
     */
    public static boolean timeWillCome(long secs, int hoursbefore) {
        // hoursbefore*60*60 is computed in int before being added to the long secs.
        return rightNow().after(new Date((secs+hoursbefore*60*60)*1000));
    }
		
	/**
	 * getDateTime: On the same day, only print the time, on a later day the date and time.
	 */
	public static String getDateTime(String lang, long secs) {
		// "Same day" here means the UTC day of secs has not yet ended; any later day shows the
		// full date.
		if (!isFromYesterday(secs)) {
			return LanguageBundle.getTime(lang, secs*1000);
		} else {		
			return LanguageBundle.getDateTime(lang, secs*1000);
		}
	}

	public static String getDateTime(String lang, Date date) {
		// Milliseconds are truncated to whole seconds, so sub-second precision is lost before
		// formatting.
		return getDateTime(lang, date.getTime()/1000);
	}

	/**
	 * getDateOrTime: On the same day, only print the time, on a later day only the date.
	 */
	public static String getDateOrTime(String lang, long secs) {
		if (!isFromYesterday(secs)) {
			return LanguageBundle.getTime(lang, secs*1000);
		} else {		
			return LanguageBundle.getDate(lang, secs*1000);
		}		
	}

	public static String getDateOrTime(String lang, Date date) {
		return getDateOrTime(lang, date.getTime()/1000);
	}
	
	/**
	 * getDateAndTime: always print the date and the time.
	 */
	public static String getDateAndTime(String lang, long secs) {
		return LanguageBundle.getDateTime(lang, secs*1000);
	}

	public static String getDateAndTime(String lang, Date date) {
		return getDateAndTime(lang, date.getTime()/1000);
	}

	/**
	 * make tempDir.
	 */
    public static String createTempDir(Userdata ud) {
        // The last call wins: tempName is shared static state, overwritten for every Userdata
        // passed.
        tempName= ud.getApplicationRootDir() + File.separator + TEMP_DIR_NAME;
        if (!DirAcces.dirExists(tempName)) {
            if (!DirAcces.mkDir(tempName)) {
                // If the temp directory can neither be found nor created, the application root
                // itself is used as temp dir.
                tempName= ud.getApplicationRootDir(); //at root
            }
         }       
        return tempName;
    }

    /**
	 * get the tempDir.
	 */
    public static String getTempDir() {
       // Returns "./" until createTempDir has been called once.
       return tempName;
    }

    /**
	 * is .html or .jsp.
	 */
    public static boolean isHTMLorJSP(String name) {
        String suffix= DirAcces.suffixOf(name);
        if ((suffix.equals(""))) { // no suffix       
            return false;
    	} else if ((suffix.equalsIgnoreCase(".html")) || // can be .html, .htm or .jsp
                     (suffix.equalsIgnoreCase(".jsp")) ||
					 (suffix.equalsIgnoreCase(".htm"))) {
            return true;
        }
        return false;
    }

	/**
	 * encodeSpecCharsForHTML.
	 * URL-encodes the name, blanks become "%20".
	 */
	public static String encodeSpecCharsForHTML(String name) {
    	if (name!=null && !name.equals("")) {
			 // Blanks are swapped for a marker first because URLEncoder turns them into "+"; the
			 // marker survives encoding and is restored as "%20".
			 name= name.replace(" ","-__-");
			 try {
				name= URLEncoder.encode(name,"UTF-8");
			} catch (Exception e) {debug("got Exception" + e.getStackTrace());}
			name= name.replace("-__-","%20");
		} //else null or empty name passed	
    	return name;
	}

	/**
	 * decodeSpecCharsFromHTML.
	 * URL-decodes the name, returns it unchanged on failure.
	 */
	public static String decodeSpecCharsFromHTML(String name) {
		 try {
				// On a decoding failure the input is returned unchanged; a null name also ends up
				// returned as null.
				name= URLDecoder.decode(name,"UTF-8");
			} catch (Exception e) {}
		return name;
	}
		
	
	/**
	 * encodeString.
	 */
	 public static String encodeString(String s) {
		String str= "";
		// One numeric entity per Unicode code point, so "\u00fc" comes out as "&#252;".
		int[] buf= s.codePoints().toArray();
		for (int i=0;i<buf.length;i++) {
			// String concatenation in a loop makes this quadratic in the input length.
			str+= "&#" + buf[i] + ";";
		}
		return str;
	}

	/**
	 * checkForJPGorGIForPNG.
	 * Looks with the passed "defaultname" ext., if not existing returns the 
	 * first found of jpg, png or gif with the same name.
	 * Will only returns a existing file, "" if nothing found.
	 * Preference jpg.
	 */
	 public static String checkForJPGorGIForPNG(String path,String defaultname) {
		String fname= DirAcces.includePath(path,defaultname);
		if (DirAcces.fileExists(fname)) {
		 	return fname; //exact name exists
	 	}
		
		String name= DirAcces.stripAnySuffix(defaultname);
		 
		fname= DirAcces.includePath(path,name);	 
		
		// For each type, lowercase is preferred over uppercase; jpg beats png, png beats gif.
		if (DirAcces.fileExists(DirAcces.addSuffix(fname,".jpg")) ||
		 	DirAcces.fileExists(DirAcces.addSuffix(fname,".JPG"))) {
			if (DirAcces.fileExists(DirAcces.addSuffix(fname,".jpg")))
					return DirAcces.addSuffix(fname,".jpg");
		 	return DirAcces.addSuffix(fname,".JPG");
		}
		
		if (DirAcces.fileExists(DirAcces.addSuffix(fname,".png")) ||
		 	DirAcces.fileExists(DirAcces.addSuffix(fname,".PNG"))) {
			if (DirAcces.fileExists(DirAcces.addSuffix(fname,".png")))
					return DirAcces.addSuffix(fname,".png");
		 	return DirAcces.addSuffix(fname,".PNG");
		}
		
		if (DirAcces.fileExists(DirAcces.addSuffix(fname,".gif")) ||
		 	DirAcces.fileExists(DirAcces.addSuffix(fname,".GIF"))) {
			if (DirAcces.fileExists(DirAcces.addSuffix(fname,".gif")))
					return DirAcces.addSuffix(fname,".gif");
		 	return DirAcces.addSuffix(fname,".GIF");
		}
			
		return "";
	 }

			
	/**
	 * checkForPDForHTML.
	 * Looks with the passed "defaultname" ext., if not existing returns the first found 
	 * of pdf,PDF,html or HTML with the same name.
	 * Will only returns a existing file, "" if nothing found. 
	 * Preference pdf.
	 */
	 public static String checkForPDForHTML(String path, String defaultname) {
		String fname= DirAcces.includePath(path,defaultname);
		if (DirAcces.fileExists(fname)) {
		 	return fname; //exact name exists
	 	}

		String name= DirAcces.stripAnySuffix(defaultname);
		
		fname= DirAcces.includePath(path,name);	
		
		// pdf is checked before html, lowercase before uppercase within each.
		if (DirAcces.fileExists(DirAcces.addSuffix(fname,".pdf")) ||
		 	DirAcces.fileExists(DirAcces.addSuffix(fname,".PDF"))) {
			if (DirAcces.fileExists(DirAcces.addSuffix(fname,".pdf")))
					return DirAcces.addSuffix(fname,".pdf");
		 	return DirAcces.addSuffix(fname,".PDF");
		}
		
		if (DirAcces.fileExists(DirAcces.addSuffix(fname,".html")) ||
		 	DirAcces.fileExists(DirAcces.addSuffix(fname,".HTML"))) {
			if (DirAcces.fileExists(DirAcces.addSuffix(fname,".html")))
					return DirAcces.addSuffix(fname,".html");
		 	return DirAcces.addSuffix(fname,".HTML");
		}
			
		return "";
	 }
} //ANbase
