package solbevio;

import dradanix.ANclient;
import dradanix.ANtopic;
import dradanix.Userdata;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANtopicObject;

/**
 * Handles GET requests that set a new status on one item of the open topic and replies with the
 * status the server then reports.
 */
public class ChangeStateServlet extends SolbevioUploadServlet 
{
	//-----------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "ChangeStateServlet";

	//-----------------------------------------------------------------------------
	/**     
	*
	* Instantiates and initializes the ChangeStateServlet object.
	*
	*/
	public ChangeStateServlet() 
	{
		super (sectionN);
		debug (sectionN +", done!");
	}
	
	
	//-----------------------------------------------------------------------------
	/**     
	*
	* Stellt einen Request an den ANserver zum Ändern des Status eines Images.
	*
	*@param      ud            Userdata-Objekt.
	*@param      request       was the initial request to that servlet.
	*
	*@return     String containing the result of the Op/ an error message. "null" if something wents wrong.
	*
	*/
	private String changeState (Userdata ud, HttpServletRequest request)
	{
		// relevant request parameters:
		String topicId = getTopicId (request);
		int topicType = getTopicType (request);
		int state = getNaturalNumberAsInt (request,"newState");
		int itemId = getItem (request);

		debug ("changeState, start: topicId=" +topicId
			+" newState=" +state
		);

		ANtopicObject tobj = ud.searchTopic (topicId, topicType);

		ANclient ANserver = getServerConnection (ud, tobj);
		debug ("changeState: ANserver=" +ANserver);
		if (ANserver == null)
		{
			debug ("changeState: no accessable server");
			return null;
		}

		ANtopic topic = ud.getTopic();

		// The request must name the topic currently open in the user data; otherwise the item id
		// would refer to another topic's items.
		if (!tobj.getName().equals (topic.getTopicName ()))
		{
			debug ("changeState: falsches Topic");
			return null;
		}
		
		int statusValue = -1;
		// Double-page topics keep the status on the double item, single-page topics on the item
		// itself. Both branches apply the same four updates.
		if (topic.getDispAsDoublePages())
		{
			ANdoubleObject doubleObj = topic.findDoubleItem (itemId);
			if (doubleObj != null)
			{
				// An unknown item id or a state the object does not allow changes nothing, but the
				// send below still runs and the reply reports the unchanged state.
				if (doubleObj.statusAllowed (state))
				{
					// Re-sending the current state sets no flags, so nothing is marked for commit.
					// The mailing flag follows whether the new status is negative.
					if (state != doubleObj.getStatusValue())
					{
						debug ("changeState, status eintragen");

						doubleObj.setStatusValue (state);
						doubleObj.setCommitNeeded (true);
						doubleObj.setMailingNeeded (doubleObj.hasNegativeStatus());
						doubleObj.setModified(ANitemObject.MODIFIED_STATUS);
					}
				}
			}		
		}
		else
		{
			ANitemObject itemObj = topic.findItem (itemId);
			if (itemObj != null)
			{
				if (itemObj.statusAllowed (state))
				{
					if (state != itemObj.getStatusValue())
					{
						debug ("changeState, status eintragen");

						itemObj.setStatusValue (state);
						itemObj.setCommitNeeded (true);
						itemObj.setMailingNeeded (itemObj.hasNegativeStatus());
						itemObj.setModified(ANitemObject.MODIFIED_STATUS);
					}
				}
			}
		}
		
		/* send the changed status to the server and reset the commit flags afterwards: */
		boolean success = topic.sendStatus ();
		// Commit flags are cleared whether or not the send succeeded.
		topic.getTopicItems().clearCommitStatus ();
		
		if (!success)
		{
			debug ("changeState: Error while sending Request to ANserver");
			
			// This message is non-null, so doGet sends it as the response body instead of the
			// generic error text.
			return "changeState: " + "Error while sending Request to ANserver." ;
		}
		
		Solbevio sp = ud.getSolbevio();
		// The reply carries the state read back from the server rather than the requested one; a
		// mismatch is only logged.
		int imageState = sp.getImageStatus (topic, itemId);
		if (imageState != state)
		{
			debug ("changeState seemed to have not worked, wanted state is " + state + ", got state " + imageState);
		}
		// For a state of 3 the reply starts with { "imageState": 3, followed by the allowed
		// states.
		String result =
		  "{ \"imageState\": " + imageState + ",\n"
		+ "  \"allowedStates\": " + sp.getAllowedStates()
		+ "}"
		;
		
		return result;
	}
	
	
	//-----------------------------------------------------------------------------
	/**     
	*
	* Nimmt den GET-Request zum Ändern des Status eines Images (Applet) entgegen.
	*
	*@param      request       Standard.
	*@param      response      Standard.
	*
	*/

	@Override
	protected void doGet (HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException
	{
		String msg = "";
		debug ("ChangeStateServlet::doGet()");

		HttpSession httpSession = getHttpSession (request, response, true);
		if (httpSession == null) return; // No valid session, invalid request;

		Userdata ud = getUserdata (httpSession, response, true);
		if (ud == null) return; // no valid user session.

		debug ("Processing request...");

		String result = changeState (ud, request);
		// Null covers both a missing server connection and a topic mismatch; the client gets one
		// generic message for both.
		if (result == null)
		{
            sendResult (response, "Error in changeState().");
            return;
		}
		else
		{
			sendResult (response, result);
		}
	}
}
