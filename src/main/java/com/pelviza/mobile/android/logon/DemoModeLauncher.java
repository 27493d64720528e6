/*
 * Starts demo mode: it marks the preferences as demo, lets an optional host prepare, then POSTs a
 * logon for the stored user to the logon REST endpoint. On a successful reply the handler saves
 * the reply as logon settings, opens the launch screen, broadcasts a demo-login message to app
 * observers and lets the host update its UI. The host is optional, and each host callback is
 * skipped when it is null.
 */
package com.pelviza.mobile.android.logon;

import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.http.rest.DefaultWebSvcResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.IKronosPreferenceHelper;

import java.io.IOException;

import org.restlet.data.Method;
import org.restlet.representation.Representation;

public class DemoModeLauncher {
    public void launchDemoMode(final KMActivity activity, final IKronosPreferenceHelper prefHelper, final IDemoModeLauncherHost host)
    {
        // Set first; while it is on, ServerInfo.getPostLogonURL returns its fixed local URL
        // instead of the stored one.
        prefHelper.setDemoMode(activity,true);

        //do demo mode specific stuff here
        if (host != null) {
            host.performTasksBeforeDemoRequest();
        }

        // The body uses the stored username, a fixed literal password and the stored API version.
        Representation entity = Logon.create(prefHelper.getUsername(activity), "nopassword", prefHelper.getApiversion(activity));
        WebServiceRequest requestToBeSent = null;

        try {
            DefaultWebSvcResponseHandler logonHandler = new DefaultWebSvcResponseHandler()
            {
                @Override
                public void doHandleSuccessResponseInUI(int requestId, RESTResponse response, int httpStatusCode,Context context)
                {
                    String jsonResponse = response.getText();
                    prefHelper.setLogonSettings(context, jsonResponse);

                    Intent intent = new Intent(context, LaunchActivity.class);
                    activity.startActivity(intent);

                    KMMessage message = new KMMessage(KMMessage.Type.DEMO_LOGIN);
                    KronosMobile.getInstance().notifyObservers(message);

                    if (host != null) {
                        host.updateUIOnSuccessfulResponseForDemoRequest();
                    }
                }
            };

            // If reading the entity text throws, the request stays null, the guarded send below is
            // skipped, and demo mode remains switched on.
            requestToBeSent = new WebServiceRequest(Method.POST, "/bridge/rest/logon", null, entity.getText(), logonHandler, 0, activity);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        if (requestToBeSent != null) {
            requestToBeSent.send();
        }
    }
}
