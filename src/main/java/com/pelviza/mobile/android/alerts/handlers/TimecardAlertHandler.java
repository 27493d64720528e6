/*
 * Adds a view-timecard button to a timecard alert and opens the employee timecard module when the
 * button is tapped. populateView inflates the button layout into the detail view, binds the click
 * handler, then tells the listener the alert is ready.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class TimecardAlertHandler extends BaseAlertHandler {
  private void bindViewButton(ViewGroup detailView){
    Button viewTimecardBtn = (Button)detailView.findViewById(R.id.view_button);
    
    viewTimecardBtn.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
    	  launchTimecard();
      }
    });
  }
  
  @Override
  public void populateView(Notification2 alertData, ViewGroup detailView) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View buttonsView = inflater.inflate(R.layout.alert_buttons_timecard, null);
    detailView.addView(buttonsView);
    
    bindViewButton(detailView);
    listener.onAlertReady();
  }
  /**
   * Does nothing when the employeetimecard component is not registered. Otherwise it marks the
   * activity busy and opens the module with request code 999 and the base class's REST callback.
   */
  private void launchTimecard() {
	  ModuleList.TimecardModule module = new ModuleList.TimecardModule();
      String wfcTimeCardInstanceId = MapStore.getInstance().getComponent("com.pelviza.wfc.employeetimecard");
      if (wfcTimeCardInstanceId != null)
      {
          module.widgetInstanceId = wfcTimeCardInstanceId;
          ((KMActivity) activity).setBusyState(true);
          module.open((KMActivity) activity, 999, createRestCallback());
      }
  }
}
