/*
 * Checks the rules the game's helpers and level setup keep: text wrapping, sprite collision, the
 * record store wrapper, energy decay and each level's settings. Most tests call the code directly
 * or by reflection, so their results do not depend on timing. Only the decay test waits on the
 * game loop.
 */
package Main;

import static Main.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the jobs rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {

	/**
	 * Joined lines equal the input only if wrapping drops no character.
	 */
	private static String join(Vector lines) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < lines.size(); i++)
			all.append(lines.elementAt(i));
		return all.toString();
	}

	@Test
	public void a_wrapTextKeepsWidthParagraphsAndBreaksAfterTheGivenCharacters() throws Exception {
		boot();
		Font font = GameConfig.font;
		String text = "To save them, you have to hunt for UFOs, jumping from site to site.";
		Vector lines = GameUtil.wrapText(text, font, 100, " ");
		assertTrue(lines.size() > 2);
		assertEquals(text, join(lines));
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			assertTrue(line, font.stringWidth(line) <= 100);
			// Every line but the last ends in the break character, so a space stays with the line
			// it ends.
			if (i < lines.size() - 1)
				assertTrue(line, line.endsWith(" "));
		}

		// A word wider than the limit has no break point, so it must be cut into pieces that still
		// fit.
		String word = "Abductionabductionabductionabduction";
		lines = GameUtil.wrapText(word, font, 60, " ");
		assertTrue(lines.size() > 2);
		assertEquals(word, join(lines));
		for (int i = 0; i < lines.size(); i++)
			assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 60);

		// Each newline ends a line and is dropped, and the trailing one adds no empty line.
		assertEquals(Arrays.asList("Copyright, 2011", "Sample Games Ltd"), GameUtil.wrapText("Copyright, 2011\nSample Games Ltd\n", font, 1000, " "));
	}

	@Test
	public void b_collisionCountsTheBoxesUpToTheirEdges() throws Exception {
		boot();
		int[][] frame = {{0, 0, 30, 30}};
		Sprite a = new Sprite(Image.createImage(30, 30), frame);
		Sprite b = new Sprite(Image.createImage(30, 30), frame);
		a.setPosition(100, 100);
		// With 30-pixel boxes, an offset of 27 across collides and 28 does not; down, 34 does and
		// 35 does not.
		b.setPosition(127, 100);
		assertTrue(a.collidesWith(b));
		b.setPosition(128, 100);
		assertFalse(a.collidesWith(b));
		b.setPosition(100, 134);
		assertTrue(a.collidesWith(b));
		b.setPosition(100, 135);
		assertFalse(a.collidesWith(b));
		b.setPosition(100, 100);
		a.visible = false;
		assertFalse(a.collidesWith(b));
	}

	@Test
	public void c_recordManagerAddsSetsAndReadsARecordStore() throws Exception {
		boot();
		// Added records get ids 1 and 2, and both the overwrite and the negative value survive
		// closing and reopening.
		RecordManager records = new RecordManager("rulesTest");
		assertFalse(records.hasRecords());
		assertEquals(1, records.addIntRecord(7));
		assertEquals(2, records.addIntRecord(-5));
		records.setIntRecord(42, 1);
		records.closeStore();
		records = new RecordManager("rulesTest");
		assertTrue(records.hasRecords());
		assertEquals(42, records.readIntRecord(1));
		assertEquals(-5, records.readIntRecord(2));
		records.closeStore();
	}

	@Test
	public void d_energyDecaysOneUnitAfterEnergyMaxTimesThreeFrames() throws Exception {
		startLevel();
		clearItems();
		game.score = 5;
		set(game, "decayTicks", 20 * 3 - 2);
		until("the decay", () -> game.score == 4);
		assertEquals(4, game.score);
		frames(5);
		assertEquals(4, game.score);
	}

	@Test
	public void e_levelSettingsAndPlatformKindsByLevel() throws Exception {
		startLevel();
		pause();
		int[] jump = {20, 20, 20, 20, 20, 21, 21, 23, 28, 28, 33, 38};
		int[] sideways = {10, 10, 10, 10, 10, 13, 13, 13, 15, 15, 15, 15};
		int[][] platforms = {{1, 3}, {0, 1, 3}, {0, 3}, {0, 2, 3, 4}, {0, 3, 4}, {2, 3, 4}, {1, 3, 4}, {3, 4}, {0, 1, 3, 4}, {4}, {4}, {4}};
		Sprite[] barriers = (Sprite[]) get(game, "barriers");
		int[] fallingY = (int[]) get(game, "fallingItemStartY");
		int[] stoneY = (int[]) get(game, "stoneStartY");
		for (int level = 1; level <= 12; level++) {
			game.level = level;
			// Zeroing the first start positions means a negative one can only come from
			// loadLevelSettings.
			fallingY[0] = 0;
			stoneY[0] = 0;
			call(game, "loadLevelSettings");
			String at = "level " + level;
			assertEquals(at, jump[level - 1], get(game, "jumpSpeed"));
			assertEquals(at, sideways[level - 1], get(game, "horizontalSpeed"));
			assertEquals(at, level >= 10 ? 44 : 0, get(game, "barrierExtraGap"));
			boolean falling = level == 3 || level == 6 || level >= 10;
			boolean stones = level == 7 || level == 8 || level >= 10;
			assertEquals(at, falling, fallingY[0] < 0);
			assertEquals(at, stones, stoneY[0] < 0);
			Set<Integer> kinds = new HashSet<Integer>();
			// The 300 choices are compared as a set with the level's list, so a kind missing fails
			// as surely as a kind too many.
			for (int i = 0; i < 300; i++) {
				call(game, "chooseBarrierFrame", 0);
				kinds.add(barriers[0].frameIndex);
			}
			Set<Integer> expected = new HashSet<Integer>();
			for (int kind : platforms[level - 1])
				expected.add(kind);
			assertEquals(at, expected, kinds);
		}
	}
}
