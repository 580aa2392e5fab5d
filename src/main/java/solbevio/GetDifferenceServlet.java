package solbevio;

import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANitemObject;
import objects.ANtopicObject;

/**
 * Handles GET requests for a difference image between two versions of a single item and replies
 * with the high- and low-resolution file names.
 */
public class GetDifferenceServlet extends SolbevioUploadServlet 
{
	//-----------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "GetDifferenceServlet";
	

	//-----------------------------------------------------------------------------
	/**     
	*
	* Instantiates and initializes the GetDifferenceServlet object.
	*
	*/
	public GetDifferenceServlet() 
	{
		super (sectionN);
		debug (sectionN +", done!");
	}


	//-----------------------------------------------------------------------------
	/** Stellt einen Request an den ANserver zum Erstellen eines Differenzbildes zwischen 2 Versionen
	*
	*@param      ud            Das Userdata-Objekt.
	*@param      request       The initial request to this servlet.
	*
	*@return     JSON-artiger String mit den Namen des hoch- und niedrigaufgelösten Bildes.
	*
	*/
	private String getDifferenceImage (Userdata ud, HttpServletRequest request)
	{
		// get relevant request parameters:
		String topicId = getTopicId (request);
		int topicType = getTopicType (request);

		int id = getItem (request);
		String mask = getMask(request);

		int version1 = getNaturalNumberAsInt (request, "version1");
		int version2 = getNaturalNumberAsInt (request, "version2");

		ANtopicObject tobj = ud.searchTopic (topicId, topicType);

		ANtopic topic = ud.getTopic();
		// Versions exist only for single items, so double-page topics are rejected even before the
		// topic check.
		if (topic.getDispAsDoublePages())
		{
			return debug ("getDifferenceImage(), no versions for double pages!");
		}
		if (tobj == null || !tobj.getName().equals (topic.getTopicname()))
		{
			return debug ("getDifferenceImage(): wrong Topic");
		}
		
		ANitemObject oldObj = topic.findItem (id);
		if (oldObj == null)
		{
			return debug ("getDifferenceImage(), no item '" + id + "' found!");
		}

		String filename = oldObj.getId(); // Name muss ohne Pfadangabe auskommen
		Solbevio sp = ud.getSolbevio();

		String imagename = sp.getDisplayImageDifference (topicId, topicType, id, filename, mask, version1, version2);
		// The HTML-encoded name becomes part of both returned paths.
		imagename = ud.encodeSpecCharsForHTML (imagename);

		// A slash is added only to a non-empty path without one: "pool/a" becomes "pool/a/", while
		// an empty path stays empty.
		String topicpath = topic.getDataPool ().getRelativePathWithPools ();
		if ((topicpath.length() > 0) && (topicpath.charAt (topicpath.length()-1) != '/'))
		{
			topicpath = topicpath + "/";
		}

		int timestamp = sp.getImageTimestamp();
		String iccTimestamp = sp.getIccTimestamp ();

		// With timestamp 1700, ICC timestamp "12", versions 2 and 5 and mask "m", this gives
		// "1700-12-2-5-m" and the name "highres1700-12-2-5-m.jpg". Each combination therefore gets
		// its own file name.
		String timestamps = timestamp + "-" + iccTimestamp + "-" + version1 + "-" + version2 + "-" + mask;

		String result =
		  "{\n"
		+ "'imgName' : '" + topicpath + imagename + "/highres" + timestamps + ".jpg',\n"
		+ "'ovwName' : '" + topicpath + imagename + "/lowres" + timestamps + ".jpg'\n"
		+ "}"
		;
		return result;
	}


	//-----------------------------------------------------------------------------
	/**     
	*
	* Reads the GET-request for a difference image between two versions and sends back the result.
	*
	*@param      request       was the initial request to that servlet.
	*@param      response      we want to send the result to.
	*
	*@exception  IOException   on problems with reading in the incoming data.
	*
	*/
	@Override
	protected void doGet (HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException
	{
		String msg = "";
		debug ("GetDifferenceServlet::doGet()");

		HttpSession httpSession = getHttpSession (request, response, true);
		if (httpSession == null) return; // No valid session, invalid request;

		Userdata ud = getUserdata (httpSession, response, true);
		if (ud == null) return; // we have no valid user session.

		debug ("Connection to ANserver aus Session holen...");
		ANclients myConnection = (ANclients) (httpSession.getAttribute ("myConnection"));

		if (myConnection == null || !myConnection.isConnected())
		{
			ud.setLoggedIn (false); // on loss of the connection to the server.

			Userdata.setErrorMsg ("_ALL.invalidSession");
			msg = getMsg (ud.lang(), "invalidSession");
			sendResult (response, msg);
			return;
		}

		debug ("...done [Connection to ANserver]");

		debug ("Processing request...");

		String result = getDifferenceImage (ud, request);
		if (result == null)
		{
            sendResult (response, "Error in getDifferenceImage().");
            return;
		}
		else
		{
			sendResult (response, result);
		}
	}
}
