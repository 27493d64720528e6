/*
 * Holds one transfer selection (org job, labor account, work rule, a free-form transfer string, a
 * known place and an editable flag) and moves it between XML, Android Parcels and equality checks.
 * Two XML writers exist: serialize emits every populated group in the layout that bindTransfer
 * reads back, while writeTransferFields emits a reduced layout, optionally just the transfer
 * string, inside a lower- or upper-case wrapper tag. bindTransfer registers android.sax listeners
 * before parsing, and each listener writes into whatever bean beanList.head() returns when its tag
 * closes. The Parcel form is a positional Object array whose order writeToParcel and the Parcel
 * constructor must share.
 */
package com.pelviza.mobile.android.bean.xml.transfer;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/*
 * Contains information about a selected organization job, labor account, and work rule from a transfer window.
 * Contains the xml deserialize and serialize methods to transact the bean as xml.
 *
 * The transfer xml structure is as follows. All of these are optional.
 *
 * 	<transfer>
 *		<orgJobId />
 *      <orgJobPathName />
 *		<orgJobPath>
 *			<orgJob />
 *		</orgJobPath>
 * 		<laborAccountId/>
 * 		<laborAccountEntries>
 * 			<laborlevelentry />
 * 		</laborAccountEntries>
 * 		<transferLaborEntries>
 * 			<transferLaborEntry />
 * 		</transferLaborEntries>
 * 		<workRuleId/>
 * 		<workRuleName/>
 *		<transferString/>
 *		<knownPlace/>
 *		<editable/>
 * </transfer>
 */
public class TransferInfo2 extends XmlBean implements Parcelable {
    /**
     * Tag names are shared by the writers and by bindTransfer, so renaming one changes both the
     * emitted XML and what the parser matches; XML names are case-sensitive, so laborlevelentry
     * must stay all lowercase.
     */
    private static final String ORGJOBID_TAG_NAME = "orgJobId";
    private static final String ORGJOBPATHNAME_TAG_NAME = "orgJobPathName";
    private static final String ORGJOBPATH_TAG_NAME = "orgJobPath";
    private static final String ORGJOB_TAG_NAME = "orgJob";
    private static final String LABORACCCOUNTID_TAG_NAME = "laborAccountId";
    private static final String LABORACCOUNTENTRIES_TAG_NAME = "laborAccountEntries";
    private static final String LABORLEVELENTRY_TAG_NAME = "laborlevelentry";
    private static final String LABORENTRY_TAG_NAME = "transferLaborEntry";
    private static final String LABORENTRIES_TAG_NAME = "transferLaborEntries";
    private static final String WORKRULEID_TAG_NAME = "workRuleId";
    private static final String WORKRULENAME_TAG_NAME = "workRuleName";
    private static final String TRANSFERSTRING_TAG_NAME = "transferString";
    private static final String KNOWN_PLACE_TAG_NAME = "knownPlace";
    private static final String EDITABLE_TAG_NAME = "editable";
    public static final String TRANSFER_DELIM = ";";
    public static final int TRANSFER_STRING_JOB_INDEX = 0;
    public static final int TRANSFER_STRING_LABORACCOUNT_INDEX = 1;
    public static final int TRANSFER_STRING_WORKRULE_INDEX = 2;

    /**
     * The two wrapper names differ only in the case of the first letter, and XML matching is
     * case-sensitive, so an element bound under one name will not match the other.
     */
    public static final String TRANSFER_TAG_NAME = "transfer";
    public static final String MRU_TRANSFER_TAG_NAME = "Transfer";

    public String orgJobId;
    public String orgJobPathName;
    /**
     * Stays null until the first orgJob step is parsed or a list is assigned; an empty orgJobPath
     * element leaves it null.
     */
    public List<MapSelector> orgJobPath;

    public String laborAccountId;
    public List<LaborLevel> laborAccountEntries;
    /**
     * Plain labor entry names; when non-empty, writeTransferFields writes these instead of the
     * names taken from laborAccountEntries.
     */
    public List<String> laborEntryNames;

    public String workRuleId;
    public String workRuleName;
    public String transferString;

    /**
     * Carried only through the Parcel form and checked by isDefault; no XML writer or binding
     * touches it, and equals ignores it.
     */
    public String id_local;
    public KnownPlace knownPlace;

    /**
     * Defaults to true; parsing uses Boolean.parseBoolean, so any text other than a
     * case-insensitive "true" sets it to false.
     */
    public boolean editable = true;
    /**
     * Read only by writeTransferFields; serialize ignores it and bindTransfer never sets it, so it
     * survives only in memory and through a Parcel.
     */
    public boolean useTransferStringOnly = false;

    /**
     * Leaves every field at its declared value, so a new instance satisfies isDefault.
     */
    public TransferInfo2() {
    }

    /**
     * A list holding only null or empty levels counts as empty: [null, an empty level] returns
     * true, while the loop returns false at the first non-null level with content.
     */
    protected boolean isLaborEntriesEmpty() {
        if (laborAccountEntries == null || laborAccountEntries.isEmpty()) {
            return true;
        }
        for (LaborLevel level : laborAccountEntries) {
            if (level == null || level.isEmpty()) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Empty strings and lists count as absent here, unlike isDefault, which needs nulls; orgJobId
     * = "" with the other two null is org-job-empty but not default.
     */
    public boolean isOrgJobEmpty() {
        return ((orgJobId == null || orgJobId.isEmpty()) &&
                (orgJobPath == null || orgJobPath.size() == 0) &&
                (orgJobPathName == null || orgJobPathName.isEmpty()));
    }

    /**
     * Checks only the size of laborAccountEntries, so a list holding one null level is non-empty
     * here although isLaborEntriesEmpty would call it empty.
     */
    public boolean isLaborEmpty() {
        return ((laborAccountId == null || laborAccountId.isEmpty()) &&
                (laborAccountEntries == null || laborAccountEntries.size() == 0) &&
                (laborEntryNames == null || laborEntryNames.isEmpty()));
    }

    public boolean isWorkRuleEmpty() {
        return ((workRuleId == null || workRuleId.isEmpty()) &&
                (workRuleName == null || workRuleName.isEmpty()));
    }

    /**
     * True only when every field still holds its constructor value: all references null, editable
     * true and useTransferStringOnly false; an empty string or empty list makes it false.
     */
    public boolean isDefault(){
        return (id_local == null &&
                orgJobId == null &&
                orgJobPathName == null &&
                orgJobPath == null &&
                laborAccountId == null &&
                laborAccountEntries == null &&
                workRuleId == null &&
                workRuleName == null &&
                transferString == null &&
                knownPlace == null &&
                laborEntryNames == null &&
                editable == true &&
                useTransferStringOnly == false);
    }

    /**
     * Nulls the three org job fields together so isOrgJobEmpty and isDefault both see the group as
     * absent.
     */
    public void clearOrgJob() {
        this.orgJobId = null;
        this.orgJobPath = null;
        this.orgJobPathName = null;
    }

    /**
     * Also drops laborEntryNames, which would otherwise still take priority over account entries
     * in writeTransferFields.
     */
    public void clearLabor() {
        this.laborAccountId = null;
        this.laborAccountEntries = null;
        this.laborEntryNames = null;
    }

    /**
     * Nulls both work rule fields so isWorkRuleEmpty returns true and neither is serialized.
     */
    public void clearWorkRule() {
        this.workRuleId = null;
        this.workRuleName = null;
    }

    /**
     * Wraps writeTransferFields in the lowercase transfer element; writeMruTransferXml differs
     * only in using the capitalised wrapper.
     */
    public void writeTransferXml(XmlSerializer serializer) throws Exception {
        serializer.startTag(null, TRANSFER_TAG_NAME);
        writeTransferFields(serializer);
        serializer.endTag(null, TRANSFER_TAG_NAME);
    }

    public void writeMruTransferXml(XmlSerializer serializer) throws Exception {
        serializer.startTag(null, MRU_TRANSFER_TAG_NAME);
        writeTransferFields(serializer);
        serializer.endTag(null, MRU_TRANSFER_TAG_NAME);
    }

    /**
     * Writes a reduced layout: it never emits workRuleName, knownPlace or the laborAccountEntries
     * block, and writes transferString only in transfer-string-only mode. The editable element
     * closes the output in both modes, even when nothing else is written.
     */
    public void writeTransferFields(XmlSerializer serializer) throws Exception {
        if (useTransferStringOnly) {
            // A null or empty transfer string writes nothing here, so the output then holds only
            // the editable element.
            if (transferString != null && transferString.length() > 0) {
                serializer.startTag(null, TRANSFERSTRING_TAG_NAME);
                serializer.text(transferString);
                serializer.endTag(null, TRANSFERSTRING_TAG_NAME);
            }
        } else {
            if (orgJobId != null) {
                serializer.startTag(null, ORGJOBID_TAG_NAME);
                serializer.text(orgJobId);
                serializer.endTag(null, ORGJOBID_TAG_NAME);
            }
            if (orgJobPathName != null) {
                serializer.startTag(null, ORGJOBPATHNAME_TAG_NAME);
                serializer.text(orgJobPathName);
                serializer.endTag(null, ORGJOBPATHNAME_TAG_NAME);
            }
            if (orgJobPath != null) {
                serializer.startTag(null, ORGJOBPATH_TAG_NAME);
                for (MapSelector sel : orgJobPath) {
                    serializer.startTag(null, ORGJOB_TAG_NAME);
                    // Each MapSelector writes its own content inside an orgJob element, so every
                    // step in the list must be non-null.
                    sel.serialize(serializer);
                    serializer.endTag(null, ORGJOB_TAG_NAME);
                }
                serializer.endTag(null, ORGJOBPATH_TAG_NAME);
            }

            if (laborAccountId != null) {
                serializer.startTag(null, LABORACCCOUNTID_TAG_NAME);
                serializer.text(laborAccountId);
                serializer.endTag(null, LABORACCCOUNTID_TAG_NAME);
            }

            if (workRuleId != null) {
                serializer.startTag(null, WORKRULEID_TAG_NAME);
                serializer.text(workRuleId);
                serializer.endTag(null, WORKRULEID_TAG_NAME);
            }

            // labor entry names win; otherwise the names of the labor account entries are written
            if (laborEntryNames != null && !laborEntryNames.isEmpty()) {
                serializer.startTag(null, LABORENTRIES_TAG_NAME);
                for (String labor : laborEntryNames) {
                    serializer.startTag(null, LABORENTRY_TAG_NAME);
                    // Null names become empty elements so the number and order of entries match
                    // the list.
                    if (labor == null) {
                        labor = "";
                    }
                    serializer.text(labor);
                    serializer.endTag(null, LABORENTRY_TAG_NAME);
                }
                serializer.endTag(null, LABORENTRIES_TAG_NAME);
            } else if (!isLaborEntriesEmpty()) {
                serializer.startTag(null, LABORENTRIES_TAG_NAME);
                for (LaborLevel level : laborAccountEntries) {
                    serializer.startTag(null, LABORENTRY_TAG_NAME);
                    String labor = level != null ? level.name : null;
                    if (labor == null) {
                        labor = "";
                    }
                    serializer.text(labor);
                    serializer.endTag(null, LABORENTRY_TAG_NAME);
                }
                serializer.endTag(null, LABORENTRIES_TAG_NAME);
            }

        }
        serializer.startTag(null, EDITABLE_TAG_NAME);
        serializer.text(Boolean.toString(editable));
        serializer.endTag(null, EDITABLE_TAG_NAME);
    }

    /**
     * Writes the full layout that bindTransfer reads, in the order org job, labor, work rule,
     * transferString, knownPlace, editable; it opens no wrapper element, so the caller supplies
     * the enclosing tag, and useTransferStringOnly has no effect.
     */
    @Override
    public void serialize(XmlSerializer target) throws Exception {
        writeOrgJobXml(target);
        writeLaborXml(target);
        writeWorkRuleXml(target);
        if (transferString != null) {
            target.startTag(null, TRANSFERSTRING_TAG_NAME);
            target.text(transferString);
            target.endTag(null, TRANSFERSTRING_TAG_NAME);
        }
        // The known place serializes itself inside a knownPlace element, which bindTransfer hands
        // to KnownPlace.bindXml when reading.
        if (knownPlace != null) {
            target.startTag(null, KNOWN_PLACE_TAG_NAME);
            knownPlace.serialize(target);
            target.endTag(null, KNOWN_PLACE_TAG_NAME);
        }
        target.startTag(null, EDITABLE_TAG_NAME);
        target.text(Boolean.toString(editable));
        target.endTag(null, EDITABLE_TAG_NAME);
    }

    /**
     * Each org job value is written only when non-null; an empty orgJobPath list still writes an
     * empty orgJobPath element.
     */
    public void writeOrgJobXml(XmlSerializer target) throws Exception {
        if (orgJobId != null) {
            target.startTag(null, ORGJOBID_TAG_NAME);
            target.text(orgJobId);
            target.endTag(null, ORGJOBID_TAG_NAME);
        }
        if (orgJobPathName != null) {
            target.startTag(null, ORGJOBPATHNAME_TAG_NAME);
            target.text(orgJobPathName);
            target.endTag(null, ORGJOBPATHNAME_TAG_NAME);
        }
        if (orgJobPath != null) {
            target.startTag(null, ORGJOBPATH_TAG_NAME);
            for (MapSelector selector : orgJobPath) {
                target.startTag(null, ORGJOB_TAG_NAME);
                selector.serialize(target);
                target.endTag(null, ORGJOB_TAG_NAME);
            }
            target.endTag(null, ORGJOBPATH_TAG_NAME);
        }
    }

    /**
     * Unlike writeTransferFields, writes both the laborAccountEntries block, with each level
     * serializing itself, and the names block whenever their lists are non-null, even if empty.
     */
    public void writeLaborXml(XmlSerializer target) throws Exception {
        if (laborAccountId != null) {
            target.startTag(null, LABORACCCOUNTID_TAG_NAME);
            target.text(laborAccountId);
            target.endTag(null, LABORACCCOUNTID_TAG_NAME);
        }
        if (laborAccountEntries != null) {
            target.startTag(null, LABORACCOUNTENTRIES_TAG_NAME);
            for (LaborLevel level : laborAccountEntries) {
                target.startTag(null, LABORLEVELENTRY_TAG_NAME);
                level.serialize(target);
                target.endTag(null, LABORLEVELENTRY_TAG_NAME);
            }
            target.endTag(null, LABORACCOUNTENTRIES_TAG_NAME);
        }
        if (this.laborEntryNames != null) {
            target.startTag(null, LABORENTRIES_TAG_NAME);
            for (String label : laborEntryNames) {
                target.startTag(null, LABORENTRY_TAG_NAME);
                target.text(label);
                target.endTag(null, LABORENTRY_TAG_NAME);
            }
            target.endTag(null, LABORENTRIES_TAG_NAME);
        }
    }

    public void writeWorkRuleXml(XmlSerializer target) throws IOException {
        if (workRuleId != null) {
            target.startTag(null, WORKRULEID_TAG_NAME);
            target.text(workRuleId);
            target.endTag(null, WORKRULEID_TAG_NAME);
        }
        if (workRuleName != null) {
            target.startTag(null, WORKRULENAME_TAG_NAME);
            target.text(workRuleName);
            target.endTag(null, WORKRULENAME_TAG_NAME);
        }
    }

    /**
     * Only registers listeners for org job tags that are direct children of orgJobRoot; nothing is
     * read here, and each listener fires later when the parse reaches its closing tag.
     */
    private static void bindOrgJobFields(Element orgJobRoot, final BeanList<TransferInfo2> beanList) {
        Element orgJob_orgJobIdField = orgJobRoot.getChild(ORGJOBID_TAG_NAME);
        orgJob_orgJobIdField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().orgJobId = content;
            }
        });
        Element orgJob_orgJobPathNameField = orgJobRoot.getChild(ORGJOBPATHNAME_TAG_NAME);
        orgJob_orgJobPathNameField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().orgJobPathName = content;
            }
        });
        final Element orgJob_orgJobPathField = orgJobRoot.getChild(ORGJOBPATH_TAG_NAME);
        Element orgJob_orgJobPath_orgJobField = orgJob_orgJobPathField.getChild(ORGJOB_TAG_NAME);
        // Each parsed orgJob step is appended in document order, creating the list on the first
        // step.
        MapSelector.bind(orgJob_orgJobPath_orgJobField, new ElementCallback<MapSelector>() {
            @Override
            public void onParsed(MapSelector data) {
                beanList.head().addOrgJobPathStep(data);
            }
        });
    }

    /**
     * Registers listeners for the account id, the LaborLevel entries nested in laborAccountEntries
     * and the plain names nested in transferLaborEntries.
     */
    private static void bindLaborFields(Element laborRoot, final BeanList<TransferInfo2> beanList) {
        Element labor_laborAccountIdField = laborRoot.getChild(LABORACCCOUNTID_TAG_NAME);
        labor_laborAccountIdField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().laborAccountId = content;
            }
        });

        Element labor_laborAccountEntriesField = laborRoot.getChild(LABORACCOUNTENTRIES_TAG_NAME);
        Element labor_laborAccountEntries_laborAccountEntryField = labor_laborAccountEntriesField.getChild(LABORLEVELENTRY_TAG_NAME);
        // LaborLevel.parse sets up its own listeners on each laborlevelentry; every completed
        // level is appended to the current bean in document order.
        LaborLevel.parse(labor_laborAccountEntries_laborAccountEntryField, new ElementCallback<LaborLevel>() {
            @Override
            public void onParsed(LaborLevel data) {
                beanList.head().addLaborAccountEntry(data);
            }
        });

        Element labor_laborEntriesField = laborRoot.getChild(LABORENTRIES_TAG_NAME);
        Element labor_laborEntries_laborEntryField = labor_laborEntriesField.getChild(LABORENTRY_TAG_NAME);
        // The names list is created on the first entry, so an empty transferLaborEntries element
        // leaves laborEntryNames null; each entry adds one string in document order.
        labor_laborEntries_laborEntryField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (beanList.head().laborEntryNames == null) {
                    beanList.head().laborEntryNames = new ArrayList<String>();
                }
                beanList.head().laborEntryNames.add(body);
            }
        });
    }

    /**
     * Binds the two work rule tags; each closing tag overwrites the current bean's value, so a
     * repeated tag keeps the last text.
     */
    private static void bindWorkRuleFields(Element workRuleRoot, final BeanList<TransferInfo2> beanList) {
        Element workRule_workRuleIdField = workRuleRoot.getChild(WORKRULEID_TAG_NAME);
        workRule_workRuleIdField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().workRuleId = content;
            }
        });
        Element workRule_workRuleNameField = workRuleRoot.getChild(WORKRULENAME_TAG_NAME);
        workRule_workRuleNameField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().workRuleName = content;
            }
        });
    }

    /**
     * Must run before parsing, since the listeners have to be in place when the parse reaches
     * these tags. bindBean supplies the BeanList whose head() every listener here writes into, and
     * receives the handler; target is the element whose direct children are the field tags.
     * id_local and useTransferStringOnly are never set from XML.
     */
    public static BeanList<TransferInfo2> bindTransfer(Element target, ElementCallback<TransferInfo2> handler) {
        final BeanList<TransferInfo2> beanList = bindBean(TransferInfo2.class, target, handler);

        // orgJob
        bindOrgJobFields(target, beanList);

        // laborAccount
        bindLaborFields(target, beanList);

        // workRule
        bindWorkRuleFields(target, beanList);

        // transferString
        Element transferStringField = target.getChild(TRANSFERSTRING_TAG_NAME);
        transferStringField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().transferString = content;
            }
        });

        Element knownPlaceEntry = target.getChild(KNOWN_PLACE_TAG_NAME);
        KnownPlace.bindXml(knownPlaceEntry, new ElementCallback<KnownPlace>() {
            @Override
            public void onParsed(KnownPlace data) {
                // A known place without an id is dropped, so the bean keeps whatever knownPlace it
                // already had.
                if (data.id != null)
                    beanList.head().knownPlace = data;
            }
        });
        Element editableField = target.getChild(EDITABLE_TAG_NAME);
        editableField.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String content) {
                beanList.head().editable = Boolean.parseBoolean(content);
            }
        });
        return beanList;
    }

    /**
     * Used only by the parse listener; creating the list lazily keeps orgJobPath null for a
     * transfer without steps, so such a bean can still satisfy isDefault.
     */
    private void addOrgJobPathStep(MapSelector selector) {
        if (orgJobPath == null) {
            orgJobPath = new ArrayList<MapSelector>();
        }
        orgJobPath.add(selector);
    }

    /**
     * Used only by the parse listener; creates the list on the first entry, so a transfer without
     * entries keeps laborAccountEntries null.
     */
    private void addLaborAccountEntry(LaborLevel labor) {
        if (laborAccountEntries == null) {
            laborAccountEntries = new ArrayList<LaborLevel>();
        }
        laborAccountEntries.add(labor);
    }

    // Compares the org job, labor, work rule, transfer string, known place and editable values.
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null; id_local and useTransferStringOnly are not compared, so
        // beans that differ only in those are equal.
        if (!(obj instanceof TransferInfo2)) {
            return false;
        }
        TransferInfo2 other = (TransferInfo2) obj;
        if (!isOrgJobEqual(other)) {
            return false;
        }
        if (!isLaborEqual(other)) {
            return false;
        }
        if (!isWorkRuleEqual(other)) {
            return false;
        }
        if (!equalObjects(transferString, other.transferString)) {
            return false;
        }
        if (!equalObjects(knownPlace, other.knownPlace)) {
            return false;
        }
        if (editable != other.editable) {
            return false;
        }
        return true;
    }

    private boolean isOrgJobEqual(TransferInfo2 other) {
        if (!equalObjects(orgJobId, other.orgJobId)) {
            return false;
        }
        if (!equalObjects(orgJobPathName, other.orgJobPathName)) {
            return false;
        }
        if (!equalLists(orgJobPath, other.orgJobPath)) {
            return false;
        }
        return true;
    }

    private boolean isLaborEqual(TransferInfo2 other) {
        if (!equalObjects(laborAccountId, other.laborAccountId)) {
            return false;
        }
        if (!equalLists(laborAccountEntries, other.laborAccountEntries)) {
            return false;
        }
        if (!equalLists(laborEntryNames, other.laborEntryNames)) {
            return false;
        }
        return true;
    }

    private boolean isWorkRuleEqual(TransferInfo2 other) {
        if (!equalObjects(workRuleId, other.workRuleId)) {
            return false;
        }
        if (!equalObjects(workRuleName, other.workRuleName)) {
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------------
    // BEGIN Parcelable API
    //---------------------------------------------------------------------------
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // editable and useTransferStringOnly are boxed to Boolean in this array and unboxed by the
        // Parcel constructor, so both always travel as entries 10 and 11.
        Object[] data = { this.id_local, this.orgJobId, this.orgJobPath, this.laborAccountId, this.laborAccountEntries, this.workRuleId, this.workRuleName, this.transferString, this.knownPlace, this.laborEntryNames, this.editable, this.useTransferStringOnly, this.orgJobPathName};
        // writeArray writes each element with Parcel.writeValue, so every entry, list items
        // included, must be a type writeValue supports; the array order must match the indices
        // read back in the Parcel constructor.
        dest.writeArray(data);
    }
    
    /**
     * Android looks this field up by the name CREATOR to rebuild instances from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<TransferInfo2> CREATOR = new Parcelable.Creator<TransferInfo2>() {
        public TransferInfo2 createFromParcel(Parcel in) {
            return new TransferInfo2(in);
        }
        
        public TransferInfo2[] newArray(int size) {
            return new TransferInfo2[size];
        }
    };
    
    public TransferInfo2(Parcel in) {
        // Passing this class's loader lets readArray rebuild entries whose classes belong to this
        // app, such as KnownPlace and the list items.
        Object[] data = in.readArray(this.getClass().getClassLoader());
        this.id_local = (String) data[0];
        this.orgJobId = (String) data[1];
        this.orgJobPath = (List<MapSelector>) data[2];
        
        this.laborAccountId = (String) data[3];
        this.laborAccountEntries = (List<LaborLevel>) data[4];
        
        this.workRuleId = (String) data[5];
        this.workRuleName = (String) data[6];
        
        this.transferString = (String) data[7];
        this.knownPlace = (KnownPlace) data[8];
        this.laborEntryNames = (List<String>) data[9];
        
        this.editable = (Boolean) data[10];
        this.useTransferStringOnly = (Boolean)data[11];
        // orgJobPathName sits last at index 12, after the two flags, so any change to the slot
        // order must be made here and in writeToParcel together.
        this.orgJobPathName = (String) data[12];
    
    }
    //---------------------------------------------------------------------------
    // END Parcelable API
    //---------------------------------------------------------------------------
}
