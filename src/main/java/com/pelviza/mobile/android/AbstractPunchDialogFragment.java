/*
 * Base class for punch-result dialogs. On attach it casts the hosting activity to Host. Subclasses
 * then call its helpers to fill an inflated punch-result layout: one shows the host's full name,
 * one switches the layout into its rejected state, and one clears the padding of the layout's
 * parent once the layout is attached.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractPunchDialogFragment extends DialogFragment
{
   public interface Host
   {
      CharSequence getFullName();
   }

   // ============================================================================
   // Members

   private Host host;

   // ============================================================================
   // Overridden methods

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      // The cast throws ClassCastException if the activity does not implement Host. Both helpers
      // read the host through this field, so they work only after onAttach has run.
      this.host = (Host)getActivity();
   }

   // ============================================================================
   // Methods

   protected void showPunchHandledFullName(View view)
   {
      CharSequence fullName = this.host.getFullName();
      TextView employeeName = (TextView)view.findViewById(R.id.employee_punch_fullname);
      employeeName.setText(fullName);
   }

   protected void showPunchErrorMessage(View view, Dialog dialog)
   {
      TextView message = (TextView)view.findViewById(R.id.employee_punch_result);
      view.findViewById(R.id.employee_punch_datetime).setVisibility(View.GONE);
      view.findViewById(R.id.employee_punch_message).setVisibility(View.VISIBLE);
      // The two strings are joined with a single space, and the result is used both as the message
      // text and as the dialog title.
      String title = getString(R.string.employee_punch_activity_title) + " " + getString(R.string.employee_punch_activity_msg_rejected);
      view.findViewById(R.id.status_icon).getBackground().setLevel(1); // select the 'failed' state
      message.setText(title);
      dialog.setTitle(title);
   }

   protected void removePaddingFromParent(View view)
   {
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
      {
         @Override
         public void onViewAttachedToWindow(View view)
         {
            // The parent exists only after the view is attached, so the padding is cleared here
            // and not when the listener is added. It is cleared again on every attach.
            View parent = (View)view.getParent();

            if (parent != null)
            {
               parent.setPadding(0, 0, 0, 0);
            }
         }

         @Override
         public void onViewDetachedFromWindow(View view)
         {
            // not used
         }
      });
   }
}
