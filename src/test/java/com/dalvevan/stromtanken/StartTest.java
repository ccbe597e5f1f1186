package com.dalvevan.stromtanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTheMap() {
		Activity activity = launch();
		assertTrue(activity instanceof MyMapActivity);
		assertEquals(ApplicationContextProvider.POSITION_CURRENT, app().getPosition());
	}
}
