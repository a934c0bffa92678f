/*
 * Completes levels by setting the energy score straight to a full bar, then checks what the game
 * writes to its record stores; it also fills the stores to shape the stage map. In iecphoenixRMS0,
 * record 1 holds the highest level completed. In iecphoenixRMS11, record n + 1 holds bestTimes[n],
 * the best time of level n. The tests share one booted MIDlet and run in name order.
 */
package Main;

import static Main.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Levels completed, the records they leave, the stage map built from them, and the ending after level 12. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

	/** Fills the energy bar with no item or effect in the way and waits for the level's end. */
	private static void fillTheBar(int energy) throws Exception {
		// With no item or effect in the way, the score set here alone decides the level's end.
		clearItems();
		set(game, "effectActive", false);
		set(game, "effectRow", 0);
		game.score = energy;
		until("the full bar", () -> (Boolean) get(game, "levelComplete"));
	}

	private static int record(String store, int id) {
		RecordManager records = new RecordManager(store);
		int value = records.readIntRecord(id);
		records.closeStore();
		return value;
	}

	private static void storeRecords(String store, int... values) {
		RecordManager records = new RecordManager(store);
		boolean stored = records.hasRecords();
		// An empty store gets its records appended with ids 1, 2 and so on; a filled one has each
		// id overwritten, so values[i] always lands at id i + 1.
		for (int i = 0; i < values.length; i++) {
			if (stored)
				records.setIntRecord(values[i], i + 1);
			else
				records.addIntRecord(values[i]);
		}
		records.closeStore();
	}

	@Test
	public void a_fullBarCompletesTheLevelSavesTimeAndProgressAndLoadsTheNext() throws Exception {
		startLevel();
		fillTheBar(20);
		until("level 2", () -> game.level == 2);
		assertTrue(CowGameCanvas.bestTimes[1] > 0);
		assertEquals(CowGameCanvas.bestTimes[1], record("iecphoenixRMS11", 2));
		assertEquals(1, record("iecphoenixRMS0", 1));
		assertEquals(3, get(game, "itemFrameLimit"));
		assertEquals(0, ((int[]) get(game, "fallingItemStartY"))[0]);

		fillTheBar(20);
		until("level 3", () -> game.level == 3);
		assertEquals(2, record("iecphoenixRMS0", 1));
		assertEquals(CowGameCanvas.bestTimes[2], record("iecphoenixRMS11", 3));
		assertTrue(((int[]) get(game, "fallingItemStartY"))[0] < 0); // hazards fall from level 3
	}

	@Test
	public void b_stageMapUnlocksFromProgressShowsBestTimesAndPlaysTheChosenNode() throws Exception {
		boot();
		storeRecords("iecphoenixRMS0", 3, 0, 0, 0, 0);
		storeRecords("iecphoenixRMS11", 0, 31, 42, 53, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// Clearing bestTimes[3] shows that opening the map reads the store again: the 53 at record
		// 4 must come back.
		CowGameCanvas.bestTimes[3] = 0;
		openEntry(2);
		assertEquals(2, view.state);
		assertEquals(53, CowGameCanvas.bestTimes[3]);
		Sprite[] nodes = (Sprite[]) get(GameView.class, "nodes");
		int[] frames = new int[12];
		for (int i = 0; i < 12; i++)
			frames[i] = nodes[i].frameIndex;
		// With progress 3, levels 1 to 3 show frame 0, level 4, the next to play, frame 1, and the
		// locked rest frame 2.
		assertArrayEquals(new int[] {0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2}, frames);

		// selectedLevel counts from 0, so 5 is level 6, which is locked, and 3 is level 4.
		while (view.selectedLevel != 5)
			key(-4);
		key(-5); // locked
		assertEquals(2, view.state);
		assertEquals(0, game.gameState);

		tap(nodes[3].x, nodes[3].y); // chosen, then taken
		assertEquals(3, view.selectedLevel);
		tap(nodes[3].x, nodes[3].y);
		until("level 4", () -> game.gameState == 1);
		assertEquals(4, game.level);
	}

	@Test
	public void c_afterLevel12TheEndingLeadsToAWorkingMainMenu() throws Exception {
		startLevel();
		game.level = 12;
		fillTheBar(30);
		until("the ending", () -> (Boolean) get(game, "endingShown"));
		until("the main menu", () -> game.gameState == 0 && view.state == 0);
		assertEquals(12, record("iecphoenixRMS0", 1));
		assertEquals(1, view.menuItem);
		key(-4);
		until("the menu to slide", () -> (Integer) get(view, "slideOffset") == 0);
		key(-5);
		assertEquals(2, view.state);
		frames(3);
		assertTrue(((Thread) get(game, "gameThread")).isAlive());
		assertEquals(1, ((Sprite[]) get(GameView.class, "nodes"))[11].frameIndex);
	}
}
