package solbevio;

import dradanix.ANclients;
import dradanix.ANtopic;
import dradanix.Userdata;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANtopicObject;

/**
 * Handles GET requests that move to the previous or next image of the open topic and replies with
 * the new item's ids, neighbours and image data.
 */
public class GetAnotherImageServlet extends SolbevioUploadServlet 
{
	//-----------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "GetAnotherImageServlet";
	

	//-----------------------------------------------------------------------------
	/**     
	*
	* Instantiates and initializes the GetAnotherImageServlet object.
	*
	*/
	public GetAnotherImageServlet() 
	{
		super (sectionN);
		debug (sectionN +", done!");
	}


	//-----------------------------------------------------------------------------
	/** Ermittelt das vorherige oder nächste Bild eines Topics samt seiner Bilddaten.
	*
	*@param      ud            Das Userdata-Objekt.
	*@param      request       The initial request to this servlet.
	*
	*@return     JSON-artiger String mit dem Ergebnis.
	*
	*/
	private String getAnotherImage (Userdata ud, HttpServletRequest request)
	{
		// get relevant request parameters:
		String topicId = getTopicId (request);
		int topicType = getTopicType (request);
		int itemId = getItem (request);
		// The target is looked up by "expected", not by the item id; the item id only appears in a
		// log message.
		int expected = getNaturalNumberAsInt (request, "expected");
		String direction = request.getParameter ("image");

		if (topicId == null || direction == null)
		{
			return debug ("getAnotherImage(), Request incomplete, parameter missing");
		}

		boolean previous;
		// Direction is used only when the expected item exists but is not a valid page. Any value
		// other than "previous" or "next" rejects the request.
		if (direction.equals ("previous"))
		{
			previous = true;
		}
		else if (direction.equals ("next"))
		{
			previous = false;
		}
		else
		{
			return debug ("getAnotherImage(), parameter image with unknown value '" + direction + "'");
		}

		ANtopicObject tobj = ud.searchTopic (topicId, topicType);
		ANtopic topic = ud.getTopic();

		if (tobj == null || !tobj.getName().equals (topic.getTopicname()))
		{
			return debug ("getAnotherImage(): wrong Topic");
		}
		
		int statusValue = -1;
		int versions = -1;
		// Versions are read only for single items, so a double-page reply always carries versions
		// -1.
		int itemIdNew = -1;
		int prevItemId = -1;
		int nextItemId = -1;
		String idNewLeft = "";
		String idNewRight = "";
		if (!topic.getDispAsDoublePages())
		{
			// An expected item that is a valid page is returned as it is. One that is not valid is
			// replaced by its neighbour in the requested direction, and a missing one fails the
			// request.
			ANitemObject oldObj = topic.findItem (expected);
			ANitemObject newObj = oldObj;
			if (oldObj != null && !oldObj.isValidPage())
			{
				// in order not to return null here and worry about that, and as we happen to already have retrieved it,
				// that item can just as well be looked for a neighbour:
				newObj = Solbevio.getNeighbourItem (previous, topic, oldObj.getCount());
			}

			if (newObj != null)
			{
				itemIdNew = newObj.getCount();
				statusValue = newObj.getStatusValue();
				versions = newObj.getCurrentVersion();

				// ids of the neighbouring items:
				ANitemObject prevObj = Solbevio.getNeighbourItem (true, topic, itemIdNew);
				if (prevObj != null)
				{
					prevItemId = prevObj.getCount();
				}
				ANitemObject nextObj = Solbevio.getNeighbourItem (false, topic, itemIdNew);
				if (nextObj != null)
				{
					nextItemId = nextObj.getCount();
				}

				idNewLeft = newObj.getId();
			}

			else
			{
				return debug ("getAnotherImage(), no " + direction + " image found! (expectedItemId=" + expected + ")");
			}
		}
		else
		{
			ANdoubleObject oldObj = topic.findDoubleItem (expected);
			ANdoubleObject newObj = oldObj;
			if (oldObj != null && !oldObj.areValidPages())
			{
				newObj = Solbevio.getNeighbourDoubleItem (previous, topic, oldObj.getCount());
			}

			if (newObj != null)
			{
				itemIdNew = newObj.getCount();
				statusValue = newObj.getStatusValue();

				// ids of the neighbouring double items:
				ANdoubleObject prevObj = Solbevio.getNeighbourDoubleItem (true, topic, itemIdNew);
				if (prevObj != null)
				{
					prevItemId = prevObj.getCount();
				}
				ANdoubleObject nextObj = Solbevio.getNeighbourDoubleItem (false, topic, itemIdNew);
				if (nextObj != null)
				{
					nextItemId = nextObj.getCount();
				}

				// Either side of a double item may be absent, and an absent side leaves its id as
				// the empty string.
				ANitemObject itemObj = newObj.leftItem();
				if (itemObj != null)
				{
					idNewLeft = itemObj.getId();
				}

				itemObj = newObj.rightItem();
				if (itemObj != null)
				{
					idNewRight = itemObj.getId();
				}
			}
			else
			{
				return debug ("getAnotherImage(): no " + direction + " double object found! (itemId=" + itemId + ")");
			}
		}

		Solbevio sp = ud.getSolbevio();
		// The image is requested by the left id, or by the right id when the left side is empty.
		// The same mask value is written into the reply as 'mask' and 'colorMask'.
		String imagename = sp.getDisplayImage (topicId, topicType, itemIdNew, (idNewLeft.length() != 0 ? idNewLeft : idNewRight), "65535");
		
		// our goal: we want to be able to find the item objects after the image already shows on the screen:
		String encodedIdNewLeft = null;
		// Both ids start as empty strings, so an absent side is sent as ''. The ids are
		// URL-encoded so the client can name the items again later.
		String encodedIdNewRight = null;
		try
		{
			if (idNewLeft != null)
			{
				encodedIdNewLeft = URLEncoder.encode (idNewLeft, "UTF-8");
			}
			if (idNewRight != null)
			{
				encodedIdNewRight = URLEncoder.encode (idNewRight, "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported
		}
		
		String resx = sp.getImageWidthPixel();
		String resy = sp.getImageHeightPixel();
		String resworldx = sp.getImageWidthMM();
		String resworldy = sp.getImageHeightMM();
		String lpcmx = sp.getImageLinesPerCMX();
		String lpcmy = sp.getImageLinesPerCMY();

		// special treatments based on current user:
		String annos;
		// annos is inserted unquoted into the reply, so both branches must yield array text.
		if (ud.sd().userInfos().getReadAnno())
		{
			// read message data only if this kind of user needs to see it.
			annos = sp.getAnnotations ();
		}
		else
		{
			annos = "[]"; // don't read message data, and sent empty array instead.
		}
		
		// Keys and strings are single-quoted, so the client must parse this leniently rather than
		// as strict JSON. imgSrcName is HTML-encoded, while imgDesc carries the raw name.
		String result =
		  "{ 'itemId' : '" + itemIdNew + "',\n"
		+ "'dbl' : " + topic.getDispAsDoublePages() + ",\n"
		+ "'leftId' : '" + encodedIdNewLeft + "',\n"
		+ "'rightId' : '" + encodedIdNewRight + "',\n"
		+ "'prevItemId' : '" + prevItemId + "',\n"
		+ "'nextItemId' : '" + nextItemId + "',\n"
		+ "'annotations' : " + annos + ",\n"
		+ "'imgSrcName' : '" + ud.encodeSpecCharsForHTML (imagename) + "',\n"
		+ "'imgDesc' : '" + imagename + "',\n"
		+ "'imgOrigSize' : { 'w': " + resx + ", 'h': " + resy + " },\n"
		+ "'imgOrigSizeMM' : { 'w': " + resworldx + ", 'h': " + resworldy + " },\n"
		+ "'imgResolution' : { 'w': " + lpcmx + ", 'h': " + lpcmy + " },\n"
		+ "'imageChannels' : " + sp.getImageNumberOfColors () + ",\n"
		+ "'imageColors' : " + sp.getImageColors () + ",\n"
		+ "'mask' : '65535',\n"
		+ "'imageCMYKApprox' : " + sp.getImageCMYKApprox () + ",\n"
		+ "'colorMask' : 65535,\n"
		+ "'imageStatus' : " + statusValue + ",\n"
		+ "'versions' : " + versions + ",\n"
		+ "'relBoxes' : " + sp.getImageTrimBox() + ",\n"
		+ "'allowedStates' : " + sp.getAllowedStates() + ",\n"
		+ "'imagePrintProfileName' : '" + sp.getImagePrintProfileName () + "',\n"
		+ "'imageDisplayProfileName' : '" + sp.getImageDisplayProfileName() + "',\n"
		+ "'imageRenderingIntent' : '" + sp.getImageRenderingIntent() + "',\n"
		+ "'imageTimestamp' : '" + sp.getImageTimestamp() + "'\n"
		+ "}"
		;

		return result;
	}


	//-----------------------------------------------------------------------------
	/**     
	*
	* Reads the GET-request for switching to another image and sends back the result.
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
		debug ("GetAnotherImageServlet::doGet()");

		HttpSession httpSession = getHttpSession (request, response, true);
		if (httpSession == null) return; // No valid session, invalid request;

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

		debug ("Processing request...");

		String result = getAnotherImage (ud, request);
		if (result == null)
		{
            sendResult (response, "Error in getAnotherImage().");
            return;
	    }
		else
		{
			sendResult (response, result);
		}
	}
}
