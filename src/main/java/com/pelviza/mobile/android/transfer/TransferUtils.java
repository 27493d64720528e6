package com.pelviza.mobile.android.transfer;

import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeType;
import com.pelviza.mobile.android.preferences.configuration.TimecardPunchTransferConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TransferUtils {

    /**
     * Adds this transfer to the 'Recent' transfers config.  If this transfer
     * is already in the list it is moved to the top.
     */
    public static void addToRecent(TransferRecord newTransfer, TimecardPunchTransferConfiguration config) {
        // A null list from the config is replaced with an empty one.
        List<TransferRecord> transfers = config.getItems(null);
        if ( transfers == null ) {
            transfers = new ArrayList<TransferRecord>();
        }
        int maxSize = config.getMaxSize();

        // indexOf relies on TransferRecord.equals to find an existing entry.
        int idx = transfers.indexOf( newTransfer );

        // If this record is already in the list remove the existing
        // entry and insert it again so it will bump to the top
        if ( idx != -1 ) {
            // The instance already in the list is the one moved to the front, not the new
            // argument.
            newTransfer = transfers.remove( idx );
        }
        transfers.add( 0, newTransfer );

        int sizeOfConfig = transfers.size();
        // Drops only the last entry. For example, with maxSize 5 and 5 stored, adding a new record
        // makes 6 and the sixth is removed.
        if ( sizeOfConfig > maxSize ) {
            sizeOfConfig--;
            transfers.remove( sizeOfConfig );
        }
    }

    /**
     * Builds the full transfer string from a TransferRecord object.
     * A record without an org job path yields a string starting with ';'
     * followed by the labor account and the work rule, if present.
     *
     * @param rec - transfer record to use to build transfer string
     * @return a transfer string
     */
    public static String buildTransferString(TransferRecord rec) {
        StringBuffer xferString = new StringBuffer();
        // With no org job path, labor account name L and work rule W give ";L;W". With neither,
        // the result is just ";".
        if ( rec.orgJobPath == null ) {
            xferString.append( ";" );

            if ( rec.laborAccountEntries != null ) {
                xferString.append( rec.getLaborAccountName( null ) );
            }

            if ( rec.workRuleName != null ) {
                xferString.append( ";" );
                xferString.append( rec.workRuleName );
            }
        } else {
            return rec.getTransferString();
        }

        return xferString.toString();
    }

    /**
     * Gives the last org node a NodeType with id "-2" when it has none. Earlier nodes and null
     * records are left untouched.
     */
    public static void ensureNodeType(TransferRecord transferRecord) {
        if (transferRecord != null) {
            List<MapSelector> orgNodes = transferRecord.orgJobPath;

            if (orgNodes != null && orgNodes.size() > 0) {
                MapSelector lastNode = orgNodes.get(orgNodes.size() - 1);

                if (lastNode.nodeType == null) {
                    NodeType nodeType = new NodeType();
                    nodeType.id = "-2";
                    lastNode.nodeType = nodeType;
                }
            }
        }
    }
}
