package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.InvalidXmlException;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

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

/**
 * Base class for all beans used within activities.
 */
public abstract class ABean implements ScreenBean
{
    //
    //  The value should be Long.MAX_VALUE.
    //  This field should be accessed ONLY via the appropriate access methods!!!
    //
    private long timeUpdated = Long.MAX_VALUE;



    /**
     *  Parses the provided XML text into the given root element definition.
     *
     *  @param c The context.
     *  @param root The root element definition.
     *  @param xml The XML text to parse.
     *  @param docHandler The document handler.
     *  @return false if the input was null or empty, otherwise the result of the parse.
     */
    public static boolean parse(Context c, RootElement root, String xml, KMDocumentHandler docHandler)
    throws SAXException, IOException
    {
        // Null or empty input is logged and reported as false rather than handed to the parser.
        if (xml == null || xml.length() == 0) {
            AppLog.error("KronosMobile", "Parsing returned XML response failed.\nNull or empty input was provided.");
            return false;
        }

        return XmlBean.parse(c, root, new StringReader(xml), docHandler);
    }

    /**
     * Only null input returns false. Every failure is rethrown as InvalidXmlException, whose xml
     * field names the exception kind, not the input text.
     */
    public static boolean parse(Context c, RootElement root, Representation representation, KMDocumentHandler docHandler)
    {
    	if (representation == null)
    	{
    		AppLog.error("KronosMobile", "Parsing returned XML response failed.\nNull input was provided.");
            return false;
    	}
    	
    	try
    	{
    		Reader reader = representation.getReader();
    		
    		// Streams through the reader when one is available. Otherwise it parses the full text,
    		// where empty text returns false.
    		if (reader != null) {
    			return XmlBean.parse(c, root, reader, docHandler);
    		} else {
    			return parse(c, root, representation.getText(), docHandler);
    		}
    	}
        catch(SAXException saxException) {
            AppLog.errorWithCause("KronosMobile", "Parsing returned XML response failed.", saxException);
            InvalidXmlException e = new InvalidXmlException(saxException);
            e.xml = "(SAXException)";
            throw e;
        } catch(IOException ioException) {
            AppLog.errorWithCause("KronosMobile", "Parsing returned XML response failed.", ioException);
            InvalidXmlException e = new InvalidXmlException(ioException);
            e.xml = "(IOException)";
            throw e;
        } catch (Exception e)
        {
            AppLog.errorWithCause("KronosMobile", "Parsing returned XML response failed.", e);
            InvalidXmlException ex = new InvalidXmlException(e);
            ex.xml = "(Exception)";
            throw ex;
        }
    }


    /******************** The following methods represent mostly low-level code (such as serialization/parcelling) ****************/

    /**
     * Returns a parcelable Object representing the provided {@link LocalDate} instance
     * @param ld The LocalDate instance to represent
     * @return A parcelable Object representing the LocalDate instance (currently a Long)
     *
     *  @see #toLocalDate(Object)
     */
    public static Object toParcelable(LocalDate ld)
    {
        if (ld == null)
            return null;

        // Stored as epoch millis of midnight UTC, and toLocalDate reads it back in UTC. The date
        // therefore survives the round trip whatever the device zone; e.g. 1970-01-02 becomes
        // 86400000.
        long millis = ld.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
        return millis;
    }

    /**
     * Returns a parcelable Object representing the provided {@link LocalTime} instance
     * @param lt The LocalTime instance to represent
     * @return A parcelable Object representing the LocalTime instance (currently a Long)
     *
     *  @see #toLocalTime(Object)
     */
    static Object toParcelable(LocalTime lt)
    {
    	if (lt == null)
    		return null;

        // Stored as millis at that time today in UTC. Only the time of day survives the round trip
        // through toLocalTime.
        long millis = lt.toDateTimeToday(DateTimeZone.UTC).getMillis();
        return millis;
    }
    
    /**
     * Returns a parcelable Object representing the provided {@link LocalDateTime} instance
     * @param ldt The LocalDateTime instance to represent
     * @return A parcelable Object representing the LocalDateTime instance (currently a Long)
     *
     *  @see #toLocalDateTime(Object)
     */
    public static Object toParcelable(LocalDateTime ldt)
    {
        if (ldt == null)
            return null;

        // Local fields are read as UTC, and toLocalDateTime also uses UTC, so the value
        // round-trips unchanged.
        long millis = ldt.toDateTime(DateTimeZone.UTC).getMillis();
        return millis;
    }



    /**
     * Returns a parcelable Object representing the provided {@link Enum} value instance
     * @param enumerator The {@link Enum} instance to represent
     * @return A parcelable Object representing the {@link Enum} instance (currently a String)
     *
     *  @see #toEnum(Class, Object)
     */
    protected static Object toParcelable(Enum<?> enumerator)
    {
    	if (enumerator == null)
    		return null;

    	// Stored by constant name, not ordinal. Renaming a constant stops older parcels from
    	// restoring.
    	return enumerator.name();
    }

    /**
     * Returns a parcelable Object representing the provided KMDocument instance
     * @param doc The KMDocument instance to represent
     * @param compress Whether the document should be stored as a compressed byte array
     * @return A parcelable Object representing the KMDocument instance (either a compressed byte array or a String)
     *
     *  @see #toKMDocument(Object, boolean)
     */
    static Object toParcelable(KMDocumentHandler.KMDocument doc, boolean compress) {
        if (doc == null)
            return null;

        // The flag must match the one later passed to toKMDocument. A byte array is not a String,
        // so a mismatch throws ClassCastException.
        if (compress)
            return toCompressedByteArray(doc);

        return doc.toXMLString(true);
    }

    /**
     * Returns a local {@link LocalDate} instance representing the provided parcelable object (which should be a Long)
     * @param ld The parcelable object to convert
     * @return A LocalDate instance representing the parcelable object
     *
     *  @see #toParcelable(LocalDate)
     */
    public static LocalDate toLocalDate(Object ld)
    {
        if (ld == null)
            return null;

        // Expects a Long; any other type throws ClassCastException.
        return new LocalDate((Long)ld, DateTimeZone.UTC);
    }

    /**
     * Returns a local {@link LocalTime} instance representing the provided parcelable object (which should be a Long)
     * @param lt The parcelable object to convert
     * @return A LocalTime instance representing the parcelable object
     *
     *  @see #toParcelable(LocalTime)
     */
    static LocalTime toLocalTime(Object lt)
    {
        if (lt == null)
            return null;

        return new LocalTime((Long)lt, DateTimeZone.UTC);
    }

    /**
     * Returns a local {@link LocalDateTime} instance representing the provided parcelable object (which should be a Long)
     * @param ldt The parcelable object to convert
     * @return A LocalDateTime instance representing the parcelable object
     *
     *  @see #toParcelable(LocalDateTime)
     */
	public static LocalDateTime toLocalDateTime(Object ldt)
    {
        if (ldt == null)
            return null;

        return new LocalDateTime((Long)ldt, DateTimeZone.UTC);
    }

    /**
     * Returns a local {@link Enum} instance representing the provided parcelable object (which should be a String at this time)
     * @param parcelableEnum A parcelable instance representing and Enum instance
     * @return A local {@link Enum} instance
     *
     *  @see #toParcelable(Enum)
     */
	protected static <E extends Enum<E>> E toEnum(Class<E> enumClass, Object parcelableEnum)
    {
    	// The string must match a constant name exactly, or Enum.valueOf throws
    	// IllegalArgumentException.
    	return (parcelableEnum != null)? Enum.valueOf(enumClass, parcelableEnum.toString()) : null;
    }


    /**
     * Returns a KMDocument instance representing the provided parcelable object
     * @param parcelableDoc A parcelable instance representing an KMDocument instance
     * @param compress Whether the parcelable object is a compressed byte array rather than a String
     * @return An KMDocument instance
     *
     *  @see #toParcelable(com.pelviza.mobile.android.bean.xml.KMDocumentHandler.KMDocument, boolean)
     */
    static KMDocumentHandler.KMDocument toKMDocument(Object parcelableDoc, boolean compress)
    {
        if (parcelableDoc == null)
            return null;

        // A failed decompression yields null contents.
        String contents = (compress) ? toUncompressedString(parcelableDoc) : (String)parcelableDoc;
        // Requests a garbage collection before parsing allocates the document tree.
        System.gc();

        return XmlBean.parse(contents);
    }


    /**
     * Returns Long.MAX_VALUE until one of the setters has run.
     */
    public final long getTimeUpdated() {
        return timeUpdated;
    }

    /**
     * Null leaves the current value. A non-Long argument throws ClassCastException.
     */
    public final void setTimeUpdated(Object t) {
        if(t == null)
            return;

        //  We assume the t is already UTC-based
        timeUpdated = ((Long)t).longValue();
    }

    /**
     * Stamps with the current wall-clock time as UTC epoch millis.
     */
    public final void setTimeUpdated() {
        timeUpdated = System.currentTimeMillis();
    }


    static boolean asBoolean(String s, boolean defaultValue) {
        return Formatting.asBoolean(s, defaultValue);
    }

    static int asInt(String s, int defaultValue) {
        return Formatting.asInt(s, defaultValue);
    }

    static long asLong(String s, long defaultValue) {
        return Formatting.asLong(s, defaultValue);
    }

    static float asFloat(String s, float defaultValue) {
        return Formatting.asFloat(s, defaultValue);
    }


    /**
     * Serializes the document and deflates it at best compression, in zlib format. Returns null if
     * serialization fails.
     */
    private static Object toCompressedByteArray(KMDocumentHandler.KMDocument doc)
    {
        int BUFFER_SIZE = 8 * 1024; // the buffer size shouldn't really matter

        //  The ByteArrayOutputStream is first used to temporarily dump the Bytes that comprise
        //  the original String (before compression); it is reset afterwards and
        //  then reused for the compressed Bytes.
        //
        ByteArrayOutputStream innerStream = new ByteArrayOutputStream(BUFFER_SIZE);

        // toByteArray resets innerStream after copying it out, so the same stream starts empty for
        // the compressed output.
        byte innerBytes[] = toByteArray(doc, innerStream);
        if (innerBytes == null)
            return null;

        //  Create and initialize the Deflater with the highest (9) compression level.
        Deflater df = new Deflater();
        df.setLevel(Deflater.BEST_COMPRESSION);
        df.setInput(innerBytes);
        df.finish();

        //  Now convert the source data window by window into the compressed
        //  byte stream
        byte[] buffer = new byte[BUFFER_SIZE];

        // With finish() set, deflate keeps emitting output until the whole stream is written.
        // Looping on finished() guarantees the trailer is included.
        while (! df.finished())
        {
            //  This call to Deflater.deflate() modifies the contents of buffer.
            int compressedByteCount = df.deflate(buffer);

            // Only the first compressedByteCount bytes of buffer are new. Writing the whole buffer
            // would append stale bytes.
            innerStream.write(buffer, 0, compressedByteCount);
        }

        // Frees the Deflater's native memory now instead of at finalization.
        df.end();

        //  Ensure that all unreferenced buffer objects are tossed
        //  since we need the maximum amount of heap space possible
        //  for the most critical task immediately ahead.
        //
        System.gc();

        byte compressedData[] = innerStream.toByteArray();

        return compressedData;
    }

    /**
     * Expects a byte[] and decodes the inflated bytes as UTF-8. Any failure returns null rather
     * than throwing.
     */
    private static String toUncompressedString(Object input)
    {
        byte[] compressedBytes = (byte [])input;

        //Decompress
        Inflater decompresser = new Inflater();
        decompresser.setInput(compressedBytes, 0, compressedBytes.length);

        String encoding = CharacterSet.UTF_8.getName();
        String result = null;
        try
        {
            byte[] buffer = new byte[8 * 1024]; // the buffer size shouldn't really matter
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(buffer.length);
            int byteCount = 0;
            // inflate returns 0 when the stream ends or needs more input, which ends the loop.
            while ((byteCount = decompresser.inflate(buffer, 0, buffer.length)) > 0)
            {
                outputStream.write(buffer, 0, byteCount);
            }
            byte[] decompressedBytes = outputStream.toByteArray();

            result = new String(decompressedBytes, 0, decompressedBytes.length, encoding);
        }
        catch (Exception e)
        {
            result = null;
        }
        finally
        {
            decompresser.end();
        }

        return result;
    }

    private static byte [] toByteArray(KMDocumentHandler.KMDocument doc, ByteArrayOutputStream stream)
    {
        byte bytes[] = null;

        XmlSerializer ser = XmlBean.createSerializer(null, stream);

        try
        {
            doc.writeToXml(ser, true);
        }
        catch(Exception e)
        {
            // Returns null on failure. The finally block still closes the serializer first.
            bytes = null;
            return bytes;
        }
        finally
        {
            XmlBean.endDocumentSafely(ser);
            ser = null;
            System.gc();
        }

        // The stream now holds the serialized document. Resetting it lets the caller reuse it for
        // compressed output.
        bytes = stream.toByteArray();
        stream.reset();

        return bytes;
    }


    /**
     * Null-safe equality: two nulls are equal, exactly one null is not, otherwise equals decides.
     */
    protected boolean areEqual(Object objA, Object objB)
    {
        if (objA != null && objB == null)
            return false;

        if (objA == null && objB != null)
            return false;

        if (objA != null && objB != null)
            return objA.equals(objB);

        return true;
    }

    public int describeContents() {
        return 0;
    }


}
