/*
 * Holds the raw string fields of one incoming push message. Setters fill them, and
 * PushNotificationHandler.handleNotification reads them to log each field and to turn count and
 * dismissal into notification and alert actions.
 */
package com.pelviza.mobile.android.pushnotifications;

public class PushNotificationData
{
   private String id;

   private String type;

   private String subject;

   private String count;

   private String priority;

   private String dismissal;

   public String getCount()
   {
      return count;
   }

   public String getDismissal()
   {
      return dismissal;
   }

   public String getPriority()
   {
      return priority;
   }

   public String getSubject()
   {
      return subject;
   }

   public String getType()
   {
      return type;
   }

   public String getId()
   {
      return id;
   }

   /**
    * True only for "1" or "true" in any letter case. For example, "TRUE" gives true, while "yes",
    * "0" or a null value give false.
    */
   public boolean isDismissal()
   {
      return "1".equals(dismissal) || "true".equalsIgnoreCase(dismissal);
   }

   public void setCount(String count)
   {
      this.count = count;
   }

   public void setDismissal(String dismissal)
   {
      this.dismissal = dismissal;
   }

   public void setPriority(String priority)
   {
      this.priority = priority;
   }

   public void setSubject(String subject)
   {
      this.subject = subject;
   }

   public void setType(String type)
   {
      this.type = type;
   }

   public void setId(String id)
   {
      this.id = id;
   }

}
