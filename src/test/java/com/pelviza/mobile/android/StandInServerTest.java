package com.pelviza.mobile.android;

import static com.pelviza.mobile.android.JobTestSupport.releaseDevice;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubserver.WorkforceServer;

/** Job tests sharing one server stand-in for the class, each test on a release build's device. */
public abstract class StandInServerTest {

	protected static WorkforceServer server;
	protected final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = WorkforceServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void device() {
		releaseDevice();
	}
}
