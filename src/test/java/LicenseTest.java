/*
 * Checks the licence gate in HostMIDlet. With the local server refusing, every checkLicence call
 * fails and no canvas is made. With no server, the first call passes on one grace run and the next
 * call fails.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseTest extends GameTestBase {
	@Before
	public void clean() {
		InputMapper.reset(5);
		Config.canvas = null;
	}

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	@Test
	public void theStandInRefusesAndTheGameDoesNotStart() throws Exception {
		StandInServer.start(8765);
		assertFalse(HostMIDlet.instance.checkLicence());
		assertFalse(HostMIDlet.instance.checkLicence());
		assertEquals(1, Config.licenseState);
		assertNull(Config.canvas);
	}

	@Test
	public void withoutTheServerOneGraceRunIsAllowed() throws Exception {
		assertTrue(HostMIDlet.instance.checkLicence());
		assertEquals(1, LicenseCanvas.graceRunsUsed);
		assertFalse(HostMIDlet.instance.checkLicence());
		assertEquals(-1, Config.licenseState);
	}
}
