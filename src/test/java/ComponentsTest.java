/*
 * Runs components directly against the started game's resources, one public behaviour per test:
 * the item picker's sliding and wrapping, the marquee's phases, the text scroller's end, the tile
 * view's anchors, bit arrays, the key mixer, hash sizes and binary search, and marked animations.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The components no job reaches yet, through their public calls, with the game's resources loaded. */
public class ComponentsTest extends GameTestBase {
	/**
	 * This is static, so startup to the main menu runs once per JVM for the whole class. loadGame
	 * still re-points Graphics2 at the test screen before each test.
	 */
	static boolean started;

	@Before
	public void loadGame() throws Exception {
		if (!started) {
			StartupTest.startToMainMenu();
			started = true;
		}
		Graphics2.setGraphics(screen);
	}

	/**
	 * The key is down for exactly one input update and one 40 ms picker update, then released.
	 * After that, frames more 40 ms updates let any slide run on.
	 */
	static void key(int code, int frames) {
		InputHandler.onKey(code, true);
		InputHandler.update();
		ItemPicker.update(40);
		InputHandler.onKey(code, false);
		InputHandler.update();
		for (int i = 0; i < frames; i++) {
			ItemPicker.update(40);
		}
	}

	@Test
	public void itemPickerSlidesBetweenIconsAndWrapsBothWays() {
		Sprite2 icon = new Sprite2(ResourceLoader.getData(33554703));
		ItemPicker.start(new Sprite2[] { icon, icon, icon }, new String[] { "a", "b" }, new boolean[] { true, false, true }, "Pick");
		// With no extra frames the index is still 0. The move only lands after the following
		// updates, so 20 frames are given next.
		key(-4, 0);
		assertEquals(0, ItemPicker.index);
		ItemPicker.draw();
		key(-4, 20);
		assertEquals(1, ItemPicker.index);
		// The softKeys value differs at the disabled second icon (2) and the enabled third (3).
		assertEquals(2, InputHandler.softKeys);
		// -3 moves the other way and wraps with three icons: 1, 0, 2.
		key(-3, 20);
		key(-3, 20);
		assertEquals(2, ItemPicker.index);
		assertEquals(3, InputHandler.softKeys);
		ItemPicker.draw();
		assertEquals(0, ItemPicker.nextIndex(2));
		assertEquals(2, ItemPicker.prevIndex(0));
		// This clears the static active flag so later tests don't find the picker running.
		ItemPicker.active = false;
	}

	@Test
	public void marqueePausesScrollsLeftPausesAndScrollsBack() {
		MarqueeText m = Display2.titleMarquee;
		m.reset();
		BitmapFont font = GameFlow.textFont;
		String text = "A title far wider than its little box";
		Config.currentTime = 1000;
		// Text that fits its 200 pixel box stays in state 0. Too-wide text in a 50 pixel box
		// enters state 1 at time 1000.
		m.drawScrolling("Fits", 10, 10, 200, font, 0);
		assertEquals(0, m.state);
		m.drawScrolling(text, 10, 10, 50, font, 0);
		assertEquals(1, m.state);
		Config.currentTime = 2500;
		m.drawScrolling(text, 10, 10, 50, font, 0);
		// At 1500 ms in it is still pausing, and by 2100 ms it is scrolling, so the first pause
		// ends between them.
		assertEquals(1, m.state);
		Config.currentTime = 3100;
		m.drawScrolling(text, 10, 10, 50, font, 0);
		assertEquals(2, m.state);
		// The loops are capped at 1000 steps so a marquee that never changes state fails the
		// assert instead of hanging.
		for (int i = 0; i < 1000 && m.state == 2; i++) {
			Config.currentTime += 100;
			m.drawScrolling(text, 10, 10, 50, font, 0);
		}
		assertEquals(3, m.state);
		// The box spans x 10 to 60, so the scroll stops when the text's right edge meets the box's
		// right edge.
		assertEquals(60 - font.stringWidth(text), m.scrollX);
		Config.currentTime += 2100;
		m.drawScrolling(text, 10, 10, 50, font, 0);
		assertEquals(4, m.state);
		for (int i = 0; i < 1000 && m.state == 4; i++) {
			Config.currentTime += 100;
			m.drawScrolling(text, 10, 10, 50, font, 0);
		}
		assertEquals(0, m.state);
		assertEquals(0, m.scrollX);
	}

	@Test
	public void textScrollerEndsOnceTheLastLineLeavesTheTop() {
		TextScroller s = new TextScroller("Line one of the credits|and a second line that wraps over the width", GameFlow.textFont);
		assertFalse(s.scroll(5000));
		s.render();
		// Two 5000 ms scrolls are not enough to finish the two-part text, and a further 10000 ms
		// scroll is.
		assertFalse(s.scroll(5000));
		assertTrue(s.scroll(10000));
	}

	@Test
	public void tileViewCoversItsRectangleFromOneTileBeforeToOneAfter() {
		TileView view = new TileView();
		view.setSpriteGroup(5);
		view.playAnimation(0);
		view.draw(0, 0);
		// Before any size is set, the anchor is 0. After the size is set, it is 108 by 60, and
		// offset 512 moves anchorX by 6.
		assertEquals(0, view.sprite.anchorX);
		view.setWidth(100);
		view.setHeight(50);
		view.draw(0, 0);
		assertEquals(108, view.sprite.anchorX);
		assertEquals(60, view.sprite.anchorY);
		view.setOffsetX(512);
		view.draw(0, 0);
		assertEquals(114, view.sprite.anchorX);
	}

	@Test
	public void bitArrayKeepsItsCountAndReadsBack() throws Exception {
		byte[] bits = BitArray.create(10);
		// 10 bits take 6 bytes, and bit 9 shows as 0x02 in byte 5.
		assertEquals(6, bits.length);
		BitArray.setBit(bits, 9, true);
		// Each bit is set twice, and the count stays at 2. Clearing twice likewise leaves it at 1.
		BitArray.setBit(bits, 9, true);
		BitArray.setBit(bits, 0, true);
		assertEquals(0x02, bits[5]);
		assertEquals(2, BitArray.count(bits));
		BitArray.setBit(bits, 0, false);
		BitArray.setBit(bits, 0, false);
		assertEquals(1, BitArray.count(bits));
		// The array read back from a stream of its own bytes is equal, so the bytes carry
		// everything read needs.
		byte[] read = BitArray.read(new DataInputStream(new ByteArrayInputStream(bits)));
		assertArrayEquals(bits, read);
		assertTrue(BitArray.getBit(read, 9));
	}

	@Test
	public void mixerChangesOnlyTheLowThreeBitsOfTheKey() {
		// Only the low three bits differ from the key: 1 with 4 gives 6, and 0x100 with 3 keeps
		// 0x100.
		assertEquals(4, BitMixer.mix(4, 0));
		assertEquals(6, BitMixer.mix(1, 4));
		assertEquals(0x100 ^ 3, BitMixer.mix(3, 0x100));
	}

	@Test
	public void hashSizesAndBinarySearch() {
		byte[] data = "payload".getBytes();
		// A size of 8 keeps the hash within one byte, and 2 keeps it within 16 bits. Extra bytes
		// change it, and size 3 returns the seed 7 unchanged.
		assertTrue((GameUtil.hash(7, data, null, 8) & ~0xff) == 0);
		assertTrue((GameUtil.hash(7, data, null, 2) & ~0xffff) == 0);
		assertTrue(GameUtil.hash(7, data, new byte[] { 1 }, 4) != GameUtil.hash(7, data, null, 4));
		assertEquals(7, GameUtil.hash(7, data, null, 3));
		int[] sorted = { 0x0105, 0x0207, 0x0309, 0x0411 };
		assertEquals(2, GameUtil.binarySearch(sorted, 0x0309, -1, -1));
		assertEquals(-1, GameUtil.binarySearch(sorted, 0x0308, -1, -1));
		// The mask 0xff00 compares only the high byte, so 0x0400 finds 0x0411 at index 3. A fourth
		// argument of 2 leaves index 3 out, so 0x0411 is not found.
		assertEquals(3, GameUtil.binarySearch(sorted, 0x0400, 0xff00, -1));
		assertEquals(-1, GameUtil.binarySearch(sorted, 0x0411, -1, 2));
	}

	@Test
	public void markedAnimationShowsItsSpriteBetweenKeysAndFindsTheMarker() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The stream is two ints, 0 and 5000, then two markers: time 1000, sprite 7, flag 1, and
		// time 3000, sprite 7, flag 0.
		out.writeShort(2);
		out.writeInt(0);
		out.writeInt(5000);
		out.writeShort(2);
		out.writeInt(1000);
		out.writeByte(7);
		out.writeByte(1);
		out.writeInt(3000);
		out.writeByte(7);
		out.writeByte(0);
		AnimatedSprite sprite = new AnimatedSprite(7);
		MarkedAnimation anim = new MarkedAnimation(sprite, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		anim.updateMarkers(3500);
		// At 3500 ms the sprite is shown and the current marker is 1. At 500 ms, before the first
		// marker, it is -1. At 6000 ms, past 5000, the sprite is hidden.
		assertTrue(sprite.isVisible());
		assertEquals(1, AnimationBase.currentMarker);
		anim.updateMarkers(500);
		assertEquals(-1, AnimationBase.currentMarker);
		anim.updateMarkers(6000);
		assertFalse(sprite.isVisible());
		assertEquals(1, AnimationBase.currentMarker);
		anim.releaseMarker();
	}
}
