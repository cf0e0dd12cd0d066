/*
 * Tests the demo sketch by starting it once in a real window and then calling draw() by hand at
 * chosen clock times. start() writes 22 text frames into a temporary sketch folder, launches the
 * sketch and waits on a latch until setup has run. The Sketch subclass replaces millis() and
 * exit() so each test picks the time and can see a quit. Every test shares the one static sketch,
 * so state such as plasmaparticles carries over between tests. drawAt() draws a frame and copies
 * it into pixels; scan() then reads it through brightness.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PVector;

/**
 * Runs the sketch in a window (under Xvfb) with frames of its own: frame k, file k + 1, holds
 * k + 1 lines of "A   B", and 22.txt is empty. Each test sets the clock for the draw() it calls.
 */
public class ASCII_DreamsTest {
	/**
	 * Overriding millis() and exit() lets the tests set the demo's time and record a quit instead
	 * of running the sketch's own exit.
	 */
	static class Sketch extends ASCII_Dreams {
		int now;
		boolean exited, playing;
		/**
		 * Counted down at the end of setup, so start() blocks until fields such as framet and song
		 * exist.
		 */
		CountDownLatch ready = new CountDownLatch(1);

		public int millis() {
			return now;
		}

		public void exit() {
			exited = true;
		}

		public void setup() {
			super.setup();
			// Read right after super.setup(), so playsTheSong checks the state the song was left
			// in by setup.
			playing = song.isPlaying();
			// The tests call draw() themselves: no frame of the animation thread may run beside them
			noLoop();
			// Clearing the pending redraw request keeps the animation thread from drawing even one
			// frame on its own.
			redraw = false;
			ready.countDown();
		}
	}

	static Sketch sketch = new Sketch();

	@BeforeAll
	static void start() throws Exception {
		// Used as the sketch path, so every data/ file the sketch loads comes from this folder.
		File dir = Files.createTempDirectory("sketch").toFile();
		new File(dir, "data").mkdir();
		for (int k = 0; k < 22; k++) {
			// For example, k = 0 writes 1.txt with one line, k = 20 writes 21.txt with 21 lines,
			// and k = 21 writes 22.txt empty.
			Files.writeString(new File(dir, "data/" + (k + 1) + ".txt").toPath(), k == 21 ? "" : "A   B\n".repeat(k + 1));
		}
		PApplet.runSketch(new String[] {"--sketch-path=" + dir, "ASCII_Dreams"}, sketch);
		assertTrue(sketch.ready.await(60, TimeUnit.SECONDS));
	}

	/** One draw() at the given time, on a screen cleared to the background first unless it is -1. */
	static void drawAt(int time, int background) {
		// The draw is wrapped in beginDraw/endDraw, and loadPixels() afterwards fills pixels,
		// which scan() reads.
		sketch.g.beginDraw();
		if (background >= 0) {
			sketch.background(background);
		}
		sketch.now = time;
		sketch.draw();
		sketch.g.endDraw();
		sketch.loadPixels();
	}

	/** Counts the dark (or light) pixels and finds the lowest row that holds one. */
	static int[] scan(boolean dark) {
		int count = 0, lowest = -1;
		for (int i = 0; i < sketch.pixels.length; i++) {
			// Pixels are read in order, so lowest ends on the last matching row, or stays -1 if
			// none match.
			if (sketch.brightness(sketch.pixels[i]) < 128 == dark) {
				count++;
				// Example: at width 1920, i = 3845 lies on row 2.
				lowest = i / sketch.width;
			}
		}
		return new int[] {count, lowest};
	}

	static PVector[] positions(ASCII_Dreams.AsciiParticle[] particles) {
		// The copies keep the snapshot fixed while a later draw() moves the particles.
		return Arrays.stream(particles).map(p -> p.position.copy()).toArray(PVector[]::new);
	}

	@Test
	void setsUpAndExitsAfter84Seconds() {
		assertEquals(1920, sketch.width);
		assertEquals(1080, sketch.height);
		for (int k = 0; k < sketch.framet.length; k++) {
			assertEquals(k < 22, sketch.framet[k] != null, "framet[" + k + "]");
		}
		assertEquals(38, sketch.particles.length);
		assertEquals(9, sketch.tiivistin.length);
		// 84000 is the last time that must not quit; 84001 must.
		drawAt(84000, -1);
		assertFalse(sketch.exited);
		drawAt(84001, -1);
		assertTrue(sketch.exited);
	}

	@Test
	void playsTheSong() {
		assertEquals("testi_18.mp3", sketch.song.getMetaData().fileName());
		assertTrue(sketch.playing);
	}

	@Test
	void introDrawsDarkTitlesOnWhite() {
		// "Team KC", "Presents" and "ASCII Dreams" are the visible titles at these times
		for (int time : new int[] {1000, 2500, 5000}) {
			drawAt(time, 255);
			int dark = scan(true)[0];
			// The title must be visible, but it must not cover half the screen.
			assertTrue(dark > 500 && dark < sketch.pixels.length / 2, "at " + time);
		}
	}

	@Test
	void plasmaIsDrawnDarkOnWhiteThenLightOnBlack() {
		sketch.compute_plazm(1);
		// Cloning each column keeps the snapshot unchanged even if compute_plazm writes into the
		// same arrays.
		char[][] before = Arrays.stream(sketch.plazm).map(char[]::clone).toArray(char[][]::new);
		sketch.compute_plazm(2);
		assertFalse(Arrays.deepEquals(before, sketch.plazm));
		drawAt(12000, 0);
		int dark = scan(true)[0];
		assertTrue(dark > 1000 && dark < sketch.pixels.length / 2);
		drawAt(20000, 255);
		int light = scan(false)[0];
		assertTrue(light > 1000 && light < sketch.pixels.length / 2);
	}

	@Test
	void plasmaTurnsIntoParticlesPulledInThenBlownOut() {
		// With plasmaparticles null, the draw at 33000 builds them afresh from the plasma of time
		// 3.
		sketch.plasmaparticles = null;
		sketch.compute_plazm(3);
		PVector[] attractors = Arrays.stream(sketch.tiivistin).map(PVector::copy).toArray(PVector[]::new);
		drawAt(33000, 255);
		int pulled = 0;
		for (int i = 0; i < sketch.num; i++) {
			for (int j = 0; j < sketch.num2; j++) {
				ASCII_Dreams.AsciiParticle p = sketch.plasmaparticles[i * sketch.num2 + j];
				// Grid cells are 16 pixels apart with a 7-pixel offset; for example, i = 2, j = 1
				// starts at (39, 23).
				PVector start = new PVector(i * 16 + 7, j * 16 + 7);
				assertEquals(sketch.plazm[i][j], p.mark);
				List<PVector> near = Arrays.stream(attractors).filter(a -> a.dist(start) < 50).toList();
				if (near.isEmpty()) {
					assertEquals(0, p.position.dist(start), 0.3f);
				} else if (near.size() == 1 && near.get(0).dist(start) > 2) {
					assertTrue(near.get(0).dist(p.position) < near.get(0).dist(start) - 0.7f);
					pulled++;
				}
			}
		}
		assertTrue(pulled > 0);
		// At 46000 particles step 2.5 toward the middle, and at 49000 they step 1.8 away from it.
		movesFromMiddle(46000, -2.5f);
		movesFromMiddle(49000, 1.8f);
	}

	/** draw() at the time moves each particle the step away from (495, 270), toward it if negative. */
	static void movesFromMiddle(int time, float step) {
		PVector middle = new PVector(495, 270);
		PVector[] before = positions(sketch.plasmaparticles);
		drawAt(time, 255);
		for (int i = 0; i < before.length; i++) {
			// From closer than the step, a move toward the middle could pass it, so its distance
			// would not drop by the step.
			if (before[i].dist(middle) > 3) {
				assertEquals(before[i].dist(middle) + step, sketch.plasmaparticles[i].position.dist(middle), 0.3f);
			}
		}
	}

	@Test
	void animatesTheFramesLightThenDark() {
		// Lines are 12 pixels apart on the screen, so frame k reaches 12 * k pixels lower than frame 0
		drawAt(56500, 0);
		int first = scan(false)[1];
		drawAt(53050, 0);
		int sixth = scan(false)[1];
		// 53050 shows frame 5, which has 5 more lines than frame 0; 5 × 12 gives 60 pixels lower,
		// within 2.
		assertEquals(first + 60, sixth, 2);
		drawAt(63050, 255);
		// The same frame drawn dark on white must end on the same row.
		assertEquals(sixth, scan(true)[1], 2);
	}

	@Test
	void lastFrameDissolvesIntoLetters() {
		drawAt(65650, 255);
		int nineteenth = scan(true)[1];
		drawAt(70500, 255);
		assertEquals(nineteenth, scan(true)[1], 2);

		PVector[] before = positions(sketch.particles);
		drawAt(75000, 255);
		boolean moved = false;
		for (int i = 0; i < before.length; i++) {
			PVector p = sketch.particles[i].position;
			// Between these draws each particle moves at most one pixel on each axis, and at least
			// one particle moves.
			assertTrue(Math.abs(p.x - before[i].x) <= 1 && Math.abs(p.y - before[i].y) <= 1);
			moved |= !p.equals(before[i]);
		}
		assertTrue(moved);

		before = positions(sketch.particles);
		drawAt(82000, 255);
		for (int i = 0; i < before.length; i++) {
			// A single draw at 82000 scales x by 1.02 and y by 1.01.
			assertEquals(before[i].x * 1.02f, sketch.particles[i].position.x, 0.001f);
			assertEquals(before[i].y * 1.01f, sketch.particles[i].position.y, 0.001f);
		}
	}

	@Test
	void plasmaIndexStaysInTheMappingForAnyTime() {
		// Steps of 0.05 cover about 2000 times, including negative ones.
		for (float t = -50; t < 50; t += 0.05f) {
			sketch.compute_plazm(t);
			for (char[] column : sketch.plazm) {
				for (char c : column) {
					assertTrue(".*#O".indexOf(c) >= 0, "at " + t);
				}
			}
		}
	}

	@Test
	void extractLettersSkipsSpacesAndPlacesLettersOnTheGrid() {
		ASCII_Dreams.AsciiParticle[] letters = sketch.framet[18].extractLetters();
		// Frame 18 has 19 lines of "A   B", so 38 letters remain once the spaces are skipped.
		assertEquals(38, letters.length);
		assertEquals('B', letters[37].mark);
		assertEquals(new PVector(29, 112), letters[37].position);
		assertEquals(0, sketch.framet[21].extractLetters().length);
	}

	@Test
	void plasmaParticlesAreBuiltOnce() {
		sketch.plasmaparticles = null;
		sketch.plazm_to_particles();
		ASCII_Dreams.AsciiParticle[] first = sketch.plasmaparticles;
		sketch.plazm_to_particles();
		// A second call keeps the same array instead of rebuilding it.
		assertSame(first, sketch.plasmaparticles);
	}
}
