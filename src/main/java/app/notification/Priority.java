/*
 * Notification priority levels, each mapped to a prefixed string and looked up back from it.
 */
package app.notification;

public enum Priority {

	LOW ("PRIORITY_LOW"),
	MEDIUM ("PRIORITY_MEDIUM"),
	HIGH ("PRIORITY_HIGH");
	
    private final String value;
    
    private Priority(String value) {
        this.value = value;
    }
    
    @Override
    public String toString()
    {
    	return value;
    }
    
    /**
     * Matches on the prefixed string, not the constant name: "PRIORITY_HIGH" gives HIGH, while
     * "HIGH" or null gives null.
     */
    public static Priority fromValue(String priority)
    {
    	for(Priority o : values())
    	{
    		if(o.value.equals(priority))
    			return o;
    	}
    	
    	return null;
    }
}
