/*
 * Plays level 1 through the driver, reading and setting the game's private fields by reflection to
 * stage what play reaches only by chance, such as an item or a platform placed at the cow. The
 * tests share one booted MIDlet and run in name order. Only the first starts play from the main
 * menu; the others start a level through startLevel. Sideways moves are measured with movedRight,
 * which allows for the cow wrapping across the 360-pixel-wide screen.
 */
package Main;

import static Main.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Level 1 in play: moves, energy, tilt, music, pause and its menu, volume, game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	private static Sprite cow() throws Exception {
		return (Sprite) get(game, "cow");
	}

	/** Rightward distance the cow went, the screen wrapping around. */
	private static int movedRight(int from) throws Exception {
		// Java's % keeps the sign, hence the added 540, which leaves the result in -180..179; from
		// 350 to 10 gives (-340 + 540) % 360 - 180 = 20, a move of 20 to the right.
		return ((cow().x - from) % 360 + 540) % 360 - 180;
	}

	/** Clears the other items away, then puts one on the cow until it is picked up. */
	private static void pickUp(final int frame) throws Exception {
		// With the other items away, only item 0 can touch the cow. It is put back on the cow
		// every 20 ms, as the cow keeps moving between frames.
		clearItems();
		final int before = game.score;
		final Sprite item = ((Sprite[]) get(game, "items"))[0];
		item.setFrame(frame);
		item.visible = true;
		until("the pick-up", () -> {
			item.setPosition(cow().x, cow().y);
			Thread.sleep(20);
			return game.score != before;
		});
	}

	@Test
	public void a_newGameLoadsLevelOneWhereTheCowFallsBouncesAndMoves() throws Exception {
		bootToMenu();
		key(-5);
		until("the loading bar", () -> game.gameState == 12);
		until("level 1", () -> game.gameState == 1);
		assertEquals(1, game.level);
		final int y0 = cow().y;
		until("the fall", () -> cow().y > y0);
		until("the jumps", () -> (Integer) get(game, "phase") == 2);

		// a platform under the falling cow bounces it up
		final Sprite platform = ((Sprite[]) get(game, "barriers"))[0];
		until("the fall", () -> (Integer) get(game, "jumpState") == 1);
		// Once the cow falls (jump state 1), barrier 0 in frame 0 is kept just under it until the
		// jump state is 0 again.
		until("the bounce", () -> {
			platform.setFrame(0);
			platform.setPosition(cow().x, cow().y + 10);
			Thread.sleep(20);
			return (Integer) get(game, "jumpState") == 0;
		});

		int x = cow().x;
		// The key is held for three frames; sync makes sure the release is handled before the
		// position is read.
		display().keyPressed(54);
		frames(3);
		display().keyReleased(54);
		sync();
		assertTrue(movedRight(x) > 0);
		assertEquals(0, cow().drawMode);
		x = cow().x;
		display().keyPressed(-3);
		frames(3);
		display().keyReleased(-3);
		sync();
		assertTrue(movedRight(x) < 0);
		assertEquals(1, cow().drawMode);

		display().pointerPressed(300, 300); // the right half
		until("a move right", () -> (Boolean) get(game, "movingRight"));
		display().pointerReleased(300, 300);
		until("the stop", () -> !(Boolean) get(game, "movingRight"));
		display().pointerPressed(180, 300);
		display().pointerDragged(60, 300); // a drag into the left half
		until("a move left", () -> (Boolean) get(game, "movingLeft"));
		display().pointerReleased(60, 300);

		int energy = game.score;
		// Frames 0 and 7 each add one unit and frame 13 takes one, so the score ends one above the
		// start.
		pickUp(0);
		assertEquals(energy + 1, game.score);
		pickUp(13);
		assertEquals(energy, game.score);
		pickUp(7);
		assertEquals(energy + 1, game.score);

		// an upward swipe spends that unit on a jump
		until("the fall", () -> (Integer) get(game, "jumpState") == 1);
		// A press at 400 and a release at 300 is a swipe up; it spends the unit only while the cow
		// falls.
		display().pointerPressed(180, 400);
		display().pointerReleased(180, 300);
		until("the extra jump", () -> game.score == energy);
		assertEquals(0, get(game, "jumpState"));
	}

	@Test
	public void b_tiltSamplesMoveTheCow() throws Exception {
		startLevel();
		final int x = cow().x;
		for (int i = 0; i < 3; i++)
			tilt(5, 0, 9.8);
		until("the tilt", () -> cow().x != x);
		assertEquals(-9, movedRight(x)); // capped at a fortieth of the screen
		assertEquals(1, cow().drawMode);
		final int x2 = cow().x;
		tilt(-1, 0, 9.8);
		tilt(-2, 0, 9.8);
		tilt(-1.5, 0, 9.8);
		until("the tilt", () -> cow().x != x2);
		assertEquals(6, movedRight(x2));
		assertEquals(0, cow().drawMode);

		// an accelerometer whose channels hold no doubles: the listener is built, without a connection
		Object connection = get(AccelerometerListener.class, "m_connection");
		set(AccelerometerListener.class, "connectionExists", false);
		set(AccelerometerListener.class, "m_sensorInfos", new SensorInfo[] {new SensorInfo() {
			public ChannelInfo[] getChannelInfos() {
				// The lambda implements ChannelInfo with data type 2, not the 1 that marks
				// doubles.
				return new ChannelInfo[] {() -> 2};
			}

			public String getUrl() {
				return "sensor:acceleration";
			}
		}});
		// The saved fields are put back in finally so the pause test still finds the live sensor
		// connection.
		try {
			new AccelerometerListener();
			assertNull(get(AccelerometerListener.class, "m_connection"));
		} finally {
			set(AccelerometerListener.class, "m_sensorInfos", null);
			set(AccelerometerListener.class, "m_connection", connection);
			set(AccelerometerListener.class, "connectionExists", true);
		}
	}

	@Test
	public void c_musicLoopsInPlayAndStopsOnPause() throws Exception {
		startLevel();
		final Player player = view.music.player;
		// PREFETCHED is the state of a player that has been stopped, so pausing must stop the
		// music; resuming starts it again.
		until("the music", () -> player.getState() == Player.STARTED);
		pause();
		assertEquals(Player.PREFETCHED, player.getState());
		key(-7);
		assertFalse(game.paused);
		until("the music", () -> player.getState() == Player.STARTED);
	}

	@Test
	public void d_pauseAppPausesTheGame() throws Exception {
		startLevel();
		SensorConnection sensor = (SensorConnection) get(AccelerometerListener.class, "m_connection");
		// State 2 means a listener is set, and 1 that none is; with no wait between the calls and
		// the checks, pauseApp and the resume must detach and reattach it before they return.
		assertEquals(2, sensor.getState());
		MIDletBridge.getMIDletAccess(GameMID.instance).pauseApp();
		assertTrue(game.paused);
		assertEquals(1, sensor.getState());
		assertNotEquals(Player.STARTED, view.music.player.getState());
		key(-7);
		assertFalse(game.paused);
		assertEquals(2, sensor.getState());
	}

	@Test
	public void e_pauseMenuRestartsResumesOpensScreensAndGoesToTheMainMenu() throws Exception {
		startLevel();
		// During play the soft key slides away to offset 40, so the first press only brings it
		// back.
		until("the soft key to hide", () -> (Integer) get(game, "softKeyOffset") == 40);
		key(-6); // shows the key
		assertFalse(game.paused);
		until("the soft key", () -> (Integer) get(game, "softKeyOffset") == 0);
		key(-6);
		assertTrue(game.paused);
		key(-2);
		key(56);
		// The pause menu has entries 0 to 4, with both directions wrapping: from 0, two steps down
		// reach 2, three steps up go through 0 to 4, and one more step down wraps back to 0.
		assertEquals(2, game.menuIndex);
		key(-1);
		key(50);
		key(50);
		assertEquals(4, game.menuIndex);
		key(-2);
		assertEquals(0, game.menuIndex);
		key(-5); // restart
		assertFalse(game.paused);
		assertEquals(0, get(game, "phase"));
		until("the jumps", () -> (Integer) get(game, "phase") == 2);

		pause();
		key(-7); // resume
		assertFalse(game.paused);

		pause();
		key(-2);
		key(-2);
		key(-5);
		assertEquals(0, game.gameState);
		assertEquals(3, view.state);
		key(-4);
		assertEquals(4, view.volumeLevel);
		key(-5); // back to the paused game
		assertEquals(1, game.gameState);
		assertTrue(game.paused);
		key(-2);
		key(-6);
		assertEquals(5, view.state);
		assertEquals("Abduction 2 v1.0.0", view.lines.elementAt(0));
		key(-7);
		assertEquals(1, game.gameState);
		key(-2);
		key(-5);
		assertEquals(4, view.state);
		key(-7);
		assertEquals(1, game.gameState);

		tap(180, 195); // the second entry: chosen, then taken
		assertEquals(1, game.menuIndex);
		tap(180, 195);
		until("the main menu", () -> game.gameState == 0 && view.state == 0);
		assertTrue(((Thread) get(game, "gameThread")).isAlive());
		key(-4);
		until("the menu to slide", () -> (Integer) get(view, "slideOffset") == 0);
		key(-5);
		assertEquals(view.menuItem, view.state);
		frames(3);
		assertTrue(((Thread) get(game, "gameThread")).isAlive());
		key(-7);
		key(-6);
	}

	@Test
	public void f_volumeGoesFromZeroToEightByKeysAndTaps() throws Exception {
		openEntry(3);
		assertEquals(3, view.state);
		// Nine steps each way exceed the eight-step range, so the level ends clamped at 8, then at
		// 0.
		for (int i = 0; i < 9; i++)
			key(-4);
		assertEquals(8, view.volumeLevel);
		for (int i = 0; i < 9; i++)
			key(-3);
		assertEquals(0, view.volumeLevel);
		tap(195, 320); // the fifth segment of the bar
		assertEquals(5, view.volumeLevel);
		tap(45, 320); // the left arrow
		assertEquals(4, view.volumeLevel);
		tap(315, 320); // the right arrow
		assertEquals(5, view.volumeLevel);
		key(-5);
		assertEquals(0, view.state);
	}

	@Test
	public void g_gameOverAfterFifteenSecondsWithoutEnergy() throws Exception {
		startLevel();
		clearItems();
		game.score = 0;
		set(game, "timerPaused", 0L);
		// With the pause time cleared, starting the timer 13.5 seconds back leaves 1.5 seconds,
		// more than three frames, before the 15-second limit.
		final long start = System.currentTimeMillis() - 13500;
		set(game, "timerStart", start);
		frames(3);
		assertFalse((Boolean) get(game, "gameOver"));
		until("the game over", () -> (Boolean) get(game, "gameOver"));
		assertTrue(System.currentTimeMillis() - start >= 15000);
		display().keyPressed(54);
		sync();
		assertFalse((Boolean) get(game, "movingRight"));
	}
}
