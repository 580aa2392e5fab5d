package solbevio;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.Userdata;

import client_server.SReqObj;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANtopicObject;

/**
 * Handles GET requests for the colour at one pixel of the shown image and replies with the
 * server's channel values, plus RGB when the server supplies them.
 */
public class GetPixelColorServlet extends SolbevioUploadServlet 
{
	//-----------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "GetPixelColorServlet";


	//-----------------------------------------------------------------------------
	/**
	 * Instantiates and initializes the GetPixelColorServlet object.
	 */
	public GetPixelColorServlet ()
	{
		super(sectionN);
		debug(sectionN + ", done!");
	}


	//-----------------------------------------------------------------------------
	/** Sends a request to the ArtServer to send the pixel color at a specified pixel location.
	*
	*@param      ud             Das Userdata-Objekt.
	*@param      request        Request, in which the pixel coordinates to check are specified.
	*
	*@return     String with the colour values in JSON notation; null on failure.
	*
	*/
	private String sendPixelColorRequest (Userdata ud, HttpServletRequest request)
	{
		// get relevant parameters
		String topicId = getTopicId (request);
		int topictype = getTopicType (request);
		boolean doublePage = getDoublePage (request);
		String posIdLeft = getLeftId (request);
		String posIdRight = getRightId (request);
		int posx = getNaturalNumberAsInt (request, "posx");
		int posy = getNaturalNumberAsInt (request, "posy");
		int radius = getNaturalNumberAsInt (request, "radius");
		int width = getNaturalNumberAsInt (request, "width");
		int chans = getNaturalNumberAsInt (request, "chans");

		// now check the validity of the parameters
		if (posx < 0 || posy < 0 || radius < 0 || width < 0 || chans < 0)
		{
			return null;
		}

		// look up the topic by the topic ID passed with the request:
		ANtopicObject tobj = ud.searchTopic (topicId, topictype);


		ANclient ANserver = getServerConnection (ud, tobj);
		debug ("sendPixelColorRequest: ANserver=" +ANserver);
		if (ANserver == null)
		{
			debug ("sendPixelColorRequest: no accessable server");
			return null;
		}

		// find out the actual item, and its side, for colour query, from the passed itemID:
		String actualPosId; // id of ANitemObject which can be used with the ANserver
		if (!doublePage)
		{
			debug ("sendPixelColorRequest: SINGLE page...");
			actualPosId = posIdLeft;
		}
		else
		{
			// double pages require a little more work to find out the item to query for:
			debug ("sendPixelColorRequest: DOUBLE page...");
			debug ("sendPixelColorRequest: width=" + width + " posx=" + posx);
			// On double pages the width spans both pages. A click past the middle goes to the
			// right item and is shifted into its coordinates: with width 2000, posx 1300 becomes
			// 300, and posx 1000 stays on the left.
			if (posx > width/2)
			{
				actualPosId = posIdRight;
				posx -= width/2;
			}
			else
			{
				actualPosId = posIdLeft;
			}
			debug ("sendPixelColorRequest: new posx=" + posx);
		}

		// A side without an item returns one zero per channel without asking the server: chans 3
		// gives "[0,0,0]" and chans 0 gives "[]".
		if (actualPosId == null || actualPosId.length() == 0)
		{
			// if no image on this page side, we return the white color:
			String nil = "";
			for (int i=0; i < chans; i++)
			{
				if (i > 0) nil += ",";
				nil += "0";
			}
			return "[" + nil + "]";
		}

		SReqObj result = ANserver.requestGetItemPixelColor (tobj.getName(), topictype, actualPosId, posx, posy, radius);
		if (result == null)
		{
			debug ("sendPixelColorRequest(), Request fehlgeschlagen.");
			return null;
		}

		// print out result in JSON notation
		String array = "[";
		// Element 0 of the server's reply holds the channel values. An optional element 1 holds R,
		// G and B at indices 0 to 2.
		SReqObj arrObj = result.getElement (0);
		int nColors = arrObj.getArrayLen();
		for (int i=0; i<nColors; i++)
		{
			if (i > 0) array += ",";
			int value = arrObj.getIntElement (i);
			array += value;
		}
		array += "]";

		String answer;
		int elements = result.getArrayLen();
		// With one element the answer is the bare array. Otherwise it is an object such as {
		// "color":[10,20,30,40], "R":200, "G":180, "B":170 }.
		if (elements==1)
		{
			answer = array;
		}
		else
		{
			arrObj = result.getElement (1);

			int r = arrObj.getIntElement (0);
			int g = arrObj.getIntElement (1);
			int b = arrObj.getIntElement (2);

			answer =
			  "{ \"color\":" + array
			+ ", \"R\":" + r
			+ ", \"G\":" + g
			+ ", \"B\":" + b
			+ " }"
			;
		}

		debug ("sendPixelColorRequest(), result: " + answer);

		return answer;
	}


	//-----------------------------------------------------------------------------
	/**
	*
	* Reads the GET-request containing coordinates for checking the pixel color,
	* and responds with the result returned by the ArtServer.
	*
	*@param      request       was the initial request to that servlet.
	*@param      response      we want to send the result to.
	*
	*@exception  IOException   on problems with reading in the incoming data.
	*
	*/
	@Override
	protected void doGet (HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		String msg = "";
		debug ("GetPixelColorServlet::doGet()");

		HttpSession httpSession = getHttpSession (request, response, true);
		if (httpSession == null) return; // No valid session, invalid request.

		Userdata ud = getUserdata (httpSession, response, true);
		if (ud == null) return; // we have no valid user session.

		debug ("Connection to ANserver aus Session holen...");
		ANclients myConnection = (ANclients) (httpSession.getAttribute ("myConnection"));

		// Without a live server connection the user is marked logged out and the localized
		// invalidSession text is sent as a normal result.
		if (myConnection == null || !myConnection.isConnected())
		{
			ud.setLoggedIn (false); // on loss of the connection to the server.

			Userdata.setErrorMsg ("_ALL.invalidSession");
			msg = getMsg (ud.lang(), "invalidSession");
			sendResult (response, msg);
			return;
		}

		debug ("...done [Connection to ANserver]");

		// and with that, process the actual request.
		debug ("Uploading pixel coordinates...");

		String pixelColorAnswer = sendPixelColorRequest (ud, request);
		// Null covers invalid parameters, no server and a failed request; all of them send the
		// same generic message.
		if (pixelColorAnswer == null)
		{
            sendResult (response, "Error in sendPixelColorRequest().");
            return;
		}
		else
		{
			sendResult (response, pixelColorAnswer);
		}
	}
}
