/*
 * Handles a multipart POST that uploads ICC profile files and hands each one to the remote server.
 * doPost validates the HTTP session, the user data and the server connection, then builds a parser
 * that writes uploaded files to the temp directory. uploadFile walks every file field, renames the
 * stored file and sets it on the user's Solbevio object before distributing it over the
 * connection. Per-file problems are joined with newlines, and a response is written here only when
 * that error text is non-empty. A parser failure is instead answered with an HTML error page from
 * activateParser.
 */
package solbevio;

import dradanix.ANclient;
import dradanix.ANtopic;
import dradanix.SessionData;
import dradanix.Userdata;

import base.ANbase;
import base.DirAcces;
import base.HtmlErrMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANuploadedFileList;

import login.UserDatabase;

import third_party.multipartrequest.MultipartRequest;
import third_party.multipartrequest.ServletMultipartRequest;

/** The UploadICCServlet class is responsible for uploading ICC profiles from the
 * client browser to the server.
 */
public class UploadICCServlet extends SolbevioUploadServlet
{
	public UploadICCServlet()
	{
		// The name is passed to the upload superclass, and the same class name appears in the
		// debug output.
		super("UploadICCServlet");

		debug("UploadICCServlet, registerActions");
		debug("UploadICCServlet, done!");
	}

	/**
	 * Uploads file to the server by using the MultipartRequest parser
	 *
	 * @return the collected error messages, empty if none
	 */
	private String uploadFile(Userdata ud, ANclient srvConn, MultipartRequest parser)
	{
		String strname     = "";
		String tmpfilename = "";
		String rawfilename = "";
		String msg         = "";
		String errorStr    = "";

		new ANuploadedFileList();

		// Each file field is handled on its own. A failure only adds a line to errorStr and moves
		// on to the next field.
		for (Enumeration files = parser.getFileParameterNames(); files.hasMoreElements();)
		{
			strname = (String) files.nextElement();
			debug("uploadFiles, INPUT type=file name=" + strname);

			rawfilename = parser.getRawFilename(strname);	// with path
			debug("uploadFiles, rawfilename=" + rawfilename);
			// A null raw filename means the field had no file chosen.
			if (rawfilename == null)
			{
				msg = getMsg(ud.lang(), "noFilenameSelected");
				debug("uploadFiles, " + msg);
				if (!errorStr.equals(""))
				{
					errorStr += "\n";
				}
				errorStr += msg;
				tmpfilename = "";
				continue;
			}


			debug("uploadFiles, fd erzeugen");
			File fd = (File) parser.getFileParameter(strname, 4);
			// A null file is reported with the unsupportedFilesize message, prefixed by the raw
			// filename.
			if (fd == null)
			{
				msg = getMsg(ud.lang(), "unsupportedFilesize");
				debug("uploadFiles, " + msg);
				if (!errorStr.equals(""))
				{
					errorStr += "\n";
				}
				// Entries are newline-separated, with no leading newline. For example, two
				// failures give "a.icc: msg1\nb.icc: msg2".
				errorStr += rawfilename + ": " + msg;
				tmpfilename = "";
				continue;
			}
			tmpfilename = fd.getAbsolutePath();

			String basefilename = parser.getBaseFilename(strname);	// w/o path
			debug("    baseFilename= " + basefilename);
			debug("    rawFilename = " + rawfilename);
			debug("    tmpFilename = " + tmpfilename);
			debug("    fileSize    = " + parser.getFileSize(strname));
			debug("    encoding    = " + parser.getEncoding());
			debug("    contentType = " + parser.getContentType(strname));

			// The renamed path, not the temporary one, is what gets permissions 664 and is stored
			// as the profile path name.
			String realname = renameFile(tmpfilename, basefilename);
			DirAcces.chMod(realname, "664");

			Solbevio solbevio = ud.getSolbevio();

				// Send the profile to the server

			solbevio.newIccTimestamp();
			solbevio.setIccProfileName(basefilename);
			solbevio.setIccProfilePathname(realname);
			solbevio.distributeProfileToServer(srvConn);
		}

		return errorStr;
	}

	/**
	 * Activates the MultipartRequest parser
	 *
	 * @return the parser, or null if it could not be created
	 */
	private MultipartRequest activateParser(Userdata ud, HttpServletRequest request, HttpServletResponse response, int maxUploadSize, String destDir)
	{
		MultipartRequest parser = null;
		String msg = "";

		boolean ok =true;
		try
		{
            debug("   destDir= " + destDir);
			// Building the parser consumes the multipart body and stores file parts under destDir,
			// limited by maxUploadSize.
			parser = new ServletMultipartRequest(request, destDir, maxUploadSize, 101, null);
		}
		catch (IllegalArgumentException e)
		{
			msg = "ServletMultipartRequest IllegalArgumentException";
			error("..." + msg);
			e.printStackTrace();
			ok =false;
		}
		catch (UnsupportedEncodingException e)
		{
			msg = "ServletMultipartRequest UnsupportedEncodingException";
			error("..." + msg);
			e.printStackTrace();
			ok =false;
		}
		catch (IOException e)
		{
			msg = "ServletMultipartRequest IOException: Directory is invalid or cannot be written to";
			error("..." + msg);
			e.printStackTrace();
			ok =false;
		}
		catch (Exception e)
		{
			// Only this generic case uses a localized message. The three specific cases above pass
			// fixed English text to the error page.
			error("...uploading of files (by calling the MultipartRequest-Parser) failed!");
			msg = getMsg(ud.lang(), "uploadingFilesFailed");
			e.printStackTrace();
			ok =false;
		}

		if (!ok)
		{
				/* Drain the rest of the request body, then let HtmlErrMsg
				 * write the HTML-Text with the error message for the client.
				 */
			try
			{
				InputStream in = request.getInputStream();
				// Reading until -1 consumes whatever part of the upload the failed parser left
				// unread. Only then is the error page written.
				while (in.read() != -1)
				{
					;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			new HtmlErrMsg(request, ud.lang(), msg, "upload.jsp", response);
			return null;
		}
		else
		{
			return parser;
		}
	}

	/**
	 * Handles the upload POST request
	 *
	 * @param request	HTTP Request
	 * @param response	HTTP Response
	 * @exception ServletException
	 * @exception IOException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String msg="";
		MultipartRequest parser = null;


		debug("UploadICCServlet::doPost()");

		HttpSession httpSession = getHttpSession(request, response, true);
		if (httpSession == null)
		{
			return;
		}

		Userdata ud = getUserdata(httpSession, response, true);
		if (ud == null)
		{
			return;
		}

			// ------------ File-Upload with MultipartRequest Parser -----------------

			// set maxUploadFilesize (user setting given in MBytes)
		int maxUploadSize;
		if (ud.getMaxUploadSize() > 0)
		{
			// The megabyte setting is multiplied in long arithmetic and then capped to fit an int.
			// For example, 5 gives 5242880 bytes, while 4096 gives 4294967296, which is capped to
			// 2147483647.
			maxUploadSize = (int) Math.min(ud.getMaxUploadSize() * 1024L * 1024, Integer.MAX_VALUE);
		}
		else
		{
			// A setting of zero or less falls back to MAX_READ_BYTES.
			maxUploadSize = MAX_READ_BYTES;
		}


			// if not connected to ART-Server: return
		ANtopic topic = ud.getTopic();
		ANclient srvConn = topic.getServerConnection();
		// This check runs before the body is parsed. Without a live connection the user is marked
		// logged out, a session error is recorded and the browser is redirected.
		if (srvConn == null || (!srvConn.isConnected()))
		{
			ud.setLoggedIn(false);
			Userdata.setErrorMsg("_ALL.invalidSession");
			msg = getMsg(ud.lang(), "invalidSession");
			debug("...isConnected=FALSE " + msg);
			redirect("", "../dradanix", response);
			return;
		}

		String contextPath = httpSession.getServletContext().getRealPath("");
		Locale locale = (Locale) httpSession.getAttribute("myLocale");

		String destDir = ANbase.getTempDir();


		debug("doPost, activating MultipartRequest-Parser...");
		parser = this.activateParser(ud, request, response, maxUploadSize, destDir);
		if (parser == null)
		{
			return;
		}
		else
		{
			debug("doPost, MultipartRequest-Parser activated!");
		}

			// remember the last chosen ICC profile
		String lastProfile = parser.getURLParameter("lastProfile");
		// The last chosen profile is stored only when the URL parameter is non-empty and both
		// session data and the user database exist.
		if (lastProfile != null && lastProfile.length() > 0)
		{
			SessionData sd = ud.sd();
			if (sd != null)
			{
				UserDatabase udb = sd.udb();
				if (udb != null)
				{
					udb.setLastICCProfile(lastProfile);
				}
			}
		}

			// upload the ICC profile
		debug("Uploading ICC profile...");
		String errorStr = uploadFile(ud, srvConn, parser);
		debug("upload of ICC profile completed");

		// On success nothing is written to the response here. Only collected per-file errors are
		// sent back.
		if ( (errorStr != null) && (errorStr.length() > 0))
		{
			debug("error with ICC profile: " + errorStr);
			sendResult(response, errorStr);
		}
	}

}
