/*
 * Gives beans a shared update timestamp and static helpers for storing and rebuilding their
 * values. Dates and times become UTC epoch millis and enums become their names. XML responses are
 * parsed through XmlBean, and failures become XmlException. DocumentRoot trees are stored either
 * as XML text or as deflated bytes, and toXmlElement reverses this only when it gets the same flag
 * toStored used.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.sax.RootElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import com.pelviza.mobile.android.bean.xml.TreeContentHandler;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler.DocumentRoot;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlException;
import com.pelviza.mobile.android.logging.AppLog;

/**
 * Base supertype for bean classes.
 *
 */
public abstract class BaseBean implements Timestamped {
	/**
	 * Time when the object was created/updated; Long.MAX_VALUE until set.
	 */
	private long timeUpdated = Long.MAX_VALUE;

	@Override
	public final void touch() {
		timeUpdated = System.currentTimeMillis();
	}

	@Override
	public final long getTimeUpdated() {
		return timeUpdated;
	}

	@Override
	public final void setTimeUpdated(Object timeUpdated) {
		// A null leaves the stored time as it is; any non-null value must be a Long or the cast
		// throws ClassCastException.
		if (timeUpdated != null)
			this.timeUpdated = (Long)timeUpdated;
	}
	
	protected static <E extends Enum<E>> E toEnum(Class<E> enumClass, Object value) {
		// Rebuilds an enum from its stored name, the inverse of fromEnum; a name that matches no
		// constant makes Enum.valueOf throw IllegalArgumentException.
		return value != null ? Enum.valueOf(enumClass, value.toString()) : null;
	}
	
	public static Object fromLocalDate(LocalDate date) {
		if (date==null) return null;
		// Stored as millis of midnight UTC, so toLocalDate gives back the same date whatever the
		// device zone; 2000-01-01 becomes 946684800000.
		return date.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
	}
	
	public static LocalDate toLocalDate(Object value) {
		if (value == null) return null;
		return new LocalDate((Long) value, DateTimeZone.UTC);
	}
	
	static Object fromLocalTime(LocalTime time) {
		if (time==null) return null;
		// Only the time of day survives the round trip: it is stored on today's UTC date, so 09:30
		// becomes that day's midnight millis plus 34200000, and toLocalTime reads back 09:30.
		return time.toDateTimeToday(DateTimeZone.UTC).getMillis();
	}
	
	public static Object fromLocalDateTime(LocalDateTime time) {
		if (time==null) return null;
		// The fields are read as UTC, so 2000-01-01T01:00 gives 946688400000 and toLocalDateTime
		// returns the same fields on any device.
		return time.toDateTime(DateTimeZone.UTC).getMillis();
	}
	
	public static LocalDateTime toLocalDateTime(Object value) {
		if (value == null) return null;
		return new LocalDateTime((Long) value, DateTimeZone.UTC);
	}
	
	static LocalTime toLocalTime(Object value) {
		if (value == null) return null;
		return new LocalTime((Long) value, DateTimeZone.UTC);
	}

	protected static Object fromEnum(Enum<?> value) {
		return value != null ? value.name() : null;
	}
	
	static boolean getBooleanPref(
		String value,
		boolean defValue) {
		return DateTimeFormatHelper.parseBooleanOr(value, defValue);
	}	
	
	static float getFloatPref(
		String value,
		float defValue) {
		return DateTimeFormatHelper.parseFloatOr(value, defValue);
	}
	
	static long getLongPref(
		String value,
		long defValue) {
		return DateTimeFormatHelper.parseLongOr(value, defValue);
	}
	
	static int getIntPref(
		String value,
		int defValue) {
		return DateTimeFormatHelper.parseIntOr(value, defValue);
	}
	
	public static boolean parseXmlString(Context c, RootElement root, String xml, TreeContentHandler handler)
	throws SAXException, IOException {
		
		// Rejects empty input before parsing, logging it and returning false instead of throwing.
		if (xml == null || xml.length() == 0) {
			AppLog.error("WorkforceApp", 
				"Parsing returned XML response failed.\n" +
				"Null or empty input was provided.");
			return false;
		}
		return XmlBean.parseReader(c, root, new StringReader(xml), handler);
	}
	
	public static boolean parseXmlRepresentation(Context c, RootElement root, Representation rep, TreeContentHandler handler) {
		if (rep == null) {
			AppLog.error("WorkforceApp", 
				"Parsing returned XML response failed.\n" +
				"Null input was provided.");
			return false;
		}
		
		try {
			// Prefers streaming the entity; if no reader is available, the whole text is fetched
			// and goes through the empty-input check in parseXmlString.
			final Reader in = rep.getReader();
			if (in != null)
				return XmlBean.parseReader(c, root, in, handler);
			else
				return parseXmlString(c, root, rep.getText(), handler);
		} catch (SAXException e) {
			AppLog.errorWithCause("WorkforceApp", "Parsing returned XML response failed.", e);
			
			// Each failure is logged and rethrown as an XmlException whose detail names the catch
			// that handled it; the method declares no checked exceptions, so callers get an
			// unchecked throw rather than a false result.
			final XmlException xe = new XmlException(e);
			xe.detail = "(SAXException)";
			throw xe;
		} catch (IOException e) {
			AppLog.errorWithCause("WorkforceApp", "Parsing returned XML response failed.", e);
			
			final XmlException xe = new XmlException(e);
			xe.detail = "(IOException)";
			throw xe;
		} catch (Exception e) {
			AppLog.errorWithCause("WorkforceApp", "Parsing returned XML response failed.", e);
			
			final XmlException xe = new XmlException(e);
			xe.detail = "(Exception)";
			throw xe;
		}
	}
	
	static Object toStored(DocumentRoot doc, boolean deflate) {
		if (doc == null) return null;
		
		// The stored form depends on the flag: deflate gives a byte array, or null if serializing
		// fails, and otherwise an XML string.
		return deflate ?
			compressXml(doc) :
			doc.toXmlString(true);
	}
	
	static DocumentRoot toXmlElement(Object value, boolean inflate) {
		if (value == null) return null;
		
		// The flag must match the one given to toStored, because inflating casts the value to
		// byte[] and plain mode casts it to String.
		String xmlString  = inflate ? 
			inflateToString(value) : 
			(String)value;
		
		System.gc();
		
		return XmlBean.parseXmlResult(xmlString);
	}
	
	private static byte[] serializeToBytes(DocumentRoot doc, ByteArrayOutputStream buf) {
		XmlSerializer xs = XmlBean.createSerializer(null, buf);
		try {
			doc.writeTo(xs, true);
		} catch (Exception e) {
			AppLog.errorWithCause("WorkforceApp", "Serializing XML document failed.", e);
			return null;
		} finally {
			XmlBean.endDocumentSafely(xs);
			System.gc();
		}
		
		// Copies the bytes out before reset, so that compressXml can write the compressed output
		// into the same buffer without the raw XML ahead of it.
		byte[] bytes = buf.toByteArray();
		buf.reset();
		return bytes;
	}
	
	private static Object compressXml(DocumentRoot doc) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(8192);
		byte[] bytes = serializeToBytes(doc, buf);
		if (bytes == null) 
			return null;
		
		Deflater deflater = new Deflater();
		deflater.setLevel(Deflater.BEST_COMPRESSION);
		deflater.setInput(bytes);
		// finish marks the input as complete, so the loop below drains all compressed output in
		// 8192-byte chunks until finished is true.
		deflater.finish();
		
		int size;
		byte[] tmp = new byte[8192];
		while (!deflater.finished()) {
			size = deflater.deflate(tmp);
			buf.write(tmp, 0, size);
		}
		
		deflater.end();
		
		System.gc();
		
		return buf.toByteArray();
	}
	
	private static String inflateToString(Object value) {
		String string = null;
		
		byte[] input = (byte[])value;
		
		Inflater inflater = new Inflater();
		inflater.setInput(input, 0, input.length);
		
		try {
			byte[] buf = new byte[8192];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			
			int len;
			while (true) {
				// The loop ends when inflate returns 0, which happens once the stream is finished
				// or more input is needed; the bytes are then decoded as UTF-8.
				len = inflater.inflate(buf, 0, buf.length);
				if (len <= 0)
					break;
				baos.write(buf, 0, len);
			}
			
			byte[] bytes = baos.toByteArray();
			string = new String(bytes, 0, bytes.length, CharacterSet.UTF_8.getName());
		} catch (Exception e) {
			// wrong formatted string
			AppLog.errorWithCause("WorkforceApp", "Inflating stored XML value failed.", e);
		} finally {
			// Runs even on failure to release native memory; on failure the method returns null,
			// which toXmlElement passes on to parseXmlResult.
			inflater.end();
		}
		
		return string;
	}
	
	protected boolean valuesEqual(Object v1, Object v2) {
		// Null-safe equality: two nulls are equal, one null is unequal, and otherwise equals
		// decides.
		if ((v1 != null && v2 == null) || (v1 == null && v2 != null))
			return false;
        else if (v1 != null && v2 != null)
        	return v1.equals(v2);
        else
        	return true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
