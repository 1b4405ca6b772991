/*
 * Drives the route through enableRoute and disableRoute for user "ana" and checks the EStatus each
 * call returns, as well as the on/off state reported by getStatus. The second argument of
 * enableRoute is a duration in milliseconds, after which the route turns itself off. The tests
 * share one Spring context, so each run ends by disabling the route and the next test starts from
 * a disabled route.
 */
package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.settings.api.JContextTest;
import com.obroro.settings.api.enums.EStatus;
import com.obroro.settings.api.respository.IConfigRepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The PBX access route, its auto-block timer, and the international-calls flag.
 */
class JPbxRulesTest extends JContextTest {

	@Autowired
	private ILeucoPbxService service;

	@Autowired
	private IInternationalCallsService internationalCallsService;

	@Autowired
	private IConfigRepository configRepository;

	@AfterEach
	void disable() {
		service.disableRoute("ana");
	}

	@Test
	void enablingTwiceIsAlreadyEnabled() {
		// This sets a known starting state, so the first enable reports SUCCESSFULLY_ENABLED
		// whatever an earlier test left behind.
		service.disableRoute("ana");
		assertEquals(EStatus.SUCCESSFULLY_ENABLED, service.enableRoute("ana", 60000L));
		assertEquals(EStatus.ALREADY_ENABLED, service.enableRoute("ana", 60000L));
		service.disableRoute("ana");
		assertEquals(EStatus.ALREADY_DISABLED, service.disableRoute("ana"));
	}

	@Test
	void theTimerDisablesTheRouteAfterItsDuration() throws Exception {
		service.enableRoute("ana", 1000L);
		assertTrue(service.getStatus());
		// Waiting twice the 1000 ms duration leaves a margin for the timer to fire.
		Thread.sleep(2000);
		assertFalse(service.getStatus());
	}

	@Test
	void aRepeatEnableRestartsTheTimer() throws Exception {
		service.enableRoute("ana", 2000L);
		Thread.sleep(1200);
		// Trace: the first enable at t=0 would end at 2000 ms, and re-enabling at about 1200 moves
		// the end to about 3200. At about 2400 the route is still on, and at about 4200 it is off.
		service.enableRoute("ana", 2000L);
		Thread.sleep(1200);
		assertTrue(service.getStatus());
		Thread.sleep(1800);
		assertFalse(service.getStatus());
	}

	@Test
	void withNoStoredFlagInternationalCallsAreProtected() {
		// Removing the stored key makes getStatus fall back to its default, which must be
		// protected (true).
		configRepository.deleteById("secureInternationalCalls");
		assertTrue(internationalCallsService.getStatus());
	}
}
