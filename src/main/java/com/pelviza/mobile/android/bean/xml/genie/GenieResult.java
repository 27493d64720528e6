/*
 * Holds the rows of a Genie result in data; the nested enums mirror the result's nesting, Columns
 * and Data, with Data linking to GenieDataRow's row set.
 */
package com.pelviza.mobile.android.bean.xml.genie;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.List;

public class GenieResult extends XmlBean {

    public enum GenieResultKind {

        GenieResult;

        public final GenieResultColumnsKind columnsType = GenieResultColumnsKind.Columns;
        public final GenieResultDataKind dataType = GenieResultDataKind.Data;

        public enum GenieResultColumnsKind {
            Columns
        }

        public enum GenieResultDataKind {

            Data;

            public final GenieDataRow.GenieDataRowSet rowType = GenieDataRow.GenieDataRowSet.GenieDataRow;

        }
    }

    public List<GenieDataRow> data;

}
