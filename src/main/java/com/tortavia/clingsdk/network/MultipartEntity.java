/*
 * Builds a multipart/form-data body in an in-memory buffer and exposes it to Apache HttpClient as
 * an HttpEntity. Callers append parts in order with addTextPart, addFilePart and appendBytes, then
 * call finish to write the closing boundary. Every read through getContent, getContentLength or
 * writeTo copies the buffer as it stands at that moment. The boundary is fixed at construction,
 * either the given one or 30 random characters, and getContentType reports that same boundary.
 */
package com.tortavia.clingsdk.network;

import android.text.TextUtils;

import com.tortavia.clingsdk.util.TagLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Multipart form-data entity built in memory.
 */
public class MultipartEntity implements HttpEntity {
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private String TAG = MultipartEntity.class.getSimpleName();
	
	private final String lineBreak = "\r\n";
	private final String space = " ";
	private final String contentTypePrefix = "Content-Type: ";
	private final String contentDispositionPrefix = "Content-Disposition: ";
	private final String plainTextType = "text/plain; charset=UTF-8";
	private final String binaryType = "application/octet-stream";
	private final byte[] binaryHeaderBytes = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
	private final byte[] eightBitHeaderBytes = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();

	private String boundary = null;

	ByteArrayOutputStream buffer;

	public MultipartEntity() {
		buffer = new ByteArrayOutputStream();

		boundary = generateBoundary();
	}

	public MultipartEntity(String boundary) {
		buffer = new ByteArrayOutputStream();

		this.setBoundary(boundary);
	}

	/**
	 * Writes the boundary, then the Content-Disposition line, then either an image Content-Type
	 * line without a line break or a bare line break. A text part therefore reads: disposition,
	 * blank line, value, CRLF. For an image part, the break below and the extra one in addFilePart
	 * end the header, so bytes added by appendBytes follow a blank line.
	 */
	private void writePart(String name, byte[] content, String contentType, byte[] contentEncoding, String imgFileName, String imgFType) {
		try {
			this.writeBoundary();
			buffer.write(buildPartHeader(name, imgFileName));
			
			if ((imgFType != null) && (imgFType.length() > 0)) {
				buffer.write(("Content-Type: image/" + imgFType).getBytes("UTF-8") );
			}
			else {
				buffer.write(lineBreak.getBytes("UTF-8"));
			}

			if (content != null) {
				buffer.write(content);
			}

			buffer.write(lineBreak.getBytes("UTF-8"));
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Draws 30 characters uniformly from BOUNDARY_CHARS with a fresh Random.
	 */
	private final String generateBoundary() {
		StringBuffer buffer = new StringBuffer();
		Random rand = new Random();
		int count = 30;
		for (int i = 0; i < count; i++) {
			buffer.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}

		return buffer.toString();
	}

	/**
	 * name and filename are inserted between quotes as given. UTF-8 support is required on every
	 * Java platform, so the catch is not expected to run.
	 */
	private byte[] buildPartHeader(String theName, String fileName) {
		StringBuilder sb = new StringBuilder();

		sb.append(contentDispositionPrefix + "form-data; name=\"" + theName + "\"");

		if (!TextUtils.isEmpty(fileName)) {
			sb.append("; filename=\"" + fileName + "\"");
		}
		sb.append(lineBreak);

		byte[] b = null;
		try {
			b = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return b;
	}

	private void writeBoundary()  throws IOException {
		buffer.write(("--" + boundary + lineBreak).getBytes("UTF-8") );
	}

	/**
	 * Writes --boundary--, which must come after all parts.
	 */
	public void finish()  {
		String endBoundary = "--" + boundary + "--" + lineBreak;

		try {
			buffer.write(endBoundary.getBytes("UTF-8") );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setBoundary(String boundary) {
		TagLogger.enableTag(TAG);
		
		this.boundary = boundary;
	}

	/**
	 * Passes "" as the file name, so no filename attribute is written. A null text throws
	 * NullPointerException before anything is written.
	 */
	public void addTextPart(String key, String text) {
		try {
			writePart(key, text.getBytes("UTF-8"), plainTextType, eightBitHeaderBytes, "", null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The extra line break written here is the one that ends an image part's header.
	 */
	public void addFilePart(String fieldName, byte[] content, String fileName, String imgFType) {
		this.writePart(fieldName, content, binaryType, binaryHeaderBytes, fileName, imgFType);
		try {
			buffer.write(lineBreak.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null array writes nothing, not even the line break.
	 */
	public void appendBytes(byte[] bytes) {
		if (bytes != null) {
			try {
				buffer.write(bytes);
				
				buffer.write(lineBreak.getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void consumeContent() {
		// With isStreaming always false this never throws, and the buffer stays readable.
		if (isStreaming()) {
			throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#getContent()
	 */
	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#getContentEncoding()
	 */
	@Override
	public Header getContentEncoding() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#getContentLength()
	 */
	@Override
	public long getContentLength() {
		// Each call copies the whole buffer, and the length covers only what has been written so
		// far, so read it after finish.
		return buffer.toByteArray().length;
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#getContentType()
	 */
	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#isChunked()
	 */
	@Override
	public boolean isChunked() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#isRepeatable()
	 */
	@Override
	public boolean isRepeatable() {
		// Reported as not repeatable, so HttpClient will not resend this body on a retry.
		return false;
	}

	/**
	 * Tells whether this entity is streaming.
	 * 
	 * @return <code>false</code>
	 */
	public boolean isStreaming() {
		return false;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see org.apache.http.HttpEntity#writeTo(java.io.OutputStream)
	 */
	@Override
	public void writeTo(OutputStream outStream) {
		// Any Throwable, including an IOException, is rethrown unchanged even though writeTo
		// declares no checked exception.
		try {
			outStream.write(buffer.toByteArray());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The erased generic cast lets a checked exception escape undeclared. The RuntimeException
	 * return type exists only so callers can write throw rethrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t; 
	}
}
