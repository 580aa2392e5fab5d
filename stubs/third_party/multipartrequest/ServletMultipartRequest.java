/*
 * Stand-in for the ServletMultipartRequest class of Jason Pell's multipart form parser
 * (not served by any registry); the parsing is done by
 * commons-fileupload (ServletFileUpload.getItemIterator).
 */
package third_party.multipartrequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

public class ServletMultipartRequest extends MultipartRequest {

	/**
	 * Parses the multipart/form-data body of the request. Form fields become URL parameters,
	 * each chosen file is saved in saveDir under a temporary name.
	 * If the request is larger than maxReadBytes (or the saved files grow beyond it), the
	 * files are dropped and only the fields are kept (mode 101, the only mode the callers use).
	 *
	 * @param encoding encoding of field values and file names; null = the request's, else UTF-8
	 * @throws IllegalArgumentException if the request is not multipart/form-data
	 * @throws IOException if saveDir is no writable directory or the body cannot be read
	 */
	public ServletMultipartRequest(HttpServletRequest request, String saveDir, int maxReadBytes, int mode, String encoding) throws IOException {
		if (!ServletFileUpload.isMultipartContent(request)) {
			throw new IllegalArgumentException("not a multipart/form-data request: " + request.getContentType());
		}
		File dir = (saveDir == null) ? null : new File(saveDir);
		if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
			throw new IOException("save directory " + saveDir + " is invalid or cannot be written to");
		}
		if (encoding == null) {
			encoding = request.getCharacterEncoding();
		}
		if (encoding == null) {
			encoding = "UTF-8";
		}
		this.encoding = encoding;

		boolean ignoreFiles = (maxReadBytes > 0) && (request.getContentLengthLong() > maxReadBytes);
		long total = 0;

		ServletFileUpload upload = new ServletFileUpload();
		upload.setHeaderEncoding(encoding);
		try {
			FileItemIterator iter = upload.getItemIterator(request);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				InputStream in = item.openStream();
				if (item.isFormField()) {
					addParameter(item.getFieldName(), Streams.asString(in, encoding));
					continue;
				}
				FileEntry entry = new FileEntry();
				entry.rawName = item.getName();
				entry.contentType = item.getContentType();
				if (entry.rawName != null && !entry.rawName.equals("") && !ignoreFiles) {
					File tmp = File.createTempFile("upload", ".tmp", dir);
					OutputStream out = new FileOutputStream(tmp);
					try {
						entry.size = Streams.copy(in, out, false);
					} finally {
						out.close();
					}
					total += entry.size;
					if (maxReadBytes > 0 && total > maxReadBytes) {
						ignoreFiles = true;
					}
					if (entry.size == 0 || ignoreFiles) {
						tmp.delete();
						entry.size = 0;
					} else {
						entry.file = tmp;
					}
				}
				// closing skips what is left of a file that is not saved
				in.close();
				addFile(item.getFieldName(), entry);
			}
		} catch (FileUploadException e) {
			throw new IOException("multipart request cannot be parsed: " + e.getMessage(), e);
		}
	}
}
