package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.policyquestion.PolicyQuestionHelper;
import com.pelviza.mobile.android.policyquestion.QuestionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.WorkforceServer;

/**
 * A user the server asks a policy question at logon: PreLogon fetches it with a token and shows
 * it; agreeing goes on to Launch, the second answer to a required question logs off.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyQuestionLogonTest {

	private WorkforceServer server;

	@Before
	public void start() throws Exception {
		releaseDevice();
		server = WorkforceServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void agreeingToTheLogonQuestionGoesOn() throws Exception {
		answer(askedAtLogon(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LaunchActivity.class, resolve(nextStarted()));
	}

	@Test
	public void theOtherAnswerToARequiredQuestionLogsOff() throws Exception {
		answer(askedAtLogon(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(PreLogonActivity.class, resolve(nextStarted()));
	}

	/** Logs the seed data's policy user on from PreLogon; returns PreLogon once it shows the question. */
	private PreLogonActivity askedAtLogon() throws Exception {
		PreLogonActivity preLogon = openPreLogon();
		enterServer(preLogon, server.getUrl());
		Intent started = nextStarted();
		NativeLogonActivity logon = open(NativeLogonActivity.class, started);
		enterCredentials(logon, "pshah", "Agree-6");
		waitFor(logon::isFinishing);
		returnResult(preLogon, started, logon);
		waitFor(() -> preLogon.getFragmentManager().findFragmentByTag(PolicyQuestionHelper.FRAGMENT_TAG) != null);
		return preLogon;
	}

	private static void answer(PreLogonActivity preLogon, int button) {
		QuestionDialog question = (QuestionDialog) preLogon.getFragmentManager().findFragmentByTag(PolicyQuestionHelper.FRAGMENT_TAG);
		AlertDialog dialog = (AlertDialog) question.getDialog();
		assertEquals("I agree", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Its words on a plain light fill.
		assertPlainLightFill(dialog.getButton(button).getBackground());
		dialog.getButton(button).performClick();
	}
}
