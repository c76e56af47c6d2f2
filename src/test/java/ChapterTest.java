/*
 * Opens the chapter screen from the main menu with key presses and checks its 11 labels. Each
 * paging press is followed by ten 40 ms frames. One press of -4 moves the index to 1, and two
 * presses of -3 wrap it 1, 0, 10. BACK returns to state 18 and releases the cursor image.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterTest extends GameTestBase {
	@Test
	public void chaptersPageBothWaysAndBackReleasesThem() throws Exception {
		StartupTest.startToMainMenu();
		MenuScreen.setSelectedIndex(2);
		assertEquals("Chapters", MenuScreen.getSelectedText());
		press(-5);
		assertTrue(runUntil(52, 5000));
		assertTrue(ChapterScreen.active);
		assertEquals(11, ChapterScreen.count);
		assertEquals(ResourceLoader.getString(570360331), ChapterScreen.labels[10]);
		press(-4);
		for (int i = 0; i < 10; i++) {
			frame(40);
		}
		assertEquals(1, ChapterScreen.index);
		press(-3);
		for (int i = 0; i < 10; i++) {
			frame(40);
		}
		press(-3);
		for (int i = 0; i < 10; i++) {
			frame(40);
		}
		assertEquals(10, ChapterScreen.index);
		press(-7);
		assertEquals(18, GameFlow.state);
		assertNull(ChapterScreen.cursorImage);
	}
}
