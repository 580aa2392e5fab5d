/*
 * Handles one submitted job message: it reads the XML either as a multipart file upload or as the
 * raw request body, parses it into a DOM, takes the command ID and the job URL from it, downloads
 * the job data, and saves the data to disk or sends it by email. Each instance holds the state of
 * one request: client IP, command ID, message file name, return code and message, and a cached XML
 * reply. The return code is kept on a first-write-wins basis through setRC. createXmlResponse
 * reads the return code and the command ID, so both should be recorded before the reply is first
 * built. The first reply built is cached, and both the reply writer and the email body reuse that
 * same text.
 */
package dalberix;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javawebparts.request.RequestHelpers;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DalbeRixHelper {
	
	/**
	 * Internal result codes. RC_NOT_SET_YET marks that no outcome has been recorded yet, and
	 * getRCcodeJMF maps every other code onto one of the SPEC_ strings below.
	 */
	public final int RC_NOT_SET_YET = -1;
	public final int FILE_SAVED_SUCCESSFULLY = 0;
	public final int JMF_EMPTY = 1;
	private final int JMF_PARSE_ERROR_ParserConfigurationException = 2;
	private final int JMF_PARSE_ERROR_SAXException = 3;
	private final int JMF_PARSE_ERROR_IOException = 4;
	private final int JMF_VALIDATION_ERROR_NullPointerException = 5;
	private final int JMF_VALIDATION_ERROR_INVALID_CMD_TYPE = 6;
	private final int JMF_VALIDATION_ERROR_JDF_URL_EMPTY = 7;
	private final int JDF_MalformedURLException = 8;
	private final int JDF_IOException = 9;
	public final int JDF_EMPTY = 10;
	public final int ERROR_BY_SAVING_FILE = 11;

	/**
	 * String codes written into the ReturnCode and ErrorID attributes of the XML reply.
	 */
	private final String SPEC_RC_SUCESS = "0";
	private final String SPEC_RC_INTERNAL_ERROR = "2";
	private final String SPEC_XML_PARSE_ERROR = "3";
	private final String SPEC_INVALID_PARAMS = "6";

	private final Log log = LogFactory.getLog(DalbeRixHelper.class);
	
	/**
	 * Filled while a request is processed: cmdId by getJDFDsn, dsnJMF from the uploaded file name
	 * or a generated name, and xmlResponse by the first reply built.
	 */
	private String cmdId = null;
	private String dsnJMF = null;
	private String IpRequest = null;
	private String xmlResponse = null;
	/**
	 * Starts unset so that the first setRC call is the one that sticks.
	 */
	private int rc_code = RC_NOT_SET_YET;
	private String rc_msg = null;

	
	/**
	 * The IP is only used in the email body text.
	 */
	public DalbeRixHelper(String ip) {
		setIpRequest(ip);
	}


	/**
	 * Parses the multipart request using disk-backed items and skips form fields. For each file
	 * part it records the base name as the message file name and takes its stream, so when several
	 * non-empty files arrive, the name and stream of the last one win. Returns null when no usable
	 * file is present or when parsing fails; that error is only logged.
	 */
	public InputStream getSubmittedInputFile(HttpServletRequest request) {

		InputStream is = null;
		ServletFileUpload servletFileUpload = new ServletFileUpload(new DiskFileItemFactory());
		
		try {
			List fileItemsList = servletFileUpload.parseRequest(request);
			Iterator it = fileItemsList.iterator();
			while (it.hasNext()) {
				FileItem fileItem = (FileItem) it.next();
				if (!fileItem.isFormField()) {
					long fileSize = fileItem.getSize();
					// Zero-length parts are passed over, so they neither set the file name nor
					// replace a stream already taken.
					if (fileSize == 0) {
						continue;
					}
					String fileName = fileItem.getName();
					// A client-sent name may carry a directory; only the part after the last
					// forward slash is kept.
					setJMFDsn(removePathFromDsn(fileName)); 
					log.info("Uploaded file '"+fileName+"' is "+ fileSize + " bytes long");
					is = fileItem.getInputStream();
				}
			}
		} catch (FileUploadException e1) {
			log.error(e1);
		} catch (IOException e2) {
			log.error(e2);
		}

		return is;
	}

	
	private void setJMFDsn(String dsn) {
		dsnJMF = dsn;
	}
	
	
	/**
	 * Generates a name only on first use, of the form "JMF-<current millis>.jmf". After that, the
	 * same name is returned until setJMFDsn replaces it.
	 */
	private String getJMFDsn() {
		if (dsnJMF == null) {
			dsnJMF = "JMF-"+ System.currentTimeMillis() +".jmf";
		}
		return dsnJMF;
	}
	

	private void setCmdId(String id) {
		cmdId = id;
	}

	
	private String getCmdId() {
		return cmdId;
	}

	
	private void setIpRequest(String ip) {
		IpRequest = ip;
	}


	private String getIpRequest() {
		return IpRequest;
	}

	
	/**
	 * Builds the reply once and then reuses it, so a return code recorded after the first call
	 * does not show up in the reply.
	 */
	private String getXmlResponse() {
		if (xmlResponse == null) {
			xmlResponse = createXmlResponse();
		}
		return xmlResponse;
	}

	
	/**
	 * Returns null for a null stream or for any parse failure, which is only logged. The String
	 * overload throws in that case instead.
	 */
	public Document parseXml(InputStream is) {

		Document doc = null;

		if (is != null) {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setValidating(false);

			try {
				// do not resolve external entities or DTDs from the uploaded document
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Entity references stay in the tree as reference nodes instead of being replaced
				// by their text.
				documentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				doc = documentBuilder.parse(is);
			} catch (ParserConfigurationException e) {
				log.error(e);
			} catch (SAXException e) {
				log.error(e);
			} catch (IOException e) {
				log.error(e);
			}		
		}

		return doc;
	}


	
	/**
	 * A null input returns null without throwing. Each kind of failure becomes a DalbeRixException
	 * with its own code, which setRC can record and getRCcodeJMF maps to the XML-parse spec code.
	 */
	public Document parseXml(String input) throws DalbeRixException {

		Document doc = null;

		if (input != null) {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setValidating(false);

			try {
				// do not resolve external entities or DTDs from the submitted document
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				// The string's characters go straight to the parser, so no byte encoding step is
				// involved here.
				Reader reader = new CharArrayReader(input.toCharArray());
				doc = documentBuilder.parse(new InputSource(reader));
			} catch (ParserConfigurationException e) {
				log.error(e);
				throw new DalbeRixException(JMF_PARSE_ERROR_ParserConfigurationException, "Error parsing the JMF (a)", e);
			} catch (SAXException e) {
				log.error(e);
				throw new DalbeRixException(JMF_PARSE_ERROR_SAXException, "Error parsing the JMF (b)", e);
			} catch (IOException e) {
				log.error(e);
				throw new DalbeRixException(JMF_PARSE_ERROR_IOException, "Error parsing the JMF (c)", e);
			}		
		}

		return doc;
	}

	
	/**
	 * Uses the first Command element in the document. It stores the ID attribute as the command
	 * ID, requires xsi:type to be CommandSubmitQueueEntry, and then returns the URL attribute of
	 * the first direct child named QueueSubmissionParams. A null document returns null.
	 */
	public String getJDFDsn(Document doc) throws DalbeRixException {

		String dsn = null;

		if (doc != null) {
			try {
				NodeList nl = doc.getElementsByTagName("Command");
				Node cmd = nl.item(0);
				NamedNodeMap cmdAtt = cmd.getAttributes();
				Node n = cmdAtt.getNamedItem("ID");
				// The ID is stored before the type check, so the reply can carry refID even when
				// validation fails afterwards.
				setCmdId(n.getNodeValue());
				// The attribute is looked up by its literal qualified name, prefix included.
				n = cmdAtt.getNamedItem("xsi:type");
				if (n.getNodeValue().equals("CommandSubmitQueueEntry")) {
					nl = cmd.getChildNodes();
					for (int i=0; i<nl.getLength(); i++) {
						n = nl.item(i);
						if ((n.getNodeName() != null) && 
							(n.getNodeName().equals("QueueSubmissionParams"))) {
							NamedNodeMap nnm = n.getAttributes();
							n = nnm.getNamedItem("URL");
							dsn = n.getNodeValue();
							break;
						}
					}
					// Reached both when the URL attribute is empty and when no
					// QueueSubmissionParams child exists, because dsn is then still null.
					if ((dsn == null) || (dsn.equals(""))) {
						throw new DalbeRixException(JMF_VALIDATION_ERROR_JDF_URL_EMPTY, "URL for JDF inside the JMF is empty");
					}
				} else {
					log.error("jmf validation error: 'xsi:type' is not 'CommandSubmitQueueEntry'");
					throw new DalbeRixException(JMF_VALIDATION_ERROR_INVALID_CMD_TYPE, "JMF structure error: 'xsi:type' is not 'CommandSubmitQueueEntry'");
				}
			} catch (NullPointerException e) {
				log.error(e);
				throw new DalbeRixException(JMF_VALIDATION_ERROR_NullPointerException, "unexpected JMF structure", e);
			}
			log.info("JDF file name: '"+dsn+"'");
		}

		return dsn;
	}
	

	/**
	 * Plain concatenation: outputPath must already end with a separator.
	 */
	public String getOutputJMFDsn(String outputPath) {
		return outputPath + getJMFDsn();
	}

	
	/**
	 * Reads the document line by line and ends every line with "\n", so the text returned always
	 * ends in a newline and its line endings are normalised. A null or empty URL returns null
	 * without an error. Content that is only whitespace throws JDF_EMPTY.
	 */
	public String getJDFData(String url) throws DalbeRixException {

		String data = null;

		if ((url != null) && (!url.equals(""))) {

			// These go into the JVM-wide system properties, so they stay set for all later code in
			// the process.
			System.getProperties().put("proxySet", "true");
			System.getProperties().put("proxyHost", "proxy");
			System.getProperties().put("proxyPort", "80");

			try {
				URL u = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) u.openConnection();
				connection.connect();
				// No charset is given, so the platform default encoding decodes the response.
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())); 

				String inputLine;
				StringBuffer sb = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine).append("\n");
				}
				in.close();
				
				if (sb.length() > 0) {
					log.info("JDF file is " + sb.length() + " bytes long");
					data = sb.toString();
				}
			} catch (MalformedURLException e1) {
				log.error(e1);
				throw new DalbeRixException(JDF_MalformedURLException, "JDF URL Malformed", e1);
			} catch (IOException e2) {
				log.error(e2);
				throw new DalbeRixException(JDF_IOException, "JDF cannot be read", e2);
			}

			if ((data == null) || (data.trim().equals(""))) {
				throw new DalbeRixException(JDF_EMPTY, "JDF empty");
			}
		}

		return data;
	}
	
	
	/**
	 * Reads the whole request body. An IOException is logged and then treated like an empty body,
	 * so both cases end in JMF_EMPTY.
	 */
	public String getJMFData(HttpServletRequest request) throws DalbeRixException {

		String jmfData = null;

		try {
			jmfData = RequestHelpers.getBodyContent(request);
		} catch (IOException e) {
			log.error(e);
		}

		if ((jmfData == null) || (jmfData.trim().equals(""))) {
			throw new DalbeRixException(JMF_EMPTY, "JMF message null or empty");
		} else {
			log.debug("--- BodyContent start ---");
			// The full message text is logged at info level, between debug-level markers.
			log.info(jmfData);
			log.debug("--- BodyContent end ---");
		}

		return jmfData;
	}

	
	/**
	 * Returns the stream's content as a string, or null when the stream is empty or reading fails.
	 * The stream must not be null, and it is closed afterwards.
	 */
	public String getJMFData(InputStream is) {

		String data = null;

		try {
			// When marks are supported, reset moves back to the last mark, so content already read
			// can be read again.
			if (is.markSupported()) {
				is.reset();
			}
			StringBuffer sb = new StringBuffer();
			BufferedInputStream bis = new BufferedInputStream(is);
			int b = -1;
			while ((b = bis.read()) != -1) {
				// Each byte becomes the char with the same value 0–255. For example, byte 0xC3
				// becomes char 195, so a multibyte UTF-8 character turns into several chars.
				sb.append((char) (b&0xff));
			}
			bis.close();
			if (sb.length() > 0) {
				data = sb.toString();
			}
		} catch (FileNotFoundException e1) {
			log.error(e1);
		} catch (IOException e2) {
			log.error(e2);
		}

		return data;
	}


	/**
	 * Creates or overwrites the file with the data encoded in the platform default charset.
	 * Returns true only after the write and close succeed; null arguments return false.
	 */
	public boolean saveFile(String dsn, String data) {

		FileOutputStream fos;
		boolean rc = false;
		
		if ((dsn != null) && (data != null)) {
			try {
				fos = new FileOutputStream(dsn);
				fos.write(data.getBytes());
				fos.close();
				// The host prefix only changes the name in the log line, not where the file is
				// written.
				dsn = getComputerName() + dsn;
				log.info("file '"+dsn+"' saved");
				rc = true;
			} catch (FileNotFoundException e1) {
				log.error(e1);
			} catch (IOException e2) {
				log.error(e2);
			}
		}

		return rc;
	}
	
	
	/**
	 * Returns "hostname:" or, when the local host cannot be resolved, an empty string.
	 */
	private String getComputerName() {
		String name = ""; 
		try {
			InetAddress i = InetAddress.getLocalHost();
			name = i.getHostName();
			name += ":";
		}
		catch (UnknownHostException e) {
            log.error(e);
		}
		return name;
	}


	/**
	 * A null input gives null, and a null path gives the input unchanged. Otherwise the result is
	 * the path plus the base name: ("dir/sub/job.jdf", "/out/") gives "/out/job.jdf".
	 */
	public String getOutputJDFDsn(String inputDsn, String outputPath) {

		if (inputDsn == null) {
			return null;
		} else if (outputPath == null) {
			return inputDsn;
		} else {
			return outputPath + removePathFromDsn(inputDsn);
		}
	}
	

	/**
	 * lastIndexOf returns -1 when there is no slash, so substring(0) returns the whole string.
	 * Only forward slashes count as separators, and a null input throws.
	 */
	private String removePathFromDsn(String inputDsn) {
		int i = inputDsn.lastIndexOf("/");
		return inputDsn.substring(i+1);
	}
	
	
	/**
	 * Writes a fixed HTML page that shows the time of the run.
	 */
	public void writeResponseHtml(PrintWriter out) {
		String title = "JMF file upload";
		out.println("<html><head><title>");
		out.println(title);
		out.println("</title></head><body><h2>");
		out.println(title);
		out.println("</h2>");
		String timestamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
		out.println("<p><p>run at "+timestamp);
		out.println("</body></html>");
	}

 
	/**
	 * Writes the cached reply, building it on the first call.
	 */
	public void writeResponseXml(PrintWriter out) {
		out.println(getXmlResponse());
	}


	/**
	 * Builds the message, attaches the body and data, and sends it. Messaging failures are only
	 * logged, so the caller cannot tell whether the mail went out.
	 */
	public void sendEmail(String to, String cc, String dsn, String data, boolean addXmlResponse) {
		Message emailMsg = createEmailMsg(to, cc);
		try {
			emailMsg.setContent(createEmailMultipart(dsn, data, addXmlResponse));
			Transport.send(emailMsg);
			log.info("sent email to='"+to+"', cc='"+cc+"'");
		} catch (MessagingException e) {
			log.error(e);
		}
	}


	/**
	 * The SMTP host goes into the JVM-wide system properties. getDefaultInstance returns the
	 * session created by the first call in the JVM, so these properties only count on that first
	 * call. Address errors are logged and the partly built message is still returned. cc is
	 * optional, and addresses are parsed non-strictly.
	 */
	private Message createEmailMsg(String to, String cc) {
		
		String smtpServer = "mailhost";
		String from = "sender@upload.example";
		String subject = "JMF file upload";

		Properties props = System.getProperties();
        props.put("mail.smtp.host", smtpServer);
        Session session = Session.getDefaultInstance(props, null);
        Message msg = new MimeMessage(session);

        try {
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			if (cc != null) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			}
			msg.setSubject(subject);
			msg.setHeader("X-Mailer", "JMF file upload email");
			msg.setSentDate(new Date());
		} catch (AddressException e1) {
			log.error(e1);
		} catch (MessagingException e2) {
			log.error(e2);
		}

		return msg;
	}

	
	/**
	 * The first part is the text body. A second part carrying the data as an XML attachment is
	 * added only when data is non-null, and dsn must then be non-null because its base name
	 * becomes the attachment file name. Errors are logged, and whatever parts were already added
	 * are returned.
	 */
	private Multipart createEmailMultipart(String dsn, String data, boolean addXmlResponse) {	
		
		MimeBodyPart messageBodyPart;
		Multipart multipart = new MimeMultipart();

		try {
			messageBodyPart = new MimeBodyPart();
			multipart.addBodyPart(messageBodyPart);
			messageBodyPart.setText(getEmailBody(addXmlResponse));

			if (data != null) {
				messageBodyPart = new MimeBodyPart();
				DataSource source = new ByteArrayDataSource(data.getBytes(), "application/xml");
				messageBodyPart.setDataHandler(new DataHandler(source));
				String attachmentDsn = removePathFromDsn(dsn);
				messageBodyPart.setFileName(attachmentDsn);
				multipart.addBodyPart(messageBodyPart);
			}
		} catch (MessagingException e) {
			log.error(e);
		}

		return multipart;
	}
	
	
	/**
	 * The body lists the client IP, optionally the cached XML reply between dashed lines, and the
	 * time of the run.
	 */
	private String getEmailBody(boolean addXmlResponse) {
		
		StringBuffer sb = new StringBuffer();
		sb.append("request comes from ").append(getIpRequest());
		sb.append("\n").append("\n");

		if (addXmlResponse) {
			sb.append("\n");
			sb.append("the user will receive the following response:");
			sb.append("\n");
			sb.append("-----------------");
			sb.append("\n");
			sb.append(getXmlResponse());
			sb.append("-----------------");
			sb.append("\n");
		}
		
		String timestamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
		sb.append("\n").append("run at "+timestamp);

		return sb.toString();
	}

	
	/**
	 * Builds a JMF root holding one Response whose ReturnCode is the mapped spec code. Any
	 * recorded code other than FILE_SAVED_SUCCESSFULLY, including the unset one, adds a
	 * Notification holding the recorded message and an Error element with the same code. Returns
	 * null if no document builder can be created.
	 */
	public String createXmlResponse() {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = dbfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			log.error(e);
			return null;
		}
		
		Date date = new Date();
		String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
		// turn the zone offset "+hhmm" into "+hh:mm"
		timestamp = timestamp.substring(0, timestamp.length()-2) + ":" + timestamp.substring(timestamp.length()-2);
		// The ID is a fixed prefix plus the 14-digit yyyyMMddHHmmss stamp reversed, so digits
		// d1…d14 come out as d14…d1.
		String id = "EXAMPLO" + getDateReversed(date);
		
		Document doc = docBuilder.newDocument();

		Element jmf = doc.createElement("JMF");
		jmf.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		jmf.setAttribute("MaxVersion", "1.3");
		jmf.setAttribute("SenderID", "ExamploJDF");
		jmf.setAttribute("TimeStamp", timestamp);
		jmf.setAttribute("Version", "1.3");
		jmf.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		jmf.setAttribute("xsi:type", "JMFRootMessage");

		Element response = doc.createElement("Response");
		response.setAttribute("ID", id);
		response.setAttribute("Type", "SubmitQueueEntry");
		// Holds whatever getJDFDsn stored, or null if it never reached the Command ID.
		response.setAttribute("refID", getCmdId());
		response.setAttribute("xsi:type", "ResponseSubmitQueueEntry");
		response.setAttribute("ReturnCode", getRCcodeJMF());
		
		if (getRCcode() != FILE_SAVED_SUCCESSFULLY) {
			Element notification = doc.createElement("Notification");
			notification.setAttribute("Class", "Error");
			notification.setAttribute("TimeStamp", timestamp);

			Element comment = doc.createElement("Comment");
			Node errMsg = doc.createTextNode(getRCmessage());
			comment.appendChild(errMsg);

			Element error = doc.createElement("Error");
			error.setAttribute("ErrorID", getRCcodeJMF());

			notification.appendChild(comment);
			notification.appendChild(error);
		
			response.appendChild(notification);
		}
		
		jmf.appendChild(response);

		// Only the root element subtree is serialized into the returned text.
		return serializeDoc(jmf);
	}
	

	private String getDateReversed(Date date) {
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		return reverseString(timestamp);
	}
	

	/**
	 * Copies characters from last to first into a buffer sized to the input.
	 */
	private String reverseString(String in) {
		int len = in.length();		 
		StringBuffer dest = new StringBuffer(len);
		for(int i = (len - 1); i >= 0; i--)
		dest.append(in.charAt(i));
		return dest.toString();
	}

	
	/**
	 * Serializes the element with indenting and UTF-8 settings and a line width of 500. Returns
	 * null for a null element or when writing fails.
	 */
	private String serializeDoc(Element doc) {
		String xmlString = new String();
		StringWriter stringOut = new StringWriter();

		if(doc != null ) {
			OutputFormat opfrmt = new OutputFormat(doc.getOwnerDocument(), "UTF-8", true);
			opfrmt.setIndenting( true );
			opfrmt.setPreserveSpace(false);
			opfrmt.setLineWidth(500);

			XMLSerializer serial = new XMLSerializer(stringOut, opfrmt);
			try {
				serial.asDOMSerializer();
				serial.serialize(doc);
				xmlString = stringOut.toString();
			} catch (IOException ioe) {
				xmlString = null;
			}
		} else {
			xmlString = null;
		}

		return xmlString;
	}


	/**
	 * First write wins: once any code is recorded, later calls are ignored, so the earliest
	 * outcome is the one reported.
	 */
	public void setRC(int rc_code, String rc_msg) {
		if (getRCcode() == RC_NOT_SET_YET) {
			this.rc_code = rc_code;
			this.rc_msg = rc_msg;
		}		
	}
	

	/**
	 * Same first-write-wins rule, taking the code and message from the exception.
	 */
	public void setRC(DalbeRixException e) {
		if (getRCcode() == RC_NOT_SET_YET) {
			rc_code = e.getCode();
			rc_msg = e.getMessage();	
		}
	}


	/**
	 * Several internal codes collapse into one spec code. An empty message or any parse failure
	 * gives SPEC_XML_PARSE_ERROR. Structure errors and job-fetch errors give SPEC_INVALID_PARAMS.
	 * The unset code, a save error and any unknown value give SPEC_RC_INTERNAL_ERROR.
	 */
	private String getRCcodeJMF() {
		int rc = getRCcode();
		log.debug("internal return code: '"+rc+"'");
		switch (rc) {
			case FILE_SAVED_SUCCESSFULLY:
				return SPEC_RC_SUCESS;
			case RC_NOT_SET_YET:
				return SPEC_RC_INTERNAL_ERROR;
			case JMF_EMPTY:
				return SPEC_XML_PARSE_ERROR;
			case JMF_PARSE_ERROR_ParserConfigurationException:
				return SPEC_XML_PARSE_ERROR;
			case JMF_PARSE_ERROR_SAXException:
				return SPEC_XML_PARSE_ERROR;
			case JMF_PARSE_ERROR_IOException:
				return SPEC_XML_PARSE_ERROR;
			case JMF_VALIDATION_ERROR_NullPointerException:
				return SPEC_INVALID_PARAMS;
			case JMF_VALIDATION_ERROR_INVALID_CMD_TYPE:
				return SPEC_INVALID_PARAMS;
			case JMF_VALIDATION_ERROR_JDF_URL_EMPTY:
				return SPEC_INVALID_PARAMS;
			case JDF_MalformedURLException:
				return SPEC_INVALID_PARAMS;
			case JDF_IOException:
				return SPEC_INVALID_PARAMS;
			case JDF_EMPTY:
				return SPEC_INVALID_PARAMS;
			case ERROR_BY_SAVING_FILE:
				return SPEC_RC_INTERNAL_ERROR;
		}
		return SPEC_RC_INTERNAL_ERROR;
	}

	
	public int getRCcode() {
		return rc_code;
	}

	
	private String getRCmessage() {
		return rc_msg;
	}
	
}
