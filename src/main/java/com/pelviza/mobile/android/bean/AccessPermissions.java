package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import java.util.HashMap;

import org.restlet.representation.Representation;
import org.xml.sax.Attributes;

import com.pelviza.mobile.android.bean.xml.ActionRecord;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

/**
 * A class that retrieves a user's capabilities such as what actions they are allowed to perform.
 */
public class AccessPermissions extends BaseBean {

    /**
     * Keys of the permission map. Their values are semicolon-separated action lists.
     */
    public static final String LOCATION_PUNCH_NO_DATA_PERMISSION = "EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA";
    public static final String LOCATION_RECORD_DATA_PERMISSION = "EMPLOYEE_LOCATION_RECORD_DATA";
    public static final String GEOFENCING_PERMISSION = "EA_GEOFENCING";
    public static final String LOCATION_PUNCH_RSTR_PERMISSION = "EA_LOCATION_PUNCH_RSTR";
    public static final String PUNCH_OUTSIDE_KNOWN_PLACE_PERMISSION = "ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE";
    public static final String MANAGER_LOCATION_VIEW_PERMISSION = "MANAGER_LOCATION_VIEW_DATA";
    public static final String EMPLOYEE_LOCATION_VIEW_PERMISSION = "EMPLOYEE_LOCATION_VIEW_DATA";
    public static final String USE_EMPLOYEE_PROFILE_SETS_PERMISSION = "SA_USE_EMPLOYEE_PROFILE_SETS";
    public static final String NFC_PERMISSION = "EA_NFC";
    // Comma-separated list of permissions
    public static final String ALL_PERMISSIONS = LOCATION_PUNCH_NO_DATA_PERMISSION + "," + LOCATION_RECORD_DATA_PERMISSION + "," + GEOFENCING_PERMISSION + "," + PUNCH_OUTSIDE_KNOWN_PLACE_PERMISSION + "," + NFC_PERMISSION + "," + LOCATION_PUNCH_RSTR_PERMISSION;

    // Stores the permissions
    private HashMap<String, String> permissions = new HashMap<String, String>();

    public AccessPermissions() {
    }

    public static AccessPermissions load(Context context, Representation source) {

        return loadFrom(context, source, null);
    }

    /**
     * source takes precedence over xmlString. If both are null, a failed parse, or an exception
     * all give null.
     */
    public static AccessPermissions loadFrom(Context context, Representation source, String xmlString) {
        final AccessPermissions result = new AccessPermissions();
        RootElement rootelement = new RootElement("FACPs");
        Element switchEl = rootelement.getChild("FACP");
        ActionRecord.bindAction(switchEl, new ElementCallback<ActionRecord>() {

            @Override
            public void onParsed(ActionRecord bean) {
                result.addEntry(bean);
            }

            @Override
            public void onStart(ActionRecord bean, Attributes el) {
                // The name is set when the element starts, so addEntry in onParsed has the key. A
                // repeated name overwrites the earlier value.
                bean.setName(el.getValue("name"));
            }
        });
        boolean bOk = false;
        try {
            if (source != null) {
                bOk = parseXmlRepresentation(context, rootelement, source, null);
            } else if (xmlString != null) {
                bOk = parseXmlString(context, rootelement, xmlString, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (bOk) {
            return result;
        }

        return null;
    }

    private boolean hasPermission(String permissionName, String permission) {
        String permissionValue = permissions.get(permissionName);
        if (null != permissionValue) {
            // Matches the action exactly and case-sensitively. For example, "VIEW;EDIT" grants
            // EDIT but not ADD. An unknown name gives false.
            String[] permissionList = permissionValue.split(";");
            for (String s : permissionList) {
                if (s.equals(permission))
                    return true;
            }
            return false;

        }
        return false;
    }

    public static AccessPermissions loadFromString(Context aContext, String anXmlString) {
        return loadFrom(aContext, null, anXmlString);
    }

    /**
     * Whether the user can access a section or function.
     * @param permissionName The unique name of an access control permission.
     * @return True if the user can perform this function.
     */
    public boolean canAccess(String permissionName) {
        return hasPermission(permissionName, "ACCESS");
    }

    /**
     * Whether the user can add an object to a section.
     * @param permissionName The unique name of an access control permission.
     * @return True if the user can perform this function.
     */
    public boolean canAdd(String permissionName) {
        return hasPermission(permissionName, "ADD");
    }

    /**
     * Whether the user can delete an object from a section.
     * @param permissionName The unique name of an access control permission.
     * @return True if the user can perform this function.
     */
    public boolean canDelete(String permissionName) {
        return hasPermission(permissionName, "DELETE");
    }

    /**
     * Whether the user can edit an object in a section.
     * @param permissionName The unique name of an access control permission.
     * @return True if the user can perform this function.
     */
    public boolean canEdit(String permissionName) {
        return hasPermission(permissionName, "EDIT");
    }

    /**
     * Whether the user can view an object in a section.
     * @param permissionName The unique name of an access control permission.
     * @return True if the user can perform this function.
     */
    public boolean canView(String permissionName) {
        return hasPermission(permissionName, "VIEW");
    }

    /**
     * Used to retrieve the inner XML value of an action record as a string.
     * @param permissionName The action control permissionName
     * @return The value contained within the action control permission.
     */
    public String getValue(String permissionName) {
        return permissions.get(permissionName);
    }

    /**
     * Retrieve all the action control permissions stored in this class.
     * @return A collection of action control permissions
     */
    public HashMap<String, String> getPermissions() {
        // Returns the map this object uses itself, so changes to it change the permissions.
        return permissions;
    }

    /**
     * Whether the user has been given permission to access a section or function.
     * @param permissionName The unique name of an access control permission.
     * @return True if the user can perform this function.
     */
    public boolean isAllowed(String permissionName) {
        return hasPermission(permissionName, "ALLOWED");
    }

    /**
     * Add an entry to this access permissions list based on the values supplied.
     * @param record Action record containing the permission key to add to this permissions list.
     */
    public void addEntry(ActionRecord record) {
        String key = record.getName();
        String value = record.getAction();
        permissions.put(key, value);
    }

    public void addPermission(String name, String value) {
        permissions.put(name, value);    	
    }
    
    public static final Parcelable.Creator<AccessPermissions> CREATOR = new Parcelable.Creator<AccessPermissions>() {
        public AccessPermissions createFromParcel(Parcel in) {
            return new AccessPermissions(in);
        }

        public AccessPermissions[] newArray(int size) {
            return new AccessPermissions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the size, then key and value pairs. The Parcel constructor must read in this same
        // order.
        out.writeInt(permissions.size());
        for (String key : permissions.keySet()) {
            out.writeString(key);
            out.writeString(permissions.get(key));
        }
    }

    public AccessPermissions(Parcel in) {
        int mapSize = in.readInt();
        permissions = new HashMap<String, String>(mapSize);
        for ( int i = 0; i <mapSize; i++)
        {
            // Java evaluates the arguments left to right, so the key is read before its value.
            permissions.put(in.readString(), in.readString());        
        }
    }
}
