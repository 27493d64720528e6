package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;

/**
 * MyAccrualBalance Restlet bean.
 * 
 */
public class MyAccrualBalanceList extends ABean {

    public List<AccrualBalance> accrualBalances;
    public LocalDate asOfDate;
    public String errorMessage;

    /**
     * Creates a new bean from the given AccrualBalances XML, collecting the balances sorted and any business error.
     * 
     * @param context - The Android context.
     * @param xml - The AccrualBalances xml representation.
     * @return the newly populated bean.
     */
    public static MyAccrualBalanceList create(final Context context, Representation xml) {

        // Each AccrualBalance element is added as it ends. A businessException element sets
        // errorMessage from its reason.
        final MyAccrualBalanceList accList = new MyAccrualBalanceList();

        RootElement root = new RootElement("AccrualBalances");
        AccrualBalance.pullXML(root.getChild(com.pelviza.mobile.android.bean.xml.accrual.AccrualBalance.Xml.AccrualBalance.name()),
                new XmlBean.StartEndListener<com.pelviza.mobile.android.bean.xml.accrual.AccrualBalance>() {

                    public void end(com.pelviza.mobile.android.bean.xml.accrual.AccrualBalance balance) {

                        // The list is never null here, because the default constructor creates it.
                        accList.accrualBalances.add(new AccrualBalance(context, balance));
                    }
                });

        BusinessException.parseBusinessExceptionElement(root.getChild(BusinessException.BusinessExceptionTag.businessException.name()),
                new XmlBean.StartEndListener<BusinessException>() {

                    public void end(BusinessException exception) {

                        accList.errorMessage = exception.reason;
                    }
                });

        // The parse result is ignored. Balances read before any failure are still sorted and
        // returned.
        parse(context, root, xml, null);
        // Sorting happens after parsing, so the XML element order is discarded. AccrualBalance
        // must be Comparable.
        Collections.sort(accList.accrualBalances);
        return accList;
    }

    /**
     * Default constructor.
     */
    public MyAccrualBalanceList() {
        accrualBalances = new ArrayList<AccrualBalance>();
    }

    /**
     * Custom Parcelable implementation. Restore the bean from Parcel.
     */
    public MyAccrualBalanceList(Parcel in) {

        Object[] data = in.readArray(getClass().getClassLoader());

        // asOfDate is written through toParcelable, so it must be read back through toLocalDate.
        // The index order must match writeToParcel.
        this.asOfDate = toLocalDate(data[0]);
        this.accrualBalances = (List<AccrualBalance>) data[1];
        this.errorMessage = (String) data[2];
    }

    /**
     * Custom Parcelable implementation required by the Parcelable interface.. Save the bean to Parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Save bean fields into array, which will be serialized by Android.
        out.writeArray(new Object[] {toParcelable(asOfDate), accrualBalances, errorMessage});
    }

    /**
     * Custom Parcelable implementation required by the CREATOR interface. Instantiate a new instance.
     */
    public static final Parcelable.Creator<MyAccrualBalanceList> CREATOR = new Parcelable.Creator<MyAccrualBalanceList>() {

        public MyAccrualBalanceList createFromParcel(Parcel in) {
            return new MyAccrualBalanceList(in);
        }

        public MyAccrualBalanceList[] newArray(int size) {
            return new MyAccrualBalanceList[size];
        }
    };
}
