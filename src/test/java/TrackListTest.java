/*
 * Tests the track list model in ItemStore: reading and sorting serialized ItemEntry batches,
 * merging two lists, lookups, the unlock and ready rules, and saving per-track results. The
 * helpers entry and list build the binary form with DataOutputStream, so each test controls ids,
 * groups and markers exactly.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class TrackListTest extends GameTestBase {
	static ItemEntry entry(int id, int group, String marker) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(id);
			// The byte after the id differs when a marker is given, and the fourth name string
			// carries the marker, or is empty without one.
			out.writeByte(marker != null ? 3 : 2);
			out.writeByte(0);
			out.writeByte(group);
			out.writeByte(4);
			out.writeUTF("T" + id);
			out.writeUTF("A");
			out.writeUTF("");
			out.writeUTF(marker == null ? "" : marker);
			ItemEntry e = new ItemEntry();
			// read must succeed on the bytes just written, and init then prepares the entry's
			// per-track arrays.
			assertTrue(e.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
			e.init();
			return e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] list(ItemEntry[] entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A list is a short count followed by each entry in its own written form.
		out.writeShort(entries.length);
		for (int i = 0; i < entries.length; i++) {
			entries[i].write(out);
		}
		return bytes.toByteArray();
	}

	@Test
	public void entriesRoundTripAndBadOnesFailTheBatch() throws Exception {
		// Entries read in the order 5, 3, 9, 1 come back sorted by id.
		ItemEntry[] read = ItemStore.readItems(new DataInputStream(new ByteArrayInputStream(list(new ItemEntry[] { entry(5, 0, "m"), entry(3, 0, null), entry(9, 0, null), entry(1, 0, null) }))), true);
		assertEquals(1, read[0].id);
		assertEquals(3, read[1].id);
		assertEquals(5, read[2].id);
		assertEquals(9, read[3].id);
		assertEquals("m", read[2].names[3]);
		assertTrue(read[2].flagged);
		assertTrue(ItemStore.merged);
		byte[] bad = list(new ItemEntry[] { entry(4, 0, null) });
		// The 2-byte count is followed by the first entry's 4-byte id, so byte 5 is the id's low
		// byte and id 4 becomes 0. That one bad entry makes the whole batch read as null.
		bad[5] = 0;
		assertNull(ItemStore.readItems(new DataInputStream(new ByteArrayInputStream(bad)), false));
	}

	@Test
	public void mergeAddsBundledTracksFirstOrAfterTheirMarker() {
		InputMapper.reset(1);
		ItemEntry[] merged = ItemStore.mergeItems(new ItemEntry[] { entry(1, 0, null), entry(2, 0, null) }, new ItemEntry[] { entry(2, 0, null), entry(7, 0, null) });
		// Without markers, the one new entry (7) is put first, and the duplicate 2 is dropped,
		// giving 3 entries.
		assertEquals(7, merged[0].id);
		assertEquals(3, merged.length);
		merged = ItemStore.mergeItems(new ItemEntry[] { entry(1, 0, "a"), entry(2, 0, "b") }, new ItemEntry[] { entry(8, 0, "b"), entry(9, 0, null) });
		// Entry 8 shares marker b with entry 2 and is placed right after it, with entry 9
		// following. The added copy's marker ends up null.
		assertEquals(2, merged[1].id);
		assertEquals(8, merged[2].id);
		assertEquals(9, merged[3].id);
		assertNull(merged[2].names[3]);
		assertEquals(2, ItemStore.mergeItems(null, null).length);
		merged = ItemStore.mergeItems(new ItemEntry[] { entry(1, 0, "a") }, new ItemEntry[] { entry(1, 0, "a"), entry(5, 0, null) });
		// The duplicate 1 is not added twice, so 5 follows it at index 1.
		assertEquals(5, merged[1].id);
	}

	@Test
	public void findNextUnlockedAndReadyFlags() {
		ItemStore.items = new ItemEntry[] { entry(1, 0, null), entry(2, 1, null), entry(3, 1, null), entry(4, 1, null), entry(5, 2, null) };
		assertSame(ItemStore.items[2], ItemStore.findById(3));
		// findById also sets Account.selectedIndex to the found index.
		assertEquals(2, Account.selectedIndex);
		assertNull(ItemStore.findById(42));
		ItemStore.items[0].values[0] = 10;
		// These two results pin nextUnlockedId's answers once only the first track has a score of
		// 10.
		assertEquals(2, ItemStore.nextUnlockedId(2));
		assertEquals(0, ItemStore.nextUnlockedId(3));
		Config.extended = true;
		ItemStore.updateReadyFlags();
		assertTrue(ItemStore.items[0].ready);
		// With extended on, the group 2 track is ready only after every group 1 track has a
		// nonzero values[1].
		assertFalse(ItemStore.items[4].ready);
		for (int i = 1; i < 4; i++) {
			ItemStore.items[i].values[1] = 5;
		}
		ItemStore.updateReadyFlags();
		assertTrue(ItemStore.items[4].ready);
		Config.extended = false;
	}

	@Test
	public void resultsSurviveWriteAndRead() throws Exception {
		ItemStore.items = new ItemEntry[] { entry(1, 0, null), entry(2, 0, null) };
		ItemStore.items[1].values[2] = 900;
		ItemStore.items[1].states[2] = 3;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ItemStore.writeState(new DataOutputStream(bytes));
		// The saved state is matched by id, not by position, so id 2's results move from index 1
		// to index 0.
		ItemStore.items = new ItemEntry[] { entry(2, 0, null), entry(3, 0, null) };
		assertTrue(ItemStore.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		assertEquals(900, ItemStore.items[0].values[2]);
		assertEquals(3, ItemStore.items[0].states[2]);
	}

	@Test
	public void trialRuleOpensTheTrackAfterEachScoredOne() throws Exception {
		StartupTest.startToMainMenu();
		// In trial mode only the first track is open, and selecting the locked second track leaves
		// the flow on the track list.
		Config.fullVersion = false;
		press(-5);
		press(-5);
		assertTrue(runUntil(50, 5000));
		assertTrue(ItemStore.items[0].unlocked);
		assertFalse(ItemStore.items[1].unlocked);
		TrackSelect.selected = 1;
		press(-5);
		assertEquals(50, GameFlow.state);
		ItemStore.items[0].values[0] = 100;
		Session.save();
		ItemStore.dirty = false;
		// After a score is saved and the items are reloaded, the next track opens while the one
		// after it stays locked.
		ItemStore.reload(false);
		press(-7);
		press(-5);
		assertTrue(runUntil(50, 5000));
		assertTrue(ItemStore.items[1].unlocked);
		assertFalse(ItemStore.items[2].unlocked);
		// The full version is restored so later tests see every track open.
		Config.fullVersion = true;
	}
}
