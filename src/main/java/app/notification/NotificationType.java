/*
 * Named notification kinds, each carrying a fixed wire string that toString returns in place of
 * the constant name.
 */
package app.notification;

public enum NotificationType {

	GEOTAGGING 					("GEOTAGGING"),
	GLOBALTIMEOFF				("GLOBALTIMEOFF"), 
	TcEditedByManager			("TcEditedByManager"),
	TcApprovedByManager			("TcApprovedByManager"), 
	TcSignedoffByManager		("TcSignedoffByManager"),
	PayPeriodBasedManagerNotification("PayPeriodBasedManagerNotification"),
	PayPeriodBasedEmployeeNotification("PayPeriodBasedEmployeeNotification"),
	GroupEditFailed				("GroupEditFailed"),
	GroupEditCompleted			("GroupEditCompleted"),
	REQUEST_TO_COVER			("REQUEST_TO_COVER"),
	CHANGE_AVAILABILITY			("CHANGE_AVAILABILITY"),
	SHIFT_SWAP					("SHIFT_SWAP"), 
	OPEN_SHIFT_REQUEST			("OPEN_SHIFT_REQUEST"),
	GLOBAL_OPEN_SHIFT_REQUEST	("GLOBAL_OPEN_SHIFT_REQUEST"),
	/**
	 * The only constant whose string differs from its name, so Enum.valueOf on its toString output
	 * throws IllegalArgumentException.
	 */
	SCHEDULE_POSTED				("POSTSCHEDULE");
	
    private final String value;
    
    private NotificationType(String value) {
        this.value = value;
    }
    
    /**
     * Returns the wire string, so string concatenation and logging show that rather than name().
     */
    @Override
    public String toString()
    {
    	return value;
    }
}
