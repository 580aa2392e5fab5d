/*
 * Reads the system-wide global preferences property list and walks its nested dictionaries to find
 * the location of the default monitor's ICC profile. It then writes that location to the file
 * named by the first argument. main wraps the Cocoa parsing in an autorelease pool, tellFile does
 * the lookup, and tell prints each step to standard output.
 */
package renleDor.GetDefaultIccMac;

import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

public class GetDefaultIccMac {

  public static void main(String[] args) {
    // With no argument nothing is parsed or written; the method only prints the message.
    if ((args == null) || (args.length == 0)) {
      tell("missing compulsory argument: output filename");
      return;
    }
    String dsn = args[0];
    String icc = "";
    tell("Output file: " + dsn);
    // The pool pushed here is popped in the finally block, so it is released even if tellFile
    // throws.
    int pool = NSAutoreleasePool.push();
    try {
      icc = tellFile("/Library/Preferences/.GlobalPreferences.plist");
      if (icc.startsWith("file://localhost")) {
        icc = icc.substring(16);
      }
    }
    finally {
    NSAutoreleasePool.pop(pool);
    }
    tell("Default ICC: " + icc);
    // An empty result means the lookup failed at some level, and then the output file is neither
    // created nor overwritten.
    if (!icc.equals("")) {
      try {
        FileWriter fw = new FileWriter(dsn);
        fw.write(icc);
        fw.close();
        tell("Default ICC successfully written in the output file");
      } catch (IOException e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Follows the chain ColorSyncDevices, then "Device-mntr" plus the DefaultDevice-mntr value, then
   * DeviceProfiles, then the DefaultProfileID value, then ProfileLocURL. It returns the string
   * form of the final value, or "" as soon as a level is missing or is not a dictionary.
   */
  private static String tellFile(String pathname) {
    String icc = "";
    Object ret;
    NSData data = new NSData(new File(pathname));
    int options = 1;
    int[] intRef = new int[1];
    String[] strRef = new String[1];
    // Preset to "OK" so the state line shows that text unless the parser writes an error
    // description into the array.
    strRef[0] = "OK";
    ret = NSPropertyListSerialization.propertyListFromData(data, options, intRef, strRef);
    tell("For " + pathname + ":");
    tell("...opts: " + options);
    tell("..state: " + strRef[0]);
    // A parse failure is only logged and falls through to the empty return.
    if (ret == null) {
      tell("..result: " + ret);
    }
    else if (ret instanceof NSDictionary) {
      NSDictionary dict1 = (NSDictionary)ret;
      Enumeration keys1 = dict1.keyEnumerator();
      while (keys1.hasMoreElements()) {
        Object key1 = keys1.nextElement();
        if (key1.toString().equals("ColorSyncDevices")) {
          tell("ColorSyncDevices found");
          ret = dict1.objectForKey(key1);
          if (ret instanceof NSDictionary) {
            // Stays "" when DefaultDevice-mntr is absent, so the next scan then looks for a key
            // that is exactly "Device-mntr".
            String defaultMonitor = "";
            NSDictionary dict2 = (NSDictionary)ret;
            Enumeration keys2 = dict2.keyEnumerator();
            while (keys2.hasMoreElements()) {
              Object key2 = keys2.nextElement();
              if (key2.toString().equals("DefaultDevice-mntr")) {
                defaultMonitor = String.valueOf(dict2.objectForKey(key2));
                tell("DefaultDevice-mntr found: " + defaultMonitor);
              }
            }
            // A fresh enumerator is needed because the first one is exhausted. The monitor id must
            // be known before the matching key can be recognised; for example, a value of "3"
            // selects the key "Device-mntr3".
            keys2 = dict2.keyEnumerator();
            while (keys2.hasMoreElements()) {
              Object key2 = keys2.nextElement();
              if (key2.toString().equals("Device-mntr" + defaultMonitor)) {
                tell("Device-mntr" + defaultMonitor + " found");
                ret = dict2.objectForKey(key2);
                if (ret instanceof NSDictionary) {
                  String defaultProfile = "";
                  NSDictionary dict3 = (NSDictionary)ret;
                  Enumeration keys3 = dict3.keyEnumerator();
                  while (keys3.hasMoreElements()) {
                    Object key3 = keys3.nextElement();
                    if (key3.toString().equals("DefaultProfileID")) {
                      defaultProfile = String.valueOf(dict3.objectForKey(key3));
                      tell("DefaultProfileID found: " + defaultProfile);
                    }
                  }
                  // Same two-pass pattern: the profile id has to be read first, before
                  // DeviceProfiles can be searched for it.
                  keys3 = dict3.keyEnumerator();
                  while (keys3.hasMoreElements()) {
                    Object key3 = keys3.nextElement();
                    if (key3.toString().equals("DeviceProfiles")) {
                      tell("DeviceProfiles found");
                      ret = dict3.objectForKey(key3);
                      if (ret instanceof NSDictionary) {
                        NSDictionary dict4 = (NSDictionary)ret;
                        Enumeration keys4 = dict4.keyEnumerator();
                        while (keys4.hasMoreElements()) {
                          Object key4 = keys4.nextElement();
                          // Keys are compared through toString, so a profile id stored as a number
                          // still matches its textual key.
                          if (key4.toString().equals(defaultProfile)) {
                            tell("defaultProfile " + defaultProfile + " found");
                            ret = dict4.objectForKey(key4);
                            if (ret instanceof NSDictionary) {
                              NSDictionary dict5 = (NSDictionary)ret;
                              Enumeration keys5 = dict5.keyEnumerator();
                              while (keys5.hasMoreElements()) {
                                Object key5 = keys5.nextElement();
                                if (key5.toString().equals("ProfileLocURL")) {
                                  tell("ProfileLocURL found");
                                  ret = dict5.objectForKey(key5);
                                  tell("ProfileLocURL: " + ret.toString());
                                  // Returns at the first ProfileLocURL found, without scanning the
                                  // remaining keys.
                                  icc = ret.toString();
                                  return icc;

                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return icc;
  }

  private static void tell(String text) {
    System.out.println(text);
  }
}
