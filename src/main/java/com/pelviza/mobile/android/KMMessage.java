package com.pelviza.mobile.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages passed from application components to the KronosMobile central handler.
 */
public class KMMessage
{
   /**
    * Keys for entries stored with addData and read with getData.
    */
   public static final String SERVER_NAME = "ServerName";
   public static final String EXTRAS = "Extras";
   public static final String LOGON_BEAN = "LogonBean";
   public static final String USERNAME = "UserName";

   /**
    * Condition enumeration.
    */
   public enum Type
   {
      /**
       * The app should show the home screen
       */
      SHOW_HOME_SCREEN,

      /**
       * The app was launched
       */
      APP_LAUNCH,

      /**
       * The device has been rebooted
       */
      DEVICE_REBOOT,

      /**
       * A user has logged in online
       */
      ONLINE_LOGIN,

      /**
       * A user has logged in offline
       */
      OFFLINE_LOGIN,

      /**
       * The app should show the logon screen
       */
      SHOW_LOGON_SCREEN,

      /**
       * The user logged off
       */
      LOGOFF,

      /**
       * The system received an unauthorized REST response
       */
      UNAUTHORIZED_RESPONSE,

      /**
       * The server URI has been determined
       */
      URI_FETCHED,

      /**
       * The system changed from an old server URI to a new server URI
       */
      SERVER_URI_CHANGED,

      /**
       * A non-interactive prelogon was performed
       */
      PRE_LOGON,

      /**
       * user selected all about it from app extras menu
       */
      EXTRAS_EXTRAS_READ_ALL_ABOUT_IT,

      /**
       * App received an NFC intent with a tag ID
       */
      NFC_TAG_DISCOVERED,

      /**
       * The app requests a demo mode (non-interactive) login for the applicable
       * server URI
       */
      DEMO_LOGIN,

      /**
       * An interactive login has been initiated.
       */
      INTERACTIVE_LOGIN_BEGIN,

      /**
       * Application screen paused.
       */
      APP_SCREEN_PAUSED,

      /**
       * Application screen resumed.
       */
      APP_SCREEN_RESUMED,

      /**
       * Application extends user session.
       */
      EXTEND_USER_SESSION,

      /**
       * Application proceeds into main app.
       */
      PROCEED_TO_HOME,

      /**
       * The phone has been unlocked.
       */
      PHONE_UNLOCK,

      /**
       * Server Unavailable.
       */
      SERVER_UNAVAILABLE,

      /**
       * Logon Questions activity started. 
       */
      LOGON_QUESTIONS_START,
      
      /**
       * Logon Questions activity Ended. 
       */
      LOGON_QUESTIONS_END

   }

   /**
    * Set only in the constructor, with no setter.
    */
   private Type type;

   /**
    * One map per message. A key may hold any object, including null.
    */
   private Map<String, Object> dataMap = new HashMap<String, Object>();

   public KMMessage(Type type)
   {
      this.type = type;
   }

   /**
    * Adds arbitrary data to the message.
    */
   public void addData(String key, Object data)
   {
      // Adding an existing key replaces its previous value.
      this.dataMap.put(key, data);
   }

   /**
    * Returns the data value for a key.
    */
   public Object getData(String key)
   {
      // Returns null both for an absent key and for a key stored with a null value.
      return this.dataMap.get(key);
   }

   /**
    * Returns all data of the message.
    */
   public Map<String, Object> getData()
   {
      // Returns the map itself, so changes made through it change this message.
      return this.dataMap;
   }

   /**
    * Returns the {@link Type}.
    */
   public Type getType()
   {
      return this.type;
   }
}
