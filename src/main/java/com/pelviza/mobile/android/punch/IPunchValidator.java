package com.pelviza.mobile.android.punch;

import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.geofencing.KMLocation;

/**
 * Instances come from PunchValidatorFactory according to the IPunchUtils type. The PunchResult
 * from validate forwards the punch unless a rejection code is set.
 */
public interface IPunchValidator
{
    /**
     * Validates the given punch item against the given location and returns
     * the resulting PunchResult.
     */
    public PunchResult validate(PunchTransferItem punchItem, KMLocation location); 
	
    /**
     * Returns whether the given punch item contains a supported Labor Account 
     * transfer.
     */
    public boolean hasLaborAccountTransfer(PunchTransferItem punchItem);
    
    /**
     * Returns whether the given punch item contains a supported Job transfer.
     */
    public boolean hasJobTransfer(PunchTransferItem punchItem);
    
}
