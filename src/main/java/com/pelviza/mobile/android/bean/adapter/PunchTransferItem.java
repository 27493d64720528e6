package com.pelviza.mobile.android.bean.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.mapselector.Node;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelEntry;
import com.pelviza.mobile.android.transfer.TransferContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Transfer entry for icon lists. Items sort and compare equal by transferString, ignoring case.
 * The barcode fields are held here and parceled after the Transfer fields.
 */
public final class PunchTransferItem extends Transfer implements SimpleCodeListAdapter.ItemWithIcon, Comparable<PunchTransferItem>
{

	private boolean isBarcodeScan;
	private String barcodeOrgJobPath;
	private String barcodeLaborAccountEntries;

	public String getId()
	{
		// Never returns null. A missing id reads as an empty string.
		return (id_local != null) ? id_local : "";
	}

	public String getText()
	{
		return transferString;
	}

	public void setText(String value)
	{
		transferString = value;
	}

	public boolean getIconState()
	{
		return false;
	}

	public void setIconState(boolean state)
	{
	}

	public SimpleCodeListAdapter.ItemWithIcon create(String id, String text)
	{
		PunchTransferItem item = new PunchTransferItem();
		item.id_local = id;
		item.transferString = text;

		return item;
	}

	@Override
	public int compareTo(PunchTransferItem another)
	{
		// Two items whose transferString is null compare as 0, so they are equal.
		int returnValue = 0;
		if ((transferString != null) && (another.transferString != null))
		{
			returnValue = transferString.compareToIgnoreCase(another.transferString);
		}
		else
		{
			if ((transferString != null) || (another.transferString != null))
				returnValue = (transferString != null) ? 1 : -1;
		}
		return returnValue;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object != null && object instanceof PunchTransferItem)
		{
			// Equality follows compareTo, so items with the same transferString (ignoring case)
			// are equal even when their ids differ.
			return (compareTo((PunchTransferItem) object) == 0);
		}
		return false;
	}

	@Override
	public int hashCode()
	{		
		return super.hashCode();
	}

	public PunchTransferItem()
	{
	}

	/**
	 * Don't use this to clone objects, it copies only some of the outer fields.
	 * 
	 * @see #clone()
	 * @param item
	 */
	public PunchTransferItem(Transfer item)
	{
		// Lists are assigned by reference, so this item and item share orgJobPath,
		// laborAccountEntries and laborEntryNames. The barcode fields keep their defaults.
		this.id_local = item.id_local;
		this.orgJobPath = item.orgJobPath;
		this.orgJobId = item.orgJobId;
		this.laborAccountId = item.laborAccountId;
		this.laborAccountEntries = item.laborAccountEntries;
		this.workRuleId = item.workRuleId;
		this.workRuleName = item.workRuleName;
		this.transferString = item.transferString;
		this.laborEntryNames = item.laborEntryNames;
	}

	/**
	 * The same outer fields from a transfer the B parser read (latest used transfers); its org path
	 * and labor entries are of the B types, so they are left out and the transfer string stands
	 * for them.
	 */
	public PunchTransferItem(TransferInfo2 item)
	{
		this.id_local = item.id_local;
		this.orgJobId = item.orgJobId;
		this.laborAccountId = item.laborAccountId;
		this.workRuleId = item.workRuleId;
		this.workRuleName = item.workRuleName;
		this.transferString = item.transferString;
		this.laborEntryNames = item.laborEntryNames;
	}

	public PunchTransferItem(String id, String transferString)
	{
		this.id_local = id;
		this.transferString = transferString;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Write order is the Transfer fields, then one array of three values. The Parcel
		// constructor reads in the same order, so the two must change together.
		super.writeToParcel(out, flags);
		out.writeArray(new Object[] { isBarcodeScan, barcodeOrgJobPath, barcodeLaborAccountEntries });
	}

	public PunchTransferItem(Parcel in)
	{
		super(in);
		// Slots are fixed: a Boolean, then the barcode job path, then the barcode labor string.
		Object[] objects = in.readArray(this.getClass().getClassLoader());
		isBarcodeScan = (Boolean) objects[0];
		barcodeOrgJobPath = (String) objects[1];
		barcodeLaborAccountEntries = (String) objects[2];
	}

	/**
	 * Generates proper XML for syncing with server.
	 * 
	 * @param serializer
	 * @throws IOException
	 */
	public void generateXML(XmlSerializer serializer, TransferContext transferContext) throws IOException
	{
		serializer.startTag(null, "transfer");
		String path = getPathFromJobPathList(transferContext);
		if (path != null)
		{
			serializer.startTag(null, "orgJobPathName");
			serializer.text(path);
			serializer.endTag(null, "orgJobPathName");
		}
		
		if (laborAccountEntries != null)
		{
			serializer.startTag(null, "laborAccountEntries");
			
			for (LaborLevelEntry levelEntry : laborAccountEntries)
			{
				// An entry with a null name still writes an empty laborlevelentry element, so
				// entry positions are kept.
				serializer.startTag(null, "laborlevelentry");
				
				if (levelEntry.name != null)
				{
					serializer.startTag(null, "name");
					serializer.text(levelEntry.name);
					serializer.endTag(null, "name");
				}
				serializer.endTag(null, "laborlevelentry");
			}
			
			serializer.endTag(null, "laborAccountEntries");
		}
		
		if (workRuleName != null)
		{
			serializer.startTag(null, "workRuleName");
			serializer.text(workRuleName);
			serializer.endTag(null, "workRuleName");
		}
		
		if (transferString != null)
		{
			// strip out semicolons at the end of the string
			while (transferString.endsWith(";"))
			{
				// This rewrites the field itself. For example, "A;B;;" becomes "A;B". A string of
				// only semicolons becomes empty, and no element is written.
				transferString = transferString.substring(0, transferString.length() - 1);
			}
			
			if (transferString.length() > 0)
			{
				serializer.startTag(null, "transferString");
				serializer.text(transferString);
				serializer.endTag(null, "transferString");
			}
		}
		
		serializer.endTag(null, "transfer");
	}

	/**
	 * Does a complex hunt for the path from the system. If the path is
	 * available from a set of terminal nodes, this is probably a better method
	 * of retrieving that path.
	 * 
	 * If the node list parsing is unsuccessful, then the transferString is used
	 * for the path.
	 * 
	 * @return
	 */
	public String getPathFromJobPathList(TransferContext transferContext)
	{
		String path = null;
		// Sources in priority order: node names, then the barcode path, then the first field of
		// transferString. A barcode parse leaves orgJobPath as an empty list, so the size check
		// falls through to the barcode branch. Nodes "Org" and "Dept" give "Org/Dept".
		if ((orgJobPath != null) && (orgJobPath.size() > 0))
		{
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < orgJobPath.size(); i++)
			{
				builder.append(orgJobPath.get(i).name);
				if (i != (orgJobPath.size() - 1))
				{
					builder.append("/");
				}

			}
			path = builder.toString();
		}
		else if (isBarcodeScan())
		{
			path = getBarcodeOrgJobPath();
		}
		else if (transferString != null)
		{
			String[] splitStrings = parseTransferString(transferContext);

			if (splitStrings != null)
			{
				// This may be null when org/job is disabled in the context.
				path = splitStrings[0];
			}
		}

		return path;
	}

	/**
	 * We iterate over our labor account entries and build up a path that is
	 * used for display.
	 * 
	 * If labor account Entries are not populated, we use the transfer string.
	 * 
	 * @param transferContext
	 * @return
	 */
	public String getLaborAccountPath(TransferContext transferContext)
	{
		String path = null;
		if (!isLaborAccountEntriesEmpty())
		{
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < laborAccountEntries.size(); i++)
			{
				LaborLevelEntry laborLevelEntry = laborAccountEntries.get(i);

				if (laborLevelEntry.name != null)
				{
					sb.append(laborLevelEntry.name);
				}

				// TODO - this will happen even when names for a given element
				// are null, but I don't think that's a big deal.
				if (i != (laborAccountEntries.size() - 1))
				{
					sb.append("/");
				}

			}
			path = sb.toString();
		}
		else if (transferString != null)
		{
			String[] split = parseTransferString(transferContext);
			if (split != null && split.length > 1)
			{
				// This is the labor part of the parsed string. It is null when labor account is
				// disabled in the context.
				path = split[1];
			}
		}
		return path;
	}

	/**
	 * Does _enough_ checking to ensure we don't end up out of range.
	 * 
	 * supported formats
	 * 
	 * barcode string = job path;labor path;rule name
	 * 
	 * returns true upon successful parsing and setting.
	 * 
	 * @param value
	 */
	public boolean parseBarcodeString(String value, boolean isOrgJobEnabled, boolean isLaborAccountEnabled, boolean isWorkRuleEnabled)
	{
		boolean parseSuccessful = false;

		if (value != null && value.length() > 0)
		{
			// String.split drops trailing empty fields. For example, "J;;" yields only ["J"], so
			// the labor and rule steps are skipped.
			List<String> splitString = splitBarcodeString(value, ";");

			int loopCount = splitString.size();

			// More than three fields fails and leaves every field untouched.
			if (loopCount <= 3)
			{
				// Cleared first so old values never survive for parts missing from the barcode. A
				// value made only of semicolons splits to zero fields: it returns true and clears
				// these and transferString, but leaves the org job path as it was.
				laborAccountEntries = null;
				workRuleName = null;

				parseSuccessful = true;

				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < loopCount; i++)
				{
					switch (i)
					{
					case 0:
						processJobString(splitString.get(i), isOrgJobEnabled, sb);
						break;
					case 1:
						processLaborLevelString(isLaborAccountEnabled, sb, splitString.get(i));
						break;
					case 2:
						processWorkRuleString(sb, splitString.get(i), isWorkRuleEnabled);
						break;
					default:
						break;
					}
				}

				// A whitespace-only result becomes null. With all parts enabled, job "J", labor
				// "A/B" and rule "R" give "J;A/B;R". With labor disabled they give "J;R".
				transferString = "".equals(sb.toString().trim()) ? null : sb.toString();

				if (transferString != null)
				{
					// strip out semicolons at the end of the string
					while (transferString.endsWith(";"))
					{
						// With the rule disabled, "J;A/B;" becomes "J;A/B".
						transferString = transferString.substring(0, transferString.length() - 1);
					}
				}
			}
		}

		return parseSuccessful;
	}

	private void processJobString(String jobPathString, boolean isOrgJobEnabled, StringBuffer sb)
	{
		// The org job state is reset even when org/job is disabled. The empty list created below
		// marks the path as coming from the barcode.
		orgJobPath = null;
		setBarcodeOrgJobPath(null);
		if (isOrgJobEnabled)
		{
			if (jobPathString != null && jobPathString.length() > 0)
			{
				orgJobPath = new ArrayList<Node>();
				setIsBarCodeScan(true);
				setBarcodeOrgJobPath(jobPathString);
				sb.append(jobPathString);
			}
			// The separator is added whenever the part is enabled, even if it is empty. This keeps
			// field positions matching the enabled flags that parseTransferString uses.
			sb.append(";");
		}
	}

	private void processLaborLevelString(boolean isLaborAccountEnabled, StringBuffer sb, String value)
	{
		if (isLaborAccountEnabled)
		{
			if (value != null && value.length() > 0)
			{

				// Interior empty pieces are kept, and trailing ones are dropped. "A//C" gives the
				// entries A, null and C. "A/" gives only A.
				List<String> splitPiece = splitBarcodeString(value, "/");
				int length = splitPiece.size();
				laborAccountEntries = new ArrayList<LaborLevelEntry>();

				for (int i = 0; i < length; i++)
				{
					String string = splitPiece.get(i);

					LaborLevelEntry laborLevelEntry = new LaborLevelEntry();
					if (string.length() > 0)
					{
						laborLevelEntry.name = (string);
					}
					else
					{
						laborLevelEntry.name = (null);
					}
					laborAccountEntries.add(laborLevelEntry);
				}

				setBarcodeLaborAccountEntries(value);
				sb.append(value);
			}

			sb.append(";");
		}
	}

	private void processWorkRuleString(StringBuffer sb, String value, boolean isWorkRuleEnabled)
	{
		// No separator follows the last part.
		if (value != null && value.length() > 0 && isWorkRuleEnabled)
		{
			workRuleName = value;
			sb.append(workRuleName);
		}
	}

	private List<String> splitBarcodeString(String value, String delimiter)
	{
		// split takes a regular expression. ";" and "/" have no special meaning in one. The result
		// is copied into an ArrayList.
		return new ArrayList<String>(Arrays.asList(value.split(delimiter)));
	}

	public void setIsBarCodeScan(boolean value)
	{
		isBarcodeScan = value;
	}

	public boolean isBarcodeScan()
	{
		return isBarcodeScan;
	}

	public void setBarcodeOrgJobPath(String value)
	{
		barcodeOrgJobPath = value;
	}

	public String getBarcodeOrgJobPath()
	{
		return barcodeOrgJobPath;
	}

	public String getBarcodeLaborAccountEntries()
	{
		return barcodeLaborAccountEntries;
	}

	public void setBarcodeLaborAccountEntries(String barcodeLaborAccountEntries)
	{
		this.barcodeLaborAccountEntries = barcodeLaborAccountEntries;
	}

	public String getTransferString()
	{
		return transferString;
	}

	public String getWorkRuleName(TransferContext transferContext)
	{
		// The name is derived from transferString only when a workRuleId exists and no name is set
		// yet. The result is stored in workRuleName.
		if (transferString != null && workRuleName == null && workRuleId != null && !workRuleId.isEmpty())
		{
			if (workRuleName == null)
			{
				String[] transferStringSplit = parseTransferString(transferContext);

				if (transferStringSplit != null && transferStringSplit.length > 2)
				{
					workRuleName = transferStringSplit[2];
				}
				else
				{
					workRuleName = null;
				}
			}
		}

		return workRuleName;
	}

	/**
	 * Retrieves the org, job, and rule from the transfer string and returns an
	 * array of Strings. If the string does not exist for a particular element,
	 * a null value is placed in the array.
	 * 
	 * @return
	 */
	protected String[] parseTransferString(TransferContext transferContext)
	{
		String[] returnArray = null;

		if (transferString != null)
		{

			if (transferContext == null)
			{
				transferContext = new TransferContext();
			}

			// Exactly three fields are used as they are. Any other count is spread over the parts
			// enabled in the context, and disabled parts stay null. For example, "J;R" with labor
			// disabled gives [J, null, R]. Only semicolons split to zero fields and return null.
			String[] splitString = transferString.split(";");

			if (splitString.length != 3)
			{
				// fill gaps
				if (splitString.length > 0)
				{
					returnArray = new String[3];
					int stringArrayIndex = 0;

					if (transferContext.orgJobEnabled)
					{
						returnArray[0] = splitString[stringArrayIndex];

						stringArrayIndex++;
					}

					if (transferContext.laborAccountEnabled)
					{
						if (stringArrayIndex < splitString.length)
						{
							returnArray[1] = splitString[stringArrayIndex];
						}

						stringArrayIndex++;
					}

					if (transferContext.workRuleEnabled)
					{
						if (stringArrayIndex < splitString.length)
						{
							returnArray[2] = splitString[stringArrayIndex];
						}
					}

				}
			}
			else
			{
				returnArray = splitString;
			}
		}

		return returnArray;
	}
	
	/**
	 * This is to say we do NOT have labor account entries, it is now in
	 * a single id that we need to look at a labor ledger and get the correct elements that make up the id.
	 * 
	 * @return
	 */
    public boolean usingShortName()
    {
        // True when a labor account id is present but there are no entries to show.
        return laborAccountId != null && isLaborAccountEntriesEmpty();
    }

	/**
	 * This depends on the parcelable mechanisms of {@link Transfer} and {@link PunchTransferItem}
	 * to deep-copy the contents.
	 */
	@Override
	public PunchTransferItem clone()
	{
		// A Parcel round trip gives a copy through both writeToParcel and the Parcel constructor.
		// The position must be rewound to 0 before reading.
		Parcel p = Parcel.obtain();
		writeToParcel(p, 0);
		p.setDataPosition(0);
		PunchTransferItem item = CREATOR.createFromParcel(p);
		p.recycle();
		return item;
	}

	/**
	 * Necessary to allow objects to be transmitted in parcels.
	 */
	@SuppressWarnings("hiding")
	public static final Parcelable.Creator<PunchTransferItem> CREATOR = new Parcelable.Creator<PunchTransferItem>()
	{
		public PunchTransferItem createFromParcel(Parcel in)
		{
			return new PunchTransferItem(in);
		}

		public PunchTransferItem[] newArray(int size)
		{
			return new PunchTransferItem[size];
		}
	};
}
