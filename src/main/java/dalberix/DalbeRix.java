package dalberix;

import java.io.IOException;
import java.io.PrintWriter;

import javawebparts.request.RequestHelpers;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Servlet which receives a JMF message, stores the referred JDF job ticket
 * (or the JMF message itself if it could not be processed) into a file,
 * sends a status mail and answers with a JMF response.
 * 
 * Outputs:
 * <ul>
 *   <li> <code>xyz.jdf</code>: JDF ticket to be stored </li>
 *   <li> <code>xyz.jmf</code>: JMF message, stored when processing fails </li>
 * </ul>
 */

public final class DalbeRix extends HttpServlet {
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		 // DalbeRix inputs; path for files (trailing separator is mandatory!)
		String outputPath = "/customer/jmf_uploads/";
		String email_to = "status@mail.example";
		String email_cc = "copy@mail.example";
		boolean xmlResponseInEmail = true;

        Log log = LogFactory.getLog(DalbeRix.class);
        log.info("*** doPost start");

        String requestIP = request.getRemoteAddr();
        log.info("request comes from "+requestIP);

        RequestHelpers.logAllRequestInfo(request);

		DalbeRixHelper helper = new DalbeRixHelper( requestIP );
		
		// Null until getJMFData returns, so it is still null if that call is the one that throws.
		String jmfString = null;
		String outputDsn = null;
		String fileData = null;
		try {	
			//parse JMF message
			jmfString = helper.getJMFData( request);
			Document jmfDoc = helper.parseXml( jmfString );
            outputDsn = helper.getJDFDsn( jmfDoc );			   
			fileData = helper.getJDFData( outputDsn );
			// Keep this call after getJDFData: getJDFData still needs the input name held in
			// outputDsn, and this line replaces it with the target name under outputPath.
			outputDsn = helper.getOutputJDFDsn( outputDsn, outputPath ); //  do not change order of calls!!!!

        } catch (DalbeRixException e) {
            helper.setRC( e );
            // On any failure the stored file becomes the JMF message under a JMF name, not the JDF
            // ticket.
            outputDsn = helper.getOutputJMFDsn( outputPath );
            // still store the JMF, only a placeholder text if the JMF message is null or empty
            if (e.getCode() == helper.JMF_EMPTY) {
                fileData = "JMF message null or empty";
            } else {
                fileData = jmfString;
            }
        }
       
        // save the file even if processing the JMF message failed

        boolean fileSaved = helper.saveFile(outputDsn, fileData);
        // The save result is recorded before the mail and the response, so both report whether the
        // file was written.
        if (fileSaved) {
            helper.setRC(helper.FILE_SAVED_SUCCESSFULLY, "file '" + outputDsn + "' saved successfully");
        } else {
            helper.setRC(helper.ERROR_BY_SAVING_FILE, "file '" + outputDsn + "' couldn't be saved");
        }
        helper.sendEmail( email_to, email_cc, outputDsn, fileData, xmlResponseInEmail );

//        set the content type to tell what content to be sent back to JMF device
        response.setContentType("application/vnd.cip4-jmf+xml");

//        and finally, write the xml directly to outputstream
        PrintWriter out = response.getWriter();
        // The answer is only written after the mail has been sent, so a slow mail delays the
        // response to the device.
        helper.writeResponseXml( out );

        log.info( "*** doPost end" );

        out.close();
    }
}
