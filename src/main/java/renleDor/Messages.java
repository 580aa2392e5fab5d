/*
 * Loads display texts for the RenleDor component from a servlet once, at construction, and answers
 * later lookups from an in-memory table. Each response line of the form "key = value" becomes one
 * entry. getMessage prefixes the ID with "RenleDor." before looking it up, so the servlet's keys
 * must carry that prefix. If loading fails, the table stays empty and every lookup yields "".
 */
package renleDor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/** Messages are message resources for the RenleDor.
 *  They have to be retrieved from the servlet.
 */

public class Messages {

    static String sectionN  = "RenleDor";           // section name
    protected Hashtable messages = new java.util.Hashtable();


		/** constructor */
    public Messages(String codeBase, String sessionId) {
        BufferedReader in = null;
        try {
            // get ALL messages from servlet
            long timestamp = System.currentTimeMillis();
            // The current time in the query string gives each request a distinct URL. The session
            // ID is sent both as a query parameter and as a jsessionid path parameter.
            URL msgURL = new java.net.URL(codeBase+"appletmsg?timestamp=" + timestamp +"&sessionIdValue=" + sessionId +";jsessionid="+sessionId);
            in = new BufferedReader(new InputStreamReader(msgURL.openStream(), "UTF-8"));

            // read response & fill hashtable
            String line;
            while ((line = in.readLine()) != null) {
                // The line is split at the first " = ", so later occurrences stay in the value.
                // For example, "RenleDor.ok = A = B" gives key "RenleDor.ok" and value "A = B".
                // Lines without " = " are skipped.
                int startOfMessage = line.indexOf(" = ");

                if (startOfMessage < 0) {
                    continue;
                } else {
                    String key = line.substring(0,startOfMessage);
                    startOfMessage += 3; //" = " -> + 3
                    String value = line.substring(startOfMessage);
                    // A repeated key overwrites the earlier value, so the last line wins.
                    messages.put(key, value);
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println(sectionN + ": cannot read the messages: " + e);
        } finally {
            try { if (in != null) in.close(); } catch (Exception e) { }
        }
    }


		/** concatenate section name and message ID */
    private static String constructKey(String sectionN, String msgID)  {
        // An empty section name leaves the message ID unprefixed.
        if (!sectionN.equals(""))
            return sectionN + "." + msgID;
        else
            return msgID;
    }



		/** get a message */
    public String getMessage(String msgID) {
        try {
            String key     = constructKey (sectionN, msgID);
            String value   = (String)messages.get(key);
            // A missing key yields "" rather than null, so callers can display the result
            // directly.
            if (value == null) value = "";
            return value;
        } catch (Exception e) {
            return "";
        }
    }
}
