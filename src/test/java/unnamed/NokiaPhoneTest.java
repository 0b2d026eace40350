package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The soft-key menu on a Nokia phone (the FullCanvas stand-in on the classpath), then Quit, which ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NokiaPhoneTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void nokiaCanvasOpensCommandListWithSoftKey() throws Exception {
		assertEquals("unnamed.NokiaCanvas", game.canvas.getClass().getName());
		JobsTest.softKeyMenuRunsCommands();
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		if (game.state == GameEngine.STATE_GAME) choose("Pause");
		choose("Quit");
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
