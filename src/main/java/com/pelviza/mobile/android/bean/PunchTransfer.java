/*
 * Holds the details of a punch transfer, namely the labor account, job and work rule ids with
 * their display names, and passes them through a Parcel as one array of seven values.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PunchTransfer extends ABean
{
    public String transferString;
    public String laborAccountId;
    public List<String> laborAccountEntries;
    public String orgJobId;
    public String orgJobPathName;
    public String workRuleId;
    public String workRuleName;

    /**
     * Leaves every field null, for callers that fill them in directly.
     */
    public PunchTransfer()
    {
        
    }
    
    /**
     * Reads the values in the order writeToParcel writes them, which is not the order in which the
     * fields are declared.
     */
    public PunchTransfer(Parcel in)
    {
        Object[] data = in.readArray(getClass().getClassLoader());
        this.laborAccountId = (String)data[0];
        this.orgJobId = (String)data[1];
        this.workRuleId = (String)data[2];
        this.orgJobPathName = (String)data[3];
        this.laborAccountEntries = (List<String>)data[4];
        this.workRuleName = (String)data[5];
        this.transferString = (String)data[6];
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        Object[] data = new Object[] {
            laborAccountId,
            orgJobId,
            workRuleId,
            orgJobPathName,
            laborAccountEntries,
            workRuleName,
            transferString,
        };
        out.writeArray(data);
    }
        
    public static final Parcelable.Creator<PunchTransfer> CREATOR = new Parcelable.Creator<PunchTransfer>()
    {
        @Override
        public PunchTransfer createFromParcel(Parcel in)
        {
            return new PunchTransfer(in);
        }

        @Override
        public PunchTransfer[] newArray(int size)
        {
            return new PunchTransfer[size];
        }
    };
    
    public void getWorkRules()
    {
        
    }
}
