package com.pelviza.mobile.android.bean.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;
import com.pelviza.mobile.android.transfer.TransferSelection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * TransferRecord wraps TransferInfo2 with record related information used in the Android application,
 * such as the transfer string and the values taken from a scanned barcode.
 * <p>
 * It also writes the transfer as XML and splits the transfer string into its org job path,
 * labor account and work rule parts.
 */
public final class TransferRecord extends TransferInfo2 implements SelectableItem, Comparable<TransferRecord>
{
	private static final String XML_ORGJOBPATHNAME = "orgJobPathName"; //$NON-NLS-1$
	private static final String XML_LABOR_ACCOUNT_ENTRIES = "laborAccountEntries"; //$NON-NLS-1$
	private static final String XML_LABOR_LEVEL_ENTRY = "laborlevelentry"; //$NON-NLS-1$
	private static final String XML_WORKRULENAME = "workRuleName"; //$NON-NLS-1$
	private static final String XML_TRANSFER_STRING = "transferString"; //$NON-NLS-1$
	private static final String BLANK_STRING = ""; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String TRANSFER = "transfer"; //$NON-NLS-1$
	private static final String SEP_LABOR_ACCOUNT = "/"; //$NON-NLS-1$
	private static final String SEP_TRANSFER_STRING = ";"; //$NON-NLS-1$
	private boolean isBarcodeScan;
  private String barcodeOrgJobPath;
  private String barcodeLaborAccountEntries;

  public TransferRecord() 
  {
  }

  public TransferRecord(TransferInfo2 transferInfo) 
  {
    super();
    id_local = transferInfo.id_local;
    orgJobPath = transferInfo.orgJobPath;
    orgJobId = transferInfo.orgJobId;
    laborAccountId = transferInfo.laborAccountId;
    laborAccountEntries = transferInfo.laborAccountEntries;
    workRuleId = transferInfo.workRuleId;
    workRuleName = transferInfo.workRuleName;
    transferString = transferInfo.transferString;
    laborEntryNames = transferInfo.laborEntryNames;
  }
 
  public TransferRecord(String id, String name) 
  {
  	this.id_local = id;
  	this.transferString = name;
  }
	
	/**
	 * Only the label is carried over, as transferString. The id argument is not stored.
	 */
	public TransferRecord createItem(String id, String name)
	{
		TransferRecord record = new TransferRecord();
		record.transferString = name;
		return record;
	}
	
  public String getLabel() 
  {
  	return transferString
  			;
  }

  public void setIconEnabled(boolean isIconEnabled) { }

  public boolean isIconEnabled() { return false; }
  
  /**
   * Deep copy through a Parcel round trip. The position must be rewound to 0 before reading, and
   * the Parcel is recycled only after the copy is built.
   */
  public TransferRecord clone() {
    Parcel p = Parcel.obtain();
    writeToParcel(p, 0);
    p.setDataPosition(0);
    TransferRecord ti = TransferRecord.CREATOR.createFromParcel(p);
    p.recycle();
    return ti;
  }
  
  /**
   * Compares transferString ignoring case. Two null strings compare equal, and a null sorts
   * before a non-null.
   */
  public int compareTo(TransferRecord rhs)
  {
    if(transferString != null && rhs.transferString != null)
      return transferString.compareToIgnoreCase(rhs.transferString);
    else if ( transferString == null && rhs.transferString == null)
    	return 0;
    else
    	return transferString == null ? -1 : 1;
  }
  
  public boolean equals(Object rhs) {
    return rhs !=  null && rhs instanceof TransferRecord && compareTo((TransferRecord)rhs) == 0;
  }

  /**
   * Optional parts are omitted when null. Each labor level always gets an entry element, even
   * without a name, so entry positions are preserved. This call also permanently strips trailing
   * semicolons from transferString.
   */
  public void writeXml(XmlSerializer serializer, TransferSelection transferSelectionState) throws IOException 
  {
    serializer.startTag(null, TRANSFER);
    String orgJobPathName = getOrgJobPathName(transferSelectionState); 
    if (orgJobPathName != null) { 
      serializer.startTag(null, XML_ORGJOBPATHNAME);
      serializer.text(orgJobPathName);
      serializer.endTag(null, XML_ORGJOBPATHNAME);
    }
    if (laborAccountEntries != null) {
      serializer.startTag(null, XML_LABOR_ACCOUNT_ENTRIES);
      for (LaborLevel ll : laborAccountEntries) {
        serializer.startTag(null, XML_LABOR_LEVEL_ENTRY);
        if (ll.name!=null) {
          serializer.startTag(null, NAME);
          serializer.text(ll.name);
          serializer.endTag(null, NAME);
        }
        serializer.endTag(null, XML_LABOR_LEVEL_ENTRY);
      }
      serializer.endTag(null, XML_LABOR_ACCOUNT_ENTRIES);
    }
    if (workRuleName != null) {
      serializer.startTag(null, XML_WORKRULENAME);
      serializer.text(workRuleName);
      serializer.endTag(null, XML_WORKRULENAME);
    }
    if (transferString != null) {
      //Output transferString after removing any eventual trailing semicolons.
      while (transferString.endsWith(SEP_TRANSFER_STRING)) {
        transferString = transferString.substring(0, transferString.length() - 1);
      }
      // A string made only of semicolons becomes empty here and is not written.
      if (transferString.length() > 0) {
        serializer.startTag(null, XML_TRANSFER_STRING);
        serializer.text(transferString);
        serializer.endTag(null, XML_TRANSFER_STRING);
      }
    }
    serializer.endTag(null, TRANSFER);
  }

public static final Parcelable.Creator<TransferRecord> CREATOR = new Parcelable.Creator<TransferRecord>() {
    public TransferRecord createFromParcel(Parcel in) {
      return new TransferRecord(in);
    }

    public TransferRecord[] newArray(int size) {
      return new TransferRecord[size];
    }

  };

  /**
   * Reads the three barcode fields in the same order writeToParcel writes them: isBarcodeScan,
   * barcodeOrgJobPath, barcodeLaborAccountEntries.
   */
  public TransferRecord(Parcel in) {
    super(in);
    Object[] jobIn = in.readArray(TransferRecord.class.getClassLoader());
    isBarcodeScan = (Boolean)jobIn[0];
  	barcodeOrgJobPath = (String)jobIn[1];	
    barcodeLaborAccountEntries = (String)jobIn[2];
  }  
  public boolean hasLaborAccount(){
      return laborAccountId != null && isLaborEntriesEmpty();
  }
	  
  @Override
  public String getId()
  {
  	// A null id_local is reported as an empty string.
  	return id_local==null ? "" : id_local; //$NON-NLS-1$
  }
	
  public int hashCode()
  {
  	return hashIgnoreCase(transferString);
  }
	
	/**
	 * Returns the laborAccountEntries transfer barcode value.
	 * 
	 * @return the laborAccountEntries transfer barcode value if transfer has been scanned, null if it has not been scanned.
	 */
	 public String getBarcodeLaborAccountEntries() {
    return barcodeLaborAccountEntries;
  }
	 
	 public String getBarcodeOrgJobPath()
  {
    return barcodeOrgJobPath;
  }
	 
	 public boolean isBarcodeScan()
	 {
	   return isBarcodeScan;
	 }

  /**
   * Sets transfer string. 
   * 
   */
  public void setName(String newName)
  {
    transferString = newName;
  }
  
	/**
	 * Parses a transfer string and sets orgJobPath, laborAccountEntries, workRuleName, and transferString.
	 * 
	 * @param xml				Transfer string with up to three semicolon separated parts. 
	 * @param showOrgJobPath      Flag showing whether org job path visible, true if visible or false if hidden.
   * @param showLaborAccounts   Flag showing whether labor accounts visible, true if visible or false if hidden.
   * @param showWorkRules       Flag showing whether work rules visible, true if visible or false if hidden.
   * @return true if the string was parsed, false otherwise.
	 */
	public boolean parseTransferString(String xml, boolean showOrgJobPath, boolean showLaborAccounts, boolean showWorkRules) {
		boolean beenUpdated = false;
		if ( xml != null && (xml.length() > 0) ) {
			// String.split drops trailing empty parts, so "A;;" counts as one part.
			ArrayList<String> transferStrings = (ArrayList<String>)splitString(xml, SEP_TRANSFER_STRING);
			int numItems = transferStrings.size();
			// we can't get more than 3 values
			if ( numItems <= 3 ) {
				// Cleared first so that parts missing from the new string do not keep old values.
				laborAccountEntries = null;
				workRuleName = null;
				StringBuffer newTransferString = new StringBuffer();
				
				for (int index = 0; index < numItems; index++) {
					switch (index) {
					case 0:
						// org job path
						parseOrgJobPath(transferStrings.get(index), showOrgJobPath, newTransferString);
						break;
					case 1:
						// labor accounts
						parseLaborAccounts(showLaborAccounts, newTransferString, transferStrings.get(index));
						break;
					case 2:
						// work rules
						parseWorkRuleName(newTransferString, transferStrings.get(index), showWorkRules);
						break;
					}
				}
					
				if (!BLANK_STRING.equals(newTransferString.toString().trim())) {
					transferString = newTransferString.toString();
				} else {
					transferString  = null;
				}
				
				// we might need to remove trailing semicolons from the newTransferString
				if (transferString != null) {
					while (transferString.endsWith(SEP_TRANSFER_STRING)) {
						transferString = transferString.substring(0, transferString.length() - 1);
					}
				}
				
				beenUpdated = true;
			}
		}
		return beenUpdated;
	}

  /**
   * Leaves orgJobPath as an empty list and keeps the raw text only as the barcode org path.
   * getOrgJobPathName therefore falls through to the barcode value. isBarcodeScan is set here but
   * never reset.
   */
  private void parseOrgJobPath(String transferStringPart, boolean visible, StringBuffer outputString) {
    // need to reset the values to null in case they weren't included in this orgJobPath string
    orgJobPath = null;
    setBarcodeOrgJobPath(null);
    
    if (visible) {
      if (transferStringPart != null && transferStringPart.length() > 0) {
        // extract the barcodeOrgJobPath from the string
        orgJobPath = new ArrayList<MapSelector>();       
        setBarcodeScan(true);
        setBarcodeOrgJobPath(transferStringPart);
        outputString.append(transferStringPart);
      } 
      // keep semicolon separation between the fields
      outputString.append(SEP_TRANSFER_STRING);
    }
  }

  /**
   * Empty segments between slashes become LaborLevel entries with a null name. For example, "A//C"
   * gives [A, null, C].
   */
  private void parseLaborAccounts(boolean visible, StringBuffer outputString, String transferStringPart) {
    if (visible) {
      if (transferStringPart != null && transferStringPart.length() > 0) {
        // extract the barcodeLaborAccounts from the string
        ArrayList<String> laborElements = (ArrayList<String>)splitString(transferStringPart, SEP_LABOR_ACCOUNT);
        int numLaborElements = laborElements.size();
        laborAccountEntries = new ArrayList<LaborLevel>();
        for (int jobIndex=0; jobIndex < numLaborElements; jobIndex++) {
          String currentLaborElement = laborElements.get(jobIndex);
        	LaborLevel ll = new LaborLevel();
          if (currentLaborElement.length() > 0) {
            ll.name = currentLaborElement;
          }
          else ll.name = null;
          laborAccountEntries.add(ll);
        }
        // save the barcode scanned labor entries
        setBarcodeLaborAccountEntries(transferStringPart);
        outputString.append(transferStringPart);
      }
      // keep semicolon separation between the fields
      outputString.append(SEP_TRANSFER_STRING);
    }
  }
	
	  /**
	   * No separator is appended after the last field.
	   */
	  private void parseWorkRuleName(StringBuffer outputString, String transferStringPart, boolean visible) {
	    if (transferStringPart == null || transferStringPart.length() <= 0 || !visible) return;
	    workRuleName = transferStringPart;
	    outputString.append(transferStringPart);
	  }
	
	/**
	 * The separator is treated as a regex; "/" and ";" have no special meaning there. Trailing
	 * empty strings are dropped.
	 */
	private List<String> splitString(String toSplit, String splitPattern)
	{
	  return new ArrayList<String>(Arrays.asList(toSplit.split(splitPattern)));
	}
	

	/**
	 * A three-part string is returned as is. Otherwise the parts fill only the visible slots, in
	 * order. Example: with the org path hidden, "B;D" gives [null, "B", "D"]. Returns null when
	 * transferString is null or splits into nothing.
	 */
	protected String[] splitTransferString(TransferSelection transferSelectionState) 
	{
	  String[] elements = null;
	  String[] rv = null;
	  if(transferString != null)
	  {
	    // A null selection state is replaced by a default TransferSelection, and its flags decide
	    // the mapping.
	    if(transferSelectionState == null)
	      transferSelectionState =  new TransferSelection();
	    elements = transferString.split(SEP_TRANSFER_STRING);
	    if(elements.length == 3)
	    {
	      rv = elements;
	    }
	    else
	    {
	      if( elements.length > 0) 
	      {
	        rv = new String[3];
	        int curIndex = 0;
	        if(transferSelectionState.showOrgJobPath)
	          rv[curIndex++] = elements[0];
	        if(transferSelectionState.showLaborAccounts)
	        {
	          if(curIndex < elements.length)
	            rv[1] = elements[curIndex++];
	          else
	            curIndex++;
	        }
	        if(transferSelectionState.showWorkRules)
	        {
	          if(curIndex < elements.length)
	            rv[2] = elements[curIndex];
	        }
	      }
	    }
	      
	  }
	  return rv;
	}
	
	/**
	 * Labor entries are joined with "/". A null name keeps its separator, so [A, null, C] gives
	 * "A//C". Otherwise the second slot of the split transfer string is used.
	 */
	public String getLaborAccountName( TransferSelection transferSelectionState )
	{
	  if( !isLaborEntriesEmpty())
	  {
	    StringBuilder sb = new StringBuilder();  
	    for(int i = 0;i<laborAccountEntries.size();i++)
	    {
	      if( laborAccountEntries.get(i).name != null)
	        sb.append(laborAccountEntries.get(i).name);
	      if(i != laborAccountEntries.size() -1 )
	        sb.append(SEP_LABOR_ACCOUNT);
	    }
	    return sb.toString();
	  }
	  else if(transferString != null)
	  {
	    String[] transferElements = splitTransferString(transferSelectionState);
	      return (transferElements != null && transferElements.length >1) ? transferElements[1] : null;
	  }
	  return null;
	}

  /**
   * Sources are tried in priority order: the org job path names joined with "/", then the barcode
   * org path, then the first slot of the transfer string.
   */
  public String getOrgJobPathName(TransferSelection transferSelectionState)
  {
		String rv = null;
		if (orgJobPath != null && orgJobPath.size() > 0) {
	    StringBuilder sb = new StringBuilder();  
		  for (int i = 0; i < orgJobPath.size(); i++) {
	      sb.append(orgJobPath.get(i).name);
		    if (i != orgJobPath.size() -1 )
	        sb.append(SEP_LABOR_ACCOUNT);
		  }
			rv = sb.toString();
		} else if (isBarcodeScan) {
		  rv = getBarcodeOrgJobPath();
		} else if (transferString != null) {
		  String[] transferElements = splitTransferString(transferSelectionState);
		  return (transferElements != null) ? transferElements[0] : null;
		}
		return rv;
  }

	public String getTransferString()
	{
		return transferString;
	}
	
	public String getWorkRuleName(TransferSelection transferSelectionState)
	{
	  // Derives the name from the third slot only when a non-empty workRuleId exists and no name
	  // is cached. The result is stored back into workRuleName.
	  if(transferString != null && workRuleName==null && workRuleId != null && !workRuleId.isEmpty() && workRuleName == null)
    {
      String[] transferElements = splitTransferString(transferSelectionState);
	    if(transferElements != null && transferElements.length > 2)
	      workRuleName = transferElements[2];
	    else
	      workRuleName = null;
    }
	  return workRuleName;	
	}
  
	/**
	 * Sets the LaborAccountEntries transfer barcode value.
	 * 
	 * @param barcode				New laborAccountEntries transfer barcode value.
	 */
	public void setBarcodeLaborAccountEntries(String barcode) {
	  barcodeLaborAccountEntries = barcode;
	}
	 
  public void setBarcodeOrgJobPath(String barcode)
  {
    barcodeOrgJobPath = barcode;
  }
  
  public void setBarcodeScan(boolean val)
  {
    isBarcodeScan = val;
  }
  
  public void writeToParcel(Parcel out, int flags) 
  {
    super.writeToParcel(out, flags);
    Object[] justOut = { isBarcodeScan, barcodeOrgJobPath, barcodeLaborAccountEntries };
    out.writeArray(justOut);
  }
}
