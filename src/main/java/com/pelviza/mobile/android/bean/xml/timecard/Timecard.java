/*
 * Reads a timecard element into a Timecard bean and writes approval and sign-off requests back
 * out. Both parser factories call bindBean and then the same four private helpers, which attach
 * listeners that copy text, parsed booleans, a nested CurrencyFormat or a BusinessException reason
 * onto the bean at list.head(). The raw lastChangeTime text kept during parsing is written back
 * unchanged by writeApproval and writeSignoff, together with personId.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.TimecardBean;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.WageSummary;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.xmlpull.v1.XmlSerializer;

public class Timecard extends XmlBean
{

    /**
     * Constant names double as tag names: TimecardElement.Timecard.name() is the root tag that
     * both write methods emit. The nested single-constant enums link that root to its rows and
     * totals children.
     */
    public static enum TimecardElement
    {
        Timecard,;

        public final RowsElement rows = RowsElement.timecardRows;

        public final TotalsElement totals = TotalsElement.totals;

        public static enum TotalsElement
        {
            totals,;

            public final WageSummary.SummaryKind summaryKind = WageSummary.SummaryKind.Total;
        }

        public static enum RowsElement
        {
            timecardRows,;

            public final TimecardDay.RowField rowField = TimecardDay.RowField.TimecardRow;
        }
    }

    /**
     * Created eagerly, so it is non-null on a new bean, unlike totals, which stays null until the
     * first addTotal call.
     */
    public List<TimecardDay> timecardRows = new ArrayList<TimecardDay>();
    public List<WageSummary> totals;

    public String displayMessage;
    public String errorMessage;

    public LocalDate periodStart;
    public LocalDate periodEnd;

    public String fullName;
    public String personId;
    public String lastChangeTime;
    public String lastApprovedByUserName;
    public String signOffPersonName;
    public CurrencyFormat currencyPreference;
    /**
     * These Booleans stay null unless their element is parsed.
     */
    public Boolean isApprovedByCurrentUser;
    public Boolean isEmployeeApproved;
    public Boolean isManagerApproved;
    public Boolean isSignedOff;

    /**
     * Creates the list on first use, so callers can add without a null check. Duplicates are kept
     * in arrival order.
     */
    public void addTotal(WageSummary total)
    {
        if(totals == null)
        {
            totals = new ArrayList<WageSummary>();
        }
        totals.add(total);
    }

    /**
     * Only registers a listener, which runs later during the SAX parse each time a
     * lastChangeTimeUTC child ends.
     */
    private static void parseLastChangeTime(Element parent, final BeanList<Timecard> list)
    {
        parent.getChild("lastChangeTimeUTC").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().lastChangeTime = text;
                    }
                });
    }
    
    private static void parseDisplayMessage(Element parent, final BeanList<Timecard> list) {
        parent.getChild("displayMessage").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().displayMessage = text;
                    }
                });
    }
    
    /**
     * Hands the businessException child to BusinessException's own parser and keeps only the
     * reason from the bean it returns.
     */
    private static void parseErrorMessage(Element parent, final BeanList<Timecard> list)
    {
        BusinessException.parseBusinessExceptionElement(
                parent.getChild(BusinessException.BusinessExceptionTag.businessException.name()),
                new ElementCallback<BusinessException>()
                {
                    @Override
                    public void onParsed(BusinessException bean)
                    {
                        list.head().errorMessage = bean.reason;
                    }
                });
    }

    /**
     * Covers identity fields and the currency preference as well as approval flags. Two tag names
     * differ from their fields: lastApprovedUserName and isEmpApproved.
     */
    private static void parseApprovalStatus(Element parent, final BeanList<Timecard> list )
    {
        parent.getChild("fullName").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().fullName = text;
                    }
                });

        parent.getChild("personId").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().personId = text;
                    }
                });

        parent.getChild("isSignedOff").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        // Boolean.parseBoolean gives true only for the text true in any letter
                        // case, so a body such as 1 or true with surrounding spaces yields false.
                        list.head().isSignedOff = Boolean.parseBoolean(text);
                    }
                });

        parent.getChild("isManagerApproved").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().isManagerApproved = Boolean.parseBoolean(text);
                    }
                });

        parent.getChild("lastApprovedUserName").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().lastApprovedByUserName = text;
                    }
                });

        parent.getChild("signOffPersonName").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().signOffPersonName = text;
                    }
                });

        parent.getChild("isEmpApproved").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().isEmployeeApproved = Boolean.parseBoolean(text);
                    }
                });

        // The callback receives the parsed CurrencyFormat and stores it on the current timecard.
        CurrencyFormat.parse(
                parent.getChild("currencyPreference"),
                new ElementCallback<CurrencyFormat>()
                {
                    @Override
                    public void onParsed(CurrencyFormat bean)
                    {
                        list.head().currencyPreference = bean;
                    }
                });

        parent.getChild("isApprovedByCurrentUser").setEndTextElementListener(
                new EndTextElementListener()
                {
                    public void end(String text)
                    {
                        list.head().isApprovedByCurrentUser = Boolean.parseBoolean(text);
                    }
                });
    }

    /**
     * Call this before the parse starts, because listeners attached afterwards miss elements that
     * have already been read.
     */
    public static BeanList<Timecard> createSummaryParser(Element parent,
            final ElementCallback<Timecard> toCall)
    {
        final BeanList<Timecard> list = XmlBean.bindBean(Timecard.class,
                parent,
                toCall);

        parseLastChangeTime(parent, list);
        parseApprovalStatus(parent, list);
        parseErrorMessage(parent, list);
        parseDisplayMessage(parent, list);
        return list;
    }

    /**
     * Registers the same helper listeners as createSummaryParser, so both fill a bean identically
     * from the same element.
     */
    public static BeanList<Timecard> createDetailParser(Element parent,
            final ElementCallback<Timecard> toCall)
    {
        final BeanList<Timecard> list = XmlBean.bindBean(Timecard.class,
                parent,
                toCall);

        parseLastChangeTime(parent, list);
        parseApprovalStatus(parent, list);
        parseErrorMessage(parent, list);
        parseDisplayMessage(parent, list);
        return list;
    }
    
    /**
     * Writes one Timecard element without starting or ending the document, so the caller sets the
     * serializer output and handles startDocument and endDocument. If approvalType is neither
     * approval constant, only personId and lastChangeTimeUTC are written. isApproving is
     * dereferenced only inside the chosen branch.
     */
    public void writeApproval(XmlSerializer serializer,
            TimecardBean.ApprovalType approvalType, Boolean isApproving)
            throws Exception
    {
        serializer.startTag(null, TimecardElement.Timecard.name());
        serializer.startTag(null, "personId");
        serializer.text(personId);
        serializer.endTag(null, "personId");
        
        // Omitted when no value was parsed, for example on a bean that was not read from XML.
        if (lastChangeTime != null)
        {
            serializer.startTag(null, "lastChangeTimeUTC");
            serializer.text(lastChangeTime);
            serializer.endTag(null, "lastChangeTimeUTC");
        }

        // At most one of the two branches runs. For example, MANAGER_APPROVAL with isApproving
        // true gives an mgrApproval element with the text true.
        if (TimecardBean.ApprovalType.MANAGER_APPROVAL == approvalType)
        {
            serializer.startTag(null, "mgrApproval");
            serializer.text(isApproving.toString());
            serializer.endTag(null, "mgrApproval");
        }

        if (TimecardBean.ApprovalType.EMPLOYEE_APPROVAL == approvalType)
        {
            serializer.startTag(null, "empApproval");
            serializer.text(isApproving.toString());
            serializer.endTag(null, "empApproval");
        }
        
        serializer.endTag(null, TimecardElement.Timecard.name());
    }

    /**
     * Uses the same layout as writeApproval, with mgrSignoff or empSignoff chosen by signoffType
     * and doSignoff written as true or false. doSignoff must be non-null when either sign-off type
     * is given.
     */
    public void writeSignoff(XmlSerializer serializer,
            TimecardBean.SignoffType signoffType, Boolean doSignoff)
            throws Exception
    {
        serializer.startTag(null, TimecardElement.Timecard.name());
        serializer.startTag(null, "personId");
        serializer.text(personId);
        serializer.endTag(null, "personId");
        if (lastChangeTime != null)
        {
            serializer.startTag(null, "lastChangeTimeUTC");
            serializer.text(lastChangeTime);
            serializer.endTag(null, "lastChangeTimeUTC");
        }

        if (TimecardBean.SignoffType.MANAGER_SIGNOFF == signoffType)
        {
            serializer.startTag(null, "mgrSignoff");
            serializer.text(doSignoff.toString());
            serializer.endTag(null, "mgrSignoff");
        }

        if (TimecardBean.SignoffType.EMPLOYEE_SIGNOFF == signoffType)
        {
            serializer.startTag(null, "empSignoff");
            serializer.text(doSignoff.toString());
            serializer.endTag(null, "empSignoff");
        }
        serializer.endTag(null, TimecardElement.Timecard.name());
    }
}
