/*
 * Drives MainActivity under Robolectric in one of two ways: with its game thread resumed, waiting
 * for the title state, or with no thread, calling the view's step methods one at a time. The
 * helpers build on each other: arranca starts the activity, carrera reaches a running race,
 * enPausa edits fields while the thread is paused, and pierde ends a race on the score panel.
 * Fields written by the game thread are read only through hasta, which polls them. para stops the
 * thread after every test so that it cannot run on into the next one.
 */
package com.bridedor.turbo;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The jobs of JOBS.md 1-9, at the 320 x 480 reference size, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// Botones y zonas a 320 x 480
	static final int[] ARRIBA = { 55, 406 }, ABAJO = { 55, 449 }, DERECHA = { 269, 428 },
			PISTA = { 160, 200 };

	MainActivity juego;
	ActivityController<MainActivity> control;
	MainActivity.DinamicaView vista;
	Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

	// Con hilo, la actividad se reanuda como en un dispositivo y se espera al título; sin él,
	// la vista se dimensiona con su propio iniciaJuego.
	void arranca(boolean hilo) throws Exception {
		// Gives every media source a 200 ms length, so that MediaPlayer.create yields players
		// instead of null.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Stops before resume; only the hilo branch resumes the activity.
		control = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
		juego = control.get();
		vista = juego.dinamica;
		if (hilo) {
			control.resume();
			hasta(() -> juego.estado == 1);
		} else {
			// The first draw is on the test's canvas, so the canvas size is the screen the layout
			// is built for: 320 wide, or 1200 wide in the snow test.
			vista.draw(canvas);
			vista.iniciaJuego();
		}
	}

	/**
	 * Holding ARRIBA on the title moves to state 2, the race. Waiting until cicloTotal passes 20
	 * makes sure the race loop has run before the test goes on.
	 */
	void carrera() throws Exception {
		arranca(true);
		toca(MotionEvent.ACTION_DOWN, ARRIBA);
		hasta(() -> juego.estado == 2);
		toca(MotionEvent.ACTION_UP, ARRIBA);
		hasta(() -> juego.cicloTotal > 20);
	}

	// Cambia el estado de la carrera mientras el hilo está en pausa
	void enPausa(Runnable cambio) throws Exception {
		// Waiting for the engine sound mplayer3 to stop shows that the thread has seen the pause
		// before any field is changed.
		juego.pause = true;
		hasta(() -> !juego.mplayer3.isPlaying());
		cambio.run();
		juego.pause = false;
	}

	// Un coche activo sobre el héroe; con una sola vida se llega al panel de puntos
	void pierde() throws Exception {
		// The crash comes after the first kilometre. The wait ends when the game thread's stack
		// trace names a method containing espera, which is where it waits on the score panel.
		carrera();
		hasta(() -> juego.kilometros >= 1);
		enPausa(() -> {
			juego.vidas = 1;
			choca(juego.coche[3]);
		});
		hasta(() -> Arrays.toString(juego.hilo.getStackTrace()).contains("espera"));
	}

	/**
	 * Places s on the hero's coordinates and turns it on, so the next collision check finds an
	 * overlap.
	 */
	void choca(Sprite s) {
		s.setX(juego.hero.getX());
		s.setY(juego.hero.getY());
		s.on();
	}

	/**
	 * Redraws every 10 ms while polling, and fails with "timed out" once 20 seconds have passed.
	 */
	void hasta(BooleanSupplier condicion) throws Exception {
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < fin);
			vista.draw(canvas);
			Thread.sleep(10);
		}
	}

	/**
	 * Event and down times are both 0 and the meta state is 0. The event goes straight to
	 * onTouchEvent, not through dispatch.
	 */
	void toca(int accion, int[] p) {
		vista.onTouchEvent(MotionEvent.obtain(0, 0, accion, p[0], p[1], 0));
	}

	void pulsa(int[] p) {
		toca(MotionEvent.ACTION_DOWN, p);
		toca(MotionEvent.ACTION_UP, p);
	}

	@After
	public void para() throws Exception {
		// Waits at most 5 seconds for the game thread to end.
		if (juego != null && juego.hilo != null) {
			juego.hilo.stop();
			juego.hilo.join(5000);
		}
	}

	@Test
	public void launchShowsTitleWithStoredBest() throws Exception {
		// The stored best is written under "datos"/"maxpuntos" before launch, and the launch must
		// load it into the static maxpuntos.
		RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE)
				.edit().putInt("maxpuntos", 1234).commit();
		arranca(true);
		assertEquals(1234, MainActivity.maxpuntos);
		assertNotNull(juego.mplayer5);
		assertEquals(30, juego.bXY[0]);
		assertEquals(365, juego.pXY[4]);
	}

	@Test
	public void optionsChooseColourSpeedAndSide() throws Exception {
		arranca(false);
		// The menu key and a tap on ABAJO both open the options, and back closes them.
		juego.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(juego.opciones);
		juego.onBackPressed();
		assertFalse(juego.opciones);
		pulsa(ABAJO);
		assertTrue(juego.opciones);
		pulsa(new int[] { 251, 111 });
		// Taps at fixed 320 x 480 points give colour 2, then intervalo2 35000000 from the left
		// speed point and 15000000 from the right one.
		assertEquals(2, juego.col);
		pulsa(new int[] { 80, 208 });
		assertEquals(35000000, juego.intervalo2);
		pulsa(new int[] { 239, 208 });
		assertEquals(15000000, juego.intervalo2);
		int[] botones = juego.bXY.clone();
		// Choosing han 1 moves the buttons, so bXY[0] goes from 30 to 220; the other side point
		// restores the earlier positions exactly.
		pulsa(new int[] { 90, 300 });
		assertEquals(1, juego.han);
		assertEquals(220, juego.bXY[0]);
		pulsa(new int[] { 225, 300 });
		assertArrayEquals(botones, juego.bXY);
		juego.onBackPressed();
		assertFalse(juego.opciones);
		// Closing the options leaves the game on the title, state 1.
		assertEquals(1, juego.estado);
	}

	@Test
	public void raceCountsKilometresAndSteers() throws Exception {
		carrera();
		assertEquals(2, juego.estado);
		hasta(() -> juego.kilometros >= 1);
		int x = juego.hero.getX();
		// Holding DERECHA must raise the hero's x within the timeout, and the button is released
		// afterwards.
		toca(MotionEvent.ACTION_DOWN, DERECHA);
		hasta(() -> juego.hero.getX() > x);
		toca(MotionEvent.ACTION_UP, DERECHA);
	}

	@Test
	public void crashCostsALifeAndClearsTheRoad() throws Exception {
		carrera();
		enPausa(() -> {
			// With the hero at limR and pausaCar false, car 3 on the hero costs one life, 5 to 4,
			// and sets choque. After that the hero returns to iniX, car 3 goes off and pausaCar
			// becomes true.
			juego.hero.setX(juego.limR);
			juego.pausaCar = false;
			choca(juego.coche[3]);
		});
		hasta(() -> juego.vidas == 4);
		assertTrue(juego.choque);
		// Lo que escribe el hilo se lee con hasta, porque en Arm llega en otro orden
		hasta(() -> juego.hero.getX() == juego.iniX && !juego.coche[3].isActive()
				&& juego.pausaCar);
	}

	@Test
	public void pauseTapStopsEngineAndResumes() throws Exception {
		carrera();
		// A tap on the track pauses the game and silences the engine. A second tap resumes it,
		// shown by the engine playing again and cicloTotal growing.
		pulsa(PISTA);
		assertTrue(juego.pause);
		hasta(() -> !juego.mplayer3.isPlaying());
		pulsa(PISTA);
		int ciclo = juego.cicloTotal;
		hasta(() -> juego.mplayer3.isPlaying() && juego.cicloTotal > ciclo);
	}

	@Test
	public void finishScoresAndKeepsBest() throws Exception {
		carrera();
		hasta(() -> juego.kilometros >= 1);
		enPausa(() -> {
			// Phase 5 with milkilometros at 200 ends the race. With, for example, 3 km and 5
			// lives, the score must be 15 + 2500 + 1000 + 5000 = 8515.
			juego.fase = 5;
			juego.milkilometros = 200;
		});
		hasta(() -> juego.gameOv && juego.puntos > 0);
		assertEquals(juego.kilometros * 5 + 5 * 500 + juego.vidas * 200 + 5000, juego.puntos);
		hasta(() -> MainActivity.datos.getInt("maxpuntos", 0) == juego.puntos);
		MainActivity.maxpuntos = 0;
		// Creating a fresh activity must read the saved best back into maxpuntos, which was zeroed
		// just before.
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals(juego.puntos, MainActivity.maxpuntos);
	}

	@Test
	public void upOnScorePanelPlaysAgain() throws Exception {
		// Up on the score panel restarts with 5 lives, 0 km and state 2.
		pierde();
		toca(MotionEvent.ACTION_DOWN, ARRIBA);
		hasta(() -> !juego.gameOv && juego.vidas == 5 && juego.kilometros == 0);
		toca(MotionEvent.ACTION_UP, ARRIBA);
		assertEquals(2, juego.estado);
	}

	@Test
	public void downOnScorePanelSaysGoodbye() throws Exception {
		pierde();
		toca(MotionEvent.ACTION_DOWN, ABAJO);
		hasta(() -> juego.adios);
	}

	@Test
	public void backShowsQuitPanel() throws Exception {
		// Back during a race shows the quit panel and pauses. ARRIBA clears both; after a second
		// back, ABAJO sets adios and finishes the activity, and destroying it must leave the game
		// thread dead.
		carrera();
		juego.onBackPressed();
		assertTrue(juego.sal && juego.pause);
		pulsa(ARRIBA);
		assertFalse(juego.sal || juego.pause);
		juego.onBackPressed();
		pulsa(ABAJO);
		assertTrue(juego.adios && juego.isFinishing());
		control.pause().stop().destroy();
		assertFalse(juego.hilo.isAlive());
	}

	@Test
	public void twoHundredKilometresChangePhase() throws Exception {
		// At milkilometros 199 and ciclo 84, one raceControl call completes the 200th, which moves
		// to phase 2, adds a life (5 to 6) and clears the active car 3.
		arranca(false);
		juego.coche[3].on();
		juego.milkilometros = 199;
		juego.ciclo = 84;
		vista.raceControl();
		assertEquals(2, juego.fase);
		assertEquals(6, juego.vidas);
		assertFalse(juego.coche[3].isActive());
	}

	@Test
	public void lifeOncePerMilestone() throws Exception {
		arranca(false);
		// From 49 km and ciclo 84, the first call reaches 50 and adds the life. The second call
		// must not add it again, so the lives stay at 6.
		juego.kilometros = 49;
		juego.ciclo = 84;
		vista.raceControl();
		vista.raceControl();
		assertEquals(50, juego.kilometros);
		assertEquals(6, juego.vidas);
	}

	@Test
	public void moveOutOfBoundsIsDropped() throws Exception {
		arranca(false);
		// Holding right at limR leaves x unchanged in phase 1, but in phase 2 the same step moves
		// the hero to limR + dX.
		juego.estado = 2;
		juego.hero.setX(juego.limR);
		juego.right = true;
		vista.controlPlayer();
		assertEquals(juego.limR, juego.hero.getX());
		juego.fase = 2;
		vista.controlPlayer();
		assertEquals(juego.limR + juego.dX, juego.hero.getX());
	}

	@Test
	public void releaseInSnowSkidsToAStop() throws Exception {
		// También en una pantalla de 1200 de ancho, donde panFx no divide a dX
		for (int ancho : new int[] { 320, 1200 }) {
			canvas = new Canvas(Bitmap.createBitmap(ancho, ancho * 3 / 2, Bitmap.Config.ARGB_8888));
			arranca(false);
			juego.estado = 2;
			juego.fase = 3;
			// Button points scale by ancho / 320, so at 1200 wide DERECHA becomes {1008, 1605}.
			int[] derecha = { DERECHA[0] * ancho / 320, DERECHA[1] * ancho / 320 };
			toca(MotionEvent.ACTION_DOWN, derecha);
			vista.controlPlayer();
			toca(MotionEvent.ACTION_UP, derecha);
			vista.controlPlayer();
			// Releasing in phase 3 starts a skid at deltaX = dX. Each derrapa call must not raise
			// deltaX, and within 20 calls it must reach 0 and end desliza.
			assertTrue(juego.desliza);
			assertEquals(juego.dX, juego.deltaX);
			for (int i = 0; i < 20 && juego.desliza; i++) {
				int antes = juego.deltaX;
				vista.derrapa();
				assertTrue(juego.deltaX <= antes);
			}
			assertFalse(juego.desliza);
			assertEquals(0, juego.deltaX);
		}
	}

	@Test
	public void bridgeKeepsCarsOffItsLanesAndHitsOnlyWhileOn() throws Exception {
		arranca(false);
		// Over 100 rounds with the bridge launched, no active car from 1 to 15 may stand at x
		// roadC[0] or roadC[3].
		vista.lanzaPuente();
		for (int i = 0; i < 100; i++) {
			vista.limpiaCars();
			juego.vehicL = false;
			vista.lanzaCar();
			for (int c = 1; c <= 15; c++)
				assertFalse(juego.coche[c].isActive() && (juego.coche[c].getX() == juego.roadC[0]
						|| juego.coche[c].getX() == juego.roadC[3]));
		}
		vista.limpiaCars();
		// Bridge piece 1 on the hero costs a life, 5 to 4. Once it is off, a second check takes
		// nothing more.
		choca(juego.puente[1]);
		vista.controlColisiones();
		assertEquals(4, juego.vidas);
		juego.puente[1].off();
		vista.controlColisiones();
		assertEquals(4, juego.vidas);
	}
}
