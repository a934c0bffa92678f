package Main;

import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots the MIDlet as MicroEmulator does and drives it as a player does: keys, touch, sensor samples. */
final class GameDriver {

	static CowGameCanvas game;
	static GameView view;
	static PipedOutputStream accelerometer;

	/** Boots once per test JVM (surefire forks one a test class); the sensor stand-in reads this pipe. */
	static synchronized void boot() throws Exception {
		// Boots only once per JVM, so later tests share the game and its state and must first
		// bring it to their own starting screen.
		if (game != null)
			return;
		accelerometer = new PipedOutputStream();
		System.setIn(new PipedInputStream(accelerometer));
		// Records live in memory and are lost with the JVM. The system class loader makes
		// GameMID's statics the same ones the test reads. Every tap coordinate assumes this
		// 360×640 screen.
		Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader", "--resizableDevice", "360", "640", "Main.GameMID"});
		// GameMID.canvas may still be null when main returns, so this polls for it.
		until("the canvas", () -> GameMID.canvas != null);
		game = GameMID.canvas;
		view = (GameView) get(game, "gameView");
	}

	/** Boots, or leaves play through the pause menu, and waits for the main menu. */
	static void bootToMenu() throws Exception {
		boot();
		if (game.gameState == 1) {
			pause();
			// Repeated down presses must reach pause entry 1, the one that leads to the main menu.
			while (game.menuIndex != 1)
				key(-2);
			key(-5);
		}
		until("the main menu", () -> game.gameState == 0 && view.state == 0);
	}

	/** From the main menu, cycles to an entry and selects it. */
	static void openEntry(int item) throws Exception {
		bootToMenu();
		// There is no timeout here. An item outside 1..6 never comes up, and the loop never ends.
		while (view.menuItem != item)
			key(-4);
		key(-5);
	}

	/** From the main menu: entry 1, the loading bar, then level 1 until the cow jumps. */
	static void startLevel() throws Exception {
		openEntry(1);
		until("play", () -> game.gameState == 1 && (Integer) get(game, "phase") == 2);
	}

	/** Moves the items far above the screen, out of the cow's way. */
	static void clearItems() throws Exception {
		for (Sprite item : (Sprite[]) get(game, "items"))
			item.setPosition(-100, -1000);
	}

	/** The left soft key: the first press may only show it again. */
	static void pause() throws Exception {
		// The press sits inside the condition, so it is repeated on every poll until the game
		// reports it is paused.
		until("the pause menu", () -> {
			key(-6);
			return game.paused;
		});
	}

	/**
	 * Polls every 10 ms on the test thread and fails after 20 s. An exception from the condition
	 * ends the wait.
	 */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Lets the game loop run a few frames. */
	static void frames(int n) throws Exception {
		// This only sleeps and assumes a frame takes about 60 ms; frames(3) waits 180 ms.
		Thread.sleep(60L * n);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess();
	}

	/** Waits until the host has handed the events sent so far to the game. */
	static void sync() throws Exception {
		final CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the count-down means those events
		// have been handled.
		display().getDisplay().callSerially(handled::countDown);
		assertTrue("events handled", handled.await(10, TimeUnit.SECONDS));
	}

	/** A key at a player's pace: handled, then a frame of the game loop. */
	static void key(int code) throws Exception {
		// Press and release together. To hold a key, tests call keyPressed and keyReleased
		// themselves.
		display().keyPressed(code);
		display().keyReleased(code);
		sync();
		frames(1);
	}

	static void tap(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
		frames(1);
	}

	static void tilt(double x, double y, double z) throws Exception {
		// One sample per line, as x, y and z. If nothing reads the pipe, writes block once its
		// buffer is full.
		accelerometer.write((x + " " + y + " " + z + "\n").getBytes());
		accelerometer.flush();
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	/**
	 * Matches on name and argument count only, among methods declared on the runtime class.
	 * Overloads with the same count can match either one.
	 */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name) throws Exception {
		// A Class target reaches static fields. Otherwise the search walks up the superclasses,
		// and the nearest field of that name wins.
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
