/*
 * Takes the MIDlet through the screens outside play, reaching each from the main menu through the
 * GameDriver helpers and their shared game and view. The tests share one booted MIDlet and run in
 * name order. The first sees the splash only because it boots first, and the exit test must run
 * last. The key and tap helpers wait for the event and one frame, so the checks right after them
 * see its result.
 */
package Main;

import static Main.GameDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** The screens around play: splash, main menu, help and about, landscape, exit (last: it ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@Test
	public void a_startShowsBothLogosThenTheMainMenu() throws Exception {
		boot();
		final List<Integer> seen = new ArrayList<Integer>();
		until("the main menu", () -> {
			// Only changes are recorded, so a state held over many polls appears once; polls of
			// 21, 21, 22, 0 give 21, 22, 0.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != view.state)
				seen.add(view.state);
			return view.state == 0;
		});
		// Integer.valueOf makes this remove the first element equal to 20, not the element at
		// index 20.
		seen.remove(Integer.valueOf(20));
		assertEquals(Arrays.asList(21, 22, 0), seen);
		assertEquals(0, game.gameState);
	}

	@Test
	public void b_mainMenuCyclesSixEntriesByKeysAndArrowsAndSelects() throws Exception {
		bootToMenu();
		List<Integer> items = new ArrayList<Integer>();
		// From entry 1, six forward steps visit every entry and wrap back to 1.
		for (int i = 0; i < 6; i++) {
			key(-4);
			items.add(view.menuItem);
		}
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 1), items);
		// The digit keys 4 and 6 (codes 52 and 54) step back and forward, wrapping both ways.
		key(52);
		assertEquals(6, view.menuItem);
		key(54);
		assertEquals(1, view.menuItem);
		tap(60, 600); // left arrow
		assertEquals(6, view.menuItem);
		tap(300, 600); // right arrow
		tap(300, 600);
		tap(300, 600);
		assertEquals(3, view.menuItem);
		tap(180, 600); // the entry itself
		assertEquals(3, view.state);
		key(-5);
		assertEquals(0, view.state);
		// The digit 5 (code 53) opens the chosen entry as select does, and the left soft key
		// leaves it.
		key(53);
		assertEquals(3, view.state);
		key(-6);
		assertEquals(0, view.state);
	}

	@Test
	public void c_helpAndAboutWrapTheirTextAndScroll() throws Exception {
		openEntry(5);
		assertEquals(5, view.state);
		assertEquals("Abduction 2 v1.0.0", view.lines.elementAt(0));
		key(-7);
		key(-3);
		key(-5);
		assertEquals(4, view.state);
		assertTrue(view.lines.size() > 3);
		for (int i = 0; i < view.lines.size(); i++)
			assertTrue(GameView.textFont.stringWidth((String) view.lines.elementAt(i)) <= view.wrapWidth);

		// a text longer than the screen: down and up keys, then a drag, move it within its bounds
		Vector longText = new Vector();
		for (int i = 0; i < 4; i++)
			longText.addAll(view.lines);
		view.lines = longText;
		// Lines sit one and a half font heights apart, so the limit is the text's height less the
		// view's; 40 lines of height 16 make 960 pixels, and a 640-pixel view would leave 320. The
		// keys are held, not tapped, so scrolling goes on until the bound stops it.
		final int max = longText.size() * GameView.textFont.getHeight() * 3 / 2 - GameConfig.viewHeight;
		display().keyPressed(-2);
		until("scrolled to the end", () -> view.scrollY == max);
		display().keyReleased(-2);
		display().keyPressed(-1);
		until("scrolled to the top", () -> view.scrollY == 0);
		display().keyReleased(-1);
		display().pointerPressed(180, 400);
		display().pointerDragged(180, 300);
		sync();
		// A drag scrolls pixel for pixel, so 100 up gives 100, and a drag back below the press
		// point stops at 0.
		assertEquals(100, view.scrollY);
		display().pointerDragged(180, 500);
		sync();
		assertEquals(0, view.scrollY);
		key(-7);
		assertEquals(0, view.state);
	}

	@Test
	public void d_landscapeShowsTheNotSupportedText() throws Exception {
		bootToMenu();
		DeviceDisplayImpl screen = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		screen.setDisplayRectangle(new Rectangle(0, 0, 640, 360));
		display().sizeChanged();
		try {
			until("the landscape text", () -> ((Vector) get(game, "textLines")).size() > 0);
			Vector lines = (Vector) get(game, "textLines");
			assertTrue(((String) lines.elementAt(0)).startsWith("This game doesn\u2019t support horizontal screen mode"));
		} finally {
			// Portrait is restored even when a check fails, since later taps use portrait
			// coordinates.
			screen.setDisplayRectangle(new Rectangle(0, 0, 360, 640));
			display().sizeChanged();
		}
	}

	@Test
	public void e_exitGoesBackOrQuits() throws Exception {
		openEntry(6);
		assertEquals(6, view.state);
		key(-7);
		assertEquals(0, view.state);
		key(-5);
		assertEquals(6, view.state);
		// The release and sync that key() adds are skipped; instead the bridge is polled until its
		// current MIDlet is no longer this game.
		display().keyPressed(-6); // no display is left to report back
		until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameMID.instance);
	}
}
