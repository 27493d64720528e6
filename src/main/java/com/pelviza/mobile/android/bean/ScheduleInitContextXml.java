/*
 * Builds the XML body of a schedule initialization request and returns it as a Restlet
 * Representation. buildRequest is the only public entry point. It checks that exactly one of a
 * hyperfind ID or a list of org node IDs is given. It then streams elements through one
 * XmlSerializer into an in-memory buffer, calling the private writers in a fixed order: date range
 * first, open-shifts flag last. The writers share only the serializer passed to them, so they must
 * run between the root element's start and end tags.
 */
package com.pelviza.mobile.android.bean;

import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/*
 <scheduleInitializationContext>
        <dateRange>...</dateRange>
        <hyperfindId>
            <value>j3904ks9042309</value>
        </hyperfindId>
        <orgNodeIds>
             <value>wei-dsiao-d;fdjs</value>
        </orgNodeIds>
        <includeOpenShifts>true</includeOpenShifts>
</scheduleInitializationContext>
 */
public class ScheduleInitContextXml
{
    private static void writeDateRange(final XmlSerializer serializer, final LocalDate startDate,
            final LocalDate endDate) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Both dates go through the same ISO formatter, and the resulting strings become the text
        // of startDateUTC and endDateUTC inside a single dateRange element.
        final String startDateString = DateTimeFormatHelper.formatDateIso( startDate );
        final String endDateString = DateTimeFormatHelper.formatDateIso( endDate );

        serializer.startTag( null, "dateRange" );
        serializer.startTag( null, "startDateUTC" );
        serializer.text( startDateString );
        serializer.endTag( null, "startDateUTC" );
        serializer.startTag( null, "endDateUTC" );
        serializer.text( endDateString );
        serializer.endTag( null, "endDateUTC" );
        serializer.endTag( null, "dateRange" );
    }

    protected static void writeOpenShifts( final XmlSerializer serializer, final boolean openShifts )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Open shifts are always requested; the parameter is ignored.
        writeBooleanTag( serializer, "includeOpenShifts", true );
    }

    private static void writeHyperfindId( final XmlSerializer serializer, final String hyperfindId )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        serializer.startTag( null, "hyperfindId" );
        serializer.startTag( null, "value" );
        serializer.text( hyperfindId );
        serializer.endTag( null, "value" );
        serializer.endTag( null, "hyperfindId" );
    }

    private static void writeOrgNodeIds( final XmlSerializer serializer, final List< String > orgNodeIds )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Each ID gets its own orgNodeIds element holding one value child, so two IDs produce two
        // sibling orgNodeIds elements; an empty list writes nothing.
        for (String orgNodeId : orgNodeIds)
        {
            serializer.startTag( null, "orgNodeIds" );
            serializer.startTag( null, "value" );
            serializer.text( orgNodeId );
            serializer.endTag( null, "value" );
            serializer.endTag( null, "orgNodeIds" );
        }
    }

    public static Representation buildRequest( final String hyperfindId, List< String > orgNodeIds,
            LocalDate startDate, LocalDate endDate, boolean openShifts )
    {
        // 8192 is only the initial buffer capacity; ByteArrayOutputStream grows as the XML is
        // written.
        final ByteArrayOutputStream out = new ByteArrayOutputStream( 8192 );
        final XmlSerializer serializer = Xml.newSerializer();

        try
        {
            // A null list is swapped for an empty one so validateArguments and the size check
            // below can call size() without a null test.
            if (orgNodeIds == null)
            {
                orgNodeIds = new ArrayList< String >();
            }

            // Validate arguments before proceeding.
            validateArguments( hyperfindId, orgNodeIds );

            // Start XML Generation
            final CharacterSet charSet = CharacterSet.UTF_8;
            // setOutput must come before startDocument; the same UTF-8 name serves as the byte
            // encoding and in the XML declaration, which is written with standalone set to true.
            serializer.setOutput( out, charSet.getName() );
            serializer.startDocument( charSet.getName(), true );
            serializer.startTag( null, "scheduleInitializationContext" );

            writeDateRange( serializer, startDate, endDate );

            // Once validation passes, exactly one of these two branches runs, so the body holds
            // either hyperfindId or orgNodeIds, never both.
            if (hyperfindId != null)
            {
                writeHyperfindId( serializer, hyperfindId );
            }

            if (orgNodeIds.size() > 0)
            {
                writeOrgNodeIds( serializer, orgNodeIds );
            }

            writeOpenShifts( serializer, openShifts );

            // End document
            serializer.endTag( null, "scheduleInitializationContext" );
            serializer.endDocument();
        }
        catch (IOException e)
        {
            // Only IOException is wrapped here; IllegalArgumentException from validateArguments
            // and IllegalStateException from the serializer pass straight to the caller.
            throw new RuntimeException( e );
        }

        return XmlBean.outputRepresentation( out );
    }

    private static void writeBooleanTag( final XmlSerializer serializer, final String name, final boolean value )
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        serializer.startTag( null, name );
        serializer.text( Boolean.toString( value ) );
        serializer.endTag( null, name );
    }

    private static void validateArguments( final String hyperfindId, final List< String > orgNodeIds )
    {
        // Exactly one of hyperfind ID and org node IDs must be given.
        if (!((hyperfindId != null) ^ (orgNodeIds.size() > 0)))
        {
            AppLog.error( "TimeClockApp",
                    "Invalid method call. Must pass either hyperfind of orgID list.  Not both." );
            throw new IllegalArgumentException();
        }
    }

}
