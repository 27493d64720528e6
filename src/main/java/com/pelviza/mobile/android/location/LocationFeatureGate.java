package com.pelviza.mobile.android.location;

/**
 * Separates whether the user was ever asked from whether location is allowed. A stored refusal
 * counts as a set preference.
 */
public interface LocationFeatureGate {
	/**
	 * Whether punches should carry location. This is independent of the allowed state.
	 */
	public boolean isPunchGeoEnabled();
	
	/**
	 * Stores whether the user has given the application permission to use a location service.
	 * @param allowed        <code>true</code> if the application has location permission
	 */
	public void setLocationAllowed(boolean allowed);
	
	/**
	 * Indicates whether the user has given the application permission to use a location service.
	 * <p> 
	 * It is important to note that this function will return <code>false</code>
	 *     if {@link com.pelviza.mobile.android.utils.IAppPermissionsMgr#hasLocationPermission()} returns <code>false</code>.
	 * </p>
	 * @return        <code>true</code> if the application has location permission
	 */
	public boolean isLocationAllowed();
	
	/**
	 * @return <code>true</code> if the user has given a location preference
	 */
	public boolean isLocationPreferenceSet();
	
	/**
	 * Checks the application-level time-based interval on prompting users.
	 * @param features  the intended feature or features which require location permission
	 * @return <code>true</code> if one of the features is enabled and either no location preference has been set yet,
	 * or location is not allowed and enough time has passed since the last prompt
	 */
	public boolean shouldPromptForLocation(LocationFeature ... features);
}
