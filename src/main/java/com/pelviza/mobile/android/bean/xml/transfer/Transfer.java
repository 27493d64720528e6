/*
 * Holds one transfer: an org job, a labor account and a work rule selection, with an optional raw
 * transfer string and known place. It moves that data between three forms: XML written through an
 * XmlSerializer, XML read by SAX listeners, and an Android Parcel. pullXML binds listeners onto an
 * Element tree, and those listeners fill whichever Transfer the shared Context currently holds,
 * adding list items one at a time as their end tags arrive. generateXML writes the full stored
 * form, while the timecard update writers emit a smaller form carrying either the transfer string
 * alone or ids plus labor entry names. The parcel form is a fixed-order 13-slot array that
 * writeToParcel and the Parcel constructor must keep in step.
 */
package com.pelviza.mobile.android.bean.xml.transfer;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.mapselector.Node;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Transfer extends XmlBean implements Parcelable{
	
	/**
	 * Wrapper tags for the two timecard update writers: generateXMLForTimecardUpdate uses the
	 * lowercase name and generateXMLForTimecardUpdateForMRUTransfers the capitalised one, and the
	 * content inside them is the same.
	 */
	public static final String TRANSFER_TAG_NAME="transfer";
	public static final String MRU_TRANSFER_TAG_NAME="Transfer";
	private static final String EDITABLE_TAG_NAME="editable";
	private static final String KNOWN_PLACE_TAG_NAME = "knownPlace";
	private static final String ORGJOB_TAG_NAME="orgJob";
	private static final String LABORACCCOUNTID_TAG_NAME="laborAccountId";
	private static final String LABORACCOUNTENTRIES_TAG_NAME="laborAccountEntries";
	/**
	 * Labor level entries are nested one level deeper, under LABORACCOUNTENTRIES_TAG_NAME;
	 * generateLaborAccountXML writes this path and pullLaborAccountXML reads it, so the two must
	 * change together.
	 */
	private static final String LABORLEVELENTRY_TAG_NAME="laborlevelentry";
	private static final String WORKRULEID_TAG_NAME="workRuleId";
	private static final String WORKRULENAME_TAG_NAME="workRuleName";
	private static final String LABORENTRIES_TAG_NAME="transferLaborEntries";
	private static final String LABORENTRY_TAG_NAME="transferLaborEntry";
	private static final String ORGJOBID_TAG_NAME="orgJobId";
	private static final String ORGJOBPATH_TAG_NAME="orgJobPath";
	private static final String ORGJOBPATHNAME_TAG_NAME="orgJobPathName";
	private static final String TRANSFERSTRING_TAG_NAME="transferString";
	public static final String TRANSFER_DELIM = ";";
	public static final int TRANSFER_STRING_JOB_INDEX      =0;
	public static final int TRANSFER_STRING_LABORACCOUNT_INDEX   =1;
	public static final int TRANSFER_STRING_WORKRULE_INDEX=2;
	/**
	 * Carried through the parcel and checked by isNull, but never written to XML and not compared
	 * by equals.
	 */
	public String id_local;
	
	public String orgJobId;
	public String orgJobPathName;
	/**
	 * Ordered path of nodes; while pulling it stays null until the first orgJob element ends, then
	 * grows by one node per element.
	 */
	public List<Node> orgJobPath;
	
	public String laborAccountId;
	/**
	 * Full labor level entries, written only by generateXML; laborEntryNames holds the plain names
	 * sent in timecard updates.
	 */
	public List<LaborLevelEntry> laborAccountEntries;
	public List<String> laborEntryNames;
	
	public String workRuleId;
	public String workRuleName;
	
	public String transferString;
	/**
	 * Defaults to true and is written in every XML form, whichever branch produced the rest.
	 */
	public boolean editable = true;
	public KnownPlace knownPlace;
	
	/**
	 * All fields keep their defaults here, so isNull returns true on an instance built this way.
	 */
	public Transfer(){
		
	}
	
	/**
	 * Constructor using parcelable
	 * @param parcel
	 */
	public Transfer(Parcel parcel) {
		// The class loader lets the list and KnownPlace contents be rebuilt; every cast below
		// assumes the slot order used in writeToParcel, so a shifted index gives a
		// ClassCastException or a value in the wrong field.
		Object[] objects = parcel.readArray(getClass().getClassLoader());
		
		id_local = (String) objects[0];
		orgJobId = (String) objects[1];
		orgJobPath = (List) objects[2];
		laborAccountId = (String) objects[3];
		laborAccountEntries = (List) objects[4];
		workRuleId = (String) objects[5];
		workRuleName = (String) objects[6];
		transferString = (String) objects[7];
		knownPlace = (KnownPlace) objects[8];
		laborEntryNames = (List) objects[9];
		// Slots 10 and 11 come back boxed and are unboxed here. writeToParcel always puts a
		// Boolean in them, so they are never null when read.
		editable = (Boolean) objects[10];
		useTransferStringOnly = (Boolean) objects[11];
		orgJobPathName = (String) objects[12];
	}

	/**
	 * Chooses the branch in generateXMLForTransfers; it travels in the parcel at slot 11 but is
	 * neither written to XML nor compared by equals.
	 */
	public boolean useTransferStringOnly = false;
	
	@Override
	public int describeContents() {
		return 0;
	}

	public void generateXMLForTimecardUpdate(XmlSerializer serializer) throws Exception {
		serializer.startTag(null, TRANSFER_TAG_NAME);

		generateXMLForTransfers(serializer);

		serializer.endTag(null, TRANSFER_TAG_NAME);
	}

	public void generateXMLForTimecardUpdateForMRUTransfers(XmlSerializer serializer) throws Exception {
		serializer.startTag(null, MRU_TRANSFER_TAG_NAME);

		generateXMLForTransfers(serializer);

		serializer.endTag(null, MRU_TRANSFER_TAG_NAME);
	}
	
	/**
	 * Writes the request body without a wrapper tag, so the two timecard methods can share it;
	 * unlike generateXML it omits workRuleName, the nested labor level entries and the known
	 * place.
	 */
	public void generateXMLForTransfers(XmlSerializer serializer) throws Exception{
		if(this.useTransferStringOnly) {
			    // Generate XML for the Transfer string.
				if (this.transferString != null && this.transferString.length() > 0) {
					serializer.startTag(null, TRANSFERSTRING_TAG_NAME);
					serializer.text(this.transferString);
					serializer.endTag(null, TRANSFERSTRING_TAG_NAME);
				}
		}
		else {
			//generate xml for org job id
			if(orgJobId!=null){
				serializer.startTag(null, ORGJOBID_TAG_NAME);
				serializer.text(orgJobId);
				serializer.endTag(null, ORGJOBID_TAG_NAME);
			}
			if(orgJobPathName!=null){
				serializer.startTag(null, ORGJOBPATHNAME_TAG_NAME);
				serializer.text(orgJobPathName);
				serializer.endTag(null, ORGJOBPATHNAME_TAG_NAME);
			}
			if(orgJobPath!=null){
				serializer.startTag(null, ORGJOBPATH_TAG_NAME);
				for(Node node : orgJobPath){
					serializer.startTag(null, ORGJOB_TAG_NAME);
					node.generateXML(serializer);
					serializer.endTag(null, ORGJOB_TAG_NAME);
				}
				serializer.endTag(null, ORGJOBPATH_TAG_NAME);
			}
			
			//generate labor account xml
			if(laborAccountId!=null){
				serializer.startTag(null, LABORACCCOUNTID_TAG_NAME);
				serializer.text(laborAccountId);
				serializer.endTag(null, LABORACCCOUNTID_TAG_NAME);
			}
			
			//generate workrule xml
			if(workRuleId!=null){
				serializer.startTag(null, WORKRULEID_TAG_NAME);
				serializer.text(workRuleId);
				serializer.endTag(null, WORKRULEID_TAG_NAME);
			}
			// Names take priority over entries: with names ["A"] and two labor account entries,
			// exactly one transferLaborEntry with text "A" is written.
			if(laborEntryNames!=null && !laborEntryNames.isEmpty()){
				serializer.startTag(null, LABORENTRIES_TAG_NAME);
				for(String laborLevelEntryName : laborEntryNames){
					serializer.startTag(null, LABORENTRY_TAG_NAME);
					// A null name becomes an empty element, so the number of elements still
					// matches the list size.
					serializer.text(laborLevelEntryName!=null?laborLevelEntryName:"");
					serializer.endTag(null, LABORENTRY_TAG_NAME);
				}
				serializer.endTag(null, LABORENTRIES_TAG_NAME);
			}
			else if (!isLaborAccountEntriesEmpty()) {
				// Without labor entry names, fall back to the names of the labor account entries.
				serializer.startTag(null, LABORENTRIES_TAG_NAME);
				for (LaborLevelEntry entry : laborAccountEntries) {
					serializer.startTag(null, LABORENTRY_TAG_NAME);
					String laborEntryName = entry.name != null ? entry.name : "";
					serializer.text(laborEntryName);
					serializer.endTag(null, LABORENTRY_TAG_NAME);
				}
				serializer.endTag(null, LABORENTRIES_TAG_NAME);	
			}
		}
		// Written after either branch, so even a transfer with nothing else set produces an
		// editable element.
		serializer.startTag(null, EDITABLE_TAG_NAME);
		serializer.text(Boolean.toString(editable));
		serializer.endTag(null, EDITABLE_TAG_NAME);
	}
	
	/**
	 * Returns false only when at least one entry is non-null and not empty by its own isEmpty; for
	 * example [null, emptyEntry] gives true, and so do a null or empty list.
	 */
	protected boolean isLaborAccountEntriesEmpty() {
		if (laborAccountEntries != null && !laborAccountEntries.isEmpty()) {
			for (LaborLevelEntry entry : laborAccountEntries) {
				if (entry != null && !entry.isEmpty()) {
					return false;
				}
			}
		}
		else {
			return true;
		}
		return true;
	}
	

	/**
	 * Each clear method nulls the fields of one group, which makes the matching is...Clear check
	 * return true.
	 */
	public void clearJob(){
		orgJobId=null;
		orgJobPath=null;
		orgJobPathName=null;
	}
	
	public void clearLaborAccount(){
		laborAccountId=null;
		laborAccountEntries=null;
		laborEntryNames=null;
	}
	
	public void clearWorkRule(){
		workRuleId=null;
		workRuleName=null;		
	}
	
	/**
	 * Treats empty strings and empty lists like null; for example orgJobId "" with an empty path
	 * is clear here, even though isNull would return false.
	 */
	public boolean isJobClear(){
		return (orgJobId==null || orgJobId.isEmpty()) && 
				(orgJobPath==null || orgJobPath.size()==0) && 
				(orgJobPathName==null || orgJobPathName.isEmpty());
	}
	
	public boolean isLaborAccountClear(){
		return (laborAccountId==null || laborAccountId.isEmpty()) && 
				(laborAccountEntries==null || laborAccountEntries.size()==0) &&
				(laborEntryNames==null || laborEntryNames.isEmpty());
	}
	
	public boolean isWorkRuleClear(){
		return (workRuleId==null || workRuleId.isEmpty()) && 
				(workRuleName==null || workRuleName.isEmpty());
	}
	/*
	 * Is everything pretty much null or clear?
	 */
	public boolean isNull(){
		// Compares the parcelled fields other than orgJobPathName with their defaults from the no-arg constructor. editable
		// must still be true and useTransferStringOnly false for this to return true.
		return	id_local == null&&
				orgJobId == null&&
				orgJobPath == null&&
				laborAccountId == null&&
				laborAccountEntries == null&&
				workRuleId == null&&
				workRuleName == null&&
				transferString == null&&
				knownPlace == null&&
				laborEntryNames == null&&
				editable == true&&
				useTransferStringOnly== false;
	}
	
	/**
	 * Slot 12 was appended after the two booleans, so the Parcel constructor reads orgJobPathName
	 * last.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order of this array defines the slot indices the Parcel constructor reads. Keep it
		// at 13 entries, in step with objects[0] through objects[12].
		parcel.writeArray(new Object[]{			id_local,
												orgJobId,
												orgJobPath, 
												laborAccountId,
												laborAccountEntries, 
												workRuleId, 
												workRuleName, 
												transferString, 
												knownPlace ,
												laborEntryNames, 
												editable,
												useTransferStringOnly,
												orgJobPathName});
	}
	
	/**
	 * Required by the Parcelable contract; createFromParcel hands the parcel to the constructor
	 * that reads the 13 slots.
	 */
	public static final Parcelable.Creator<Transfer> CREATOR= new Parcelable.Creator<Transfer>() {
		
		@Override
		public Transfer[] newArray(int size) {
			return new Transfer[size];
		}
		
		@Override
		public Transfer createFromParcel(Parcel source) {
			return new Transfer(source);
		}
	};

	/**
	 * Stored form: job, then labor account, then work rule, then the optional transfer string and
	 * known place, then editable. pullXML reads the same tags back.
	 */
	@Override
	public void generateXML(XmlSerializer serializer) throws Exception{
		//generate xml for org job, labor account and work rule
		generateOrgJobXML(serializer);
		generateLaborAccountXML(serializer);
		generateWorkRuleXML(serializer);
		// Written whenever non-null, even when empty, unlike generateXMLForTransfers, which skips
		// a zero-length string.
		if(transferString!=null){
			serializer.startTag(null, TRANSFERSTRING_TAG_NAME);
			serializer.text(transferString);
			serializer.endTag(null, TRANSFERSTRING_TAG_NAME);
		}
		if(knownPlace!=null){
			serializer.startTag(null, KNOWN_PLACE_TAG_NAME);
			knownPlace.generateXML(serializer);
			serializer.endTag(null, KNOWN_PLACE_TAG_NAME);
		}
		serializer.startTag(null, EDITABLE_TAG_NAME);
		serializer.text(Boolean.toString(editable));
		serializer.endTag(null, EDITABLE_TAG_NAME);
	   
	}
	
	@Override
	public boolean equals(Object object) { 
		// instanceof is false for null, so equals(null) returns false here.
		if(!(object instanceof Transfer)){
			return false;
		}
		Transfer transferInfo = (Transfer) object;
		// Checks the groups in a fixed order and stops at the first mismatch; id_local and
		// useTransferStringOnly play no part in the result.
		if(!orgJobEquals(transferInfo)){
			return false;
		}
		if(!laborAccountEquals(transferInfo)){
			return false;
		}
		if(!workRuleEquals(transferInfo)){
			return false;
		}
		if(!equalObjects(transferString, transferInfo.transferString)) {
			return false;
		}
		if(!equalObjects(knownPlace, transferInfo.knownPlace)) {
			return false;
		}
		if(editable!=transferInfo.editable) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only binds listeners; nothing is parsed until the caller runs the SAX parse. Every listener
	 * writes into context.currentContext(), so all of them fill the same Transfer that the Context
	 * is building at that moment.
	 */
	public static Context<Transfer> pullXML(Element transferElement, StartEndListener<Transfer> startEndListener){
		final Context<Transfer> context = createContext(Transfer.class, transferElement, startEndListener);
		pullOrgJobXML(transferElement, context);
		pullLaborAccountXML(transferElement, context);
		pullWorkRuleXML(transferElement, context);
		
		// Fires once the element's text ends; a later element with the same tag overwrites the
		// earlier value.
		transferElement.getChild(TRANSFERSTRING_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				context.currentContext().transferString=body;
			}					
		});

		KnownPlace.bindXml(transferElement.getChild(KNOWN_PLACE_TAG_NAME), new StartEndListener<KnownPlace>() {
			@Override
			public void end(KnownPlace knownPlace) {
				// A known place without an id is dropped, leaving the field as it was.
				if(knownPlace.id!=null) {
					context.currentContext().knownPlace=knownPlace;
				}
			}
		});
		
		transferElement.getChild(EDITABLE_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				// Only "true", ignoring case, gives true; "yes", "1" or empty text all set
				// editable to false.
				context.currentContext().editable=Boolean.parseBoolean(body);
			}
		});
		
		return context;
	}

	/**
	 * Binds the work rule id and name tags; each listener overwrites its field with the element's
	 * text.
	 */
	private static void pullWorkRuleXML(Element transferElement,
			final Context<Transfer> context) {
		transferElement.getChild(WORKRULEID_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				context.currentContext().workRuleId=body;
			}					
		});
		
		transferElement.getChild(WORKRULENAME_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				context.currentContext().workRuleName=body;
			}					
		});
	}
	
	/**
	 * Writes each work rule field only when it is non-null; pullWorkRuleXML reads both tags back.
	 */
	public void generateWorkRuleXML(XmlSerializer serializer) throws IOException {
			if(workRuleId!=null){
				serializer.startTag(null, WORKRULEID_TAG_NAME);
				serializer.text(workRuleId);
				serializer.endTag(null, WORKRULEID_TAG_NAME);
			}
			if(workRuleName!=null){
				serializer.startTag(null, WORKRULENAME_TAG_NAME);
				serializer.text(workRuleName);
				serializer.endTag(null, WORKRULENAME_TAG_NAME);
			}
	}
	
	
	/**
	 * Both the id and the name must match; the first difference returns false.
	 */
	private boolean workRuleEquals(Transfer transferInfo) {
		if(!equalObjects(workRuleId, transferInfo.workRuleId)){
			return false;
		}
		if(!equalObjects(workRuleName, transferInfo.workRuleName)){
			return false;
		}
		return true;
	}

	private static void pullLaborAccountXML(Element transferElement,
			final Context<Transfer> context) {
		transferElement.getChild(LABORACCCOUNTID_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				context.currentContext().laborAccountId=body;
			}					
		});		
		// Each completed laborlevelentry is appended, so entries keep document order and a list
		// appears only once one arrives.
		LaborLevelEntry.pullXML(transferElement.getChild(LABORACCOUNTENTRIES_TAG_NAME).getChild(LABORLEVELENTRY_TAG_NAME), new StartEndListener<LaborLevelEntry>() {
			@Override
			public void end(LaborLevelEntry laborLevelentry) {
				context.currentContext().addLaborAccountEntry(laborLevelentry);
			}
		});
		transferElement.getChild(LABORENTRIES_TAG_NAME).getChild(LABORENTRY_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				// Created on the first name; later names are appended in order and duplicates are
				// kept.
				if(context.currentContext().laborEntryNames==null)
					context.currentContext().laborEntryNames = new ArrayList<String>();
				context.currentContext().laborEntryNames.add(body);
			}					
		});		
	}
	
	public void generateLaborAccountXML(XmlSerializer serializer) throws Exception {
			if(laborAccountId!=null){
				serializer.startTag(null, LABORACCCOUNTID_TAG_NAME);
				serializer.text(laborAccountId);
				serializer.endTag(null, LABORACCCOUNTID_TAG_NAME);
			}
			// An empty but non-null list still writes an empty wrapper element; pulling that back
			// adds no entries, so the field stays null.
			if(laborAccountEntries!=null){
				serializer.startTag(null, LABORACCOUNTENTRIES_TAG_NAME);
				for(LaborLevelEntry entry : laborAccountEntries){
					serializer.startTag(null, LABORLEVELENTRY_TAG_NAME);
					entry.generateXML(serializer);
					serializer.endTag(null, LABORLEVELENTRY_TAG_NAME);
				}
				serializer.endTag(null, LABORACCOUNTENTRIES_TAG_NAME);
			}
			
			// Here null names go straight to serializer.text, without the "" substitution that
			// generateXMLForTransfers makes.
			if(laborEntryNames!=null){
				serializer.startTag(null, LABORENTRIES_TAG_NAME);
				for(String laborEntryName : laborEntryNames){
					serializer.startTag(null, LABORENTRY_TAG_NAME);
					serializer.text(laborEntryName);
					serializer.endTag(null, LABORENTRY_TAG_NAME);					
				}
				serializer.endTag(null, LABORENTRIES_TAG_NAME);
			}
	}
	
	/**
	 * Compares id, entries and names in that order, returning false at the first mismatch.
	 */
	private boolean laborAccountEquals(Transfer transferInfo) {
		if(!equalObjects(laborAccountId, transferInfo.laborAccountId)){
			return false;
		}
		if(!equalLists(laborAccountEntries, transferInfo.laborAccountEntries)){
			return false;
		}
		if(!equalLists(laborEntryNames, transferInfo.laborEntryNames)){
			return false;
		}
		return true;
	}

	/**
	 * Binds the org job id, path name and path tags; a Node is built for each orgJob element under
	 * orgJobPath and appended to the current Transfer.
	 */
	private static void pullOrgJobXML(Element transferElement,
			final Context<Transfer> context) {
		transferElement.getChild(ORGJOBID_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				context.currentContext().orgJobId=body;
			}					
		});		
		transferElement.getChild(ORGJOBPATHNAME_TAG_NAME).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				context.currentContext().orgJobPathName=body;
			}					
		});			
		Node.pullXml(transferElement.getChild(ORGJOBPATH_TAG_NAME).getChild(ORGJOB_TAG_NAME), new StartEndListener<Node>() {
			@Override
			public void end(Node localOrgJob) {
				context.currentContext().addOrgJobPath(localOrgJob);		
			}
		});
	}
	
	/**
	 * Same tags and order as the job part of generateXMLForTransfers, so both forms read back
	 * through pullOrgJobXML.
	 */
	public void generateOrgJobXML(XmlSerializer serializer) throws Exception{
			if(orgJobId!=null){
				serializer.startTag(null, ORGJOBID_TAG_NAME);
				serializer.text(orgJobId);
				serializer.endTag(null, ORGJOBID_TAG_NAME);
			}
			if(orgJobPathName!=null){
				serializer.startTag(null, ORGJOBPATHNAME_TAG_NAME);
				serializer.text(orgJobPathName);
				serializer.endTag(null, ORGJOBPATHNAME_TAG_NAME);
			}
			if(orgJobPath!=null){
				serializer.startTag(null, ORGJOBPATH_TAG_NAME);
				for(Node node : orgJobPath){
					serializer.startTag(null, ORGJOB_TAG_NAME);
					node.generateXML(serializer);
					serializer.endTag(null, ORGJOB_TAG_NAME);
				}
				serializer.endTag(null, ORGJOBPATH_TAG_NAME);
			}
	}
	
	/**
	 * Compares id, then path name, then the path list, returning false at the first mismatch.
	 */
	private boolean orgJobEquals(Transfer transferInfo) {
		if(!equalObjects(orgJobId, transferInfo.orgJobId)){
			return false;
		}
		if(!equalObjects(orgJobPathName, transferInfo.orgJobPathName)){
			return false;
		}
		if(!equalLists(orgJobPath, transferInfo.orgJobPath)){
			return false;
		}
		return true;
	}

	/**
	 * Lazily creates the list so that a transfer with no entries keeps a null field, which isNull
	 * and the null checks in the writers rely on.
	 */
	private void addLaborAccountEntry(LaborLevelEntry laborLevelentry) {
		if(laborAccountEntries==null){
			laborAccountEntries = new ArrayList<LaborLevelEntry>();				
		}
		laborAccountEntries.add(laborLevelentry);
	}
	
	/**
	 * Same lazy creation as addLaborAccountEntry; nodes are appended in the order their elements
	 * end.
	 */
	private void addOrgJobPath(Node node) {
		if(orgJobPath==null){
			orgJobPath = new ArrayList<Node>();				
		}
		orgJobPath.add(node);
	}
}
