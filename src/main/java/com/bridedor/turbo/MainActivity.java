/*
 * Runs a portrait lane-racing game in which the player steers one car past scrolling road tiles,
 * traffic and bridges through a series of stages (fase), until the meta sprite is reached or the
 * lives run out. A custom view draws in onDraw on the UI thread and also, as a Runnable started
 * from onResume, runs the game loop on its own thread. The two threads share the activity's
 * fields: touch handlers write input flags, and controlPlayer turns them into motion. estado picks
 * the screen, with 1 for the title or options panel and 2 for play. Each frame runs doScroll,
 * raceControl, trafico, controlPlayer and controlColisiones in that order, then postInvalidate and
 * the pacing wait in pausa; the best score is kept in the "datos" preferences under "maxpuntos".
 */
package com.bridedor.turbo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Random;

public class MainActivity extends Activity {
	Sprite hero = new Sprite(1);
	Sprite meta = new Sprite(1);
	Sprite ufo = new Sprite(1);
	Sprite luces = new Sprite(1);
	/**
	 * onDraw uses tile[tipoTile] only to hold the Y of the row it is drawing before it draws the
	 * matching Drawable, so only the entries for types 1 to 14 are touched; iniciaJuego creates
	 * entries 0 to 15.
	 */
	Sprite tile[] = new Sprite[17];
	/**
	 * iniciaJuego creates entries 0 to 15. lanzaCar picks 1 to 15, and lanzaCar2 and lanzaCar5
	 * pick 9 to 15. Entries 7 and 15 get larger half-sizes and start higher, and launching either
	 * one sets vehicL. In onDraw, entries 0 to 7 use the car*l images and 8 to 15 the car*r
	 * images.
	 */
	Coches coche[] = new Coches[17];
	/**
	 * Only puente[1] and puente[2] are used: the left and right halves of one bridge, which are
	 * switched on, moved and switched off together.
	 */
	Bridge puente[] = new Bridge[3];

	MediaPlayer mplayer1, mplayer2, mplayer3, mplayer4, mplayer5, mplayer6;
	long startTime2;

	DinamicaView dinamica;
	/**
	 * ancho and alto are written by onDraw on the UI thread and read by the game thread, and
	 * estado is written from both threads, so all three are volatile.
	 */
	volatile int ancho, alto, estado;
	int vidas, dist1, dist2, dist3, distP, distMeta,
			milsetecientos, milkilometros, numCoches, carIndexOffset, kilometros,
			kilY, ciclo, ciclo1, cicloTotal,
			dX, dY, lx1, lx2, sleepTime, mitad, cincuenta, cuarenta, veinte,
			limD, limU, finale, limR, limL, limHR, limHL, laneSpeedA,
			laneSpeedB, kilX, livX, deltaX, deltaXX, deltaY, speedSlow, speedMid, vel,
			speedFast, speedFaster, speedBack, scrollSpeed, fase, iniX, iniY,
			nocoche, indice, indice_in, altoTile,
			xTiles, yTiles, cicloPausa, entradaPuente, han,
			puntosM, col, puntos;
	long intervalo2;

	/**
	 * Each map lists the tile types of one stage in twenty rows. onDraw reads map in fase 0 and 1,
	 * map2 in fase 2, map3 in fase 3, map1 in fase 4 and map4 in fase 5, and each value selects
	 * the imagenRoad with the same number.
	 */
	int[] map = { 1, 1, 2, 1, 3, 4, 1, 1, 1, 3, 2, 4, 3, 2, 1, 1, 3, 1, 1, 1 };
	int[] map1 = { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
			14, 14, 14, 14, 14 };
	int[] map2 = { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
	int[] map3 = { 6, 6, 8, 7, 7, 8, 9, 6, 7, 8, 8, 8, 9, 7, 6, 8, 6, 8, 6, 6 };
	int[] map4 = { 10, 10, 12, 13, 11, 11, 13, 12, 10, 12, 13, 11, 10, 12, 13,
			11, 12, 13, 10, 10 };

	/**
	 * Touch boxes for the four on-screen buttons. [0]-[1] bound x for both up and down, [6]-[7]
	 * and [8]-[9] are their y ranges, [2]-[3] and [4]-[5] bound x for left and right, and
	 * [10]-[11] is the y range those two share. The x values are rewritten whenever the han option
	 * changes.
	 */
	int[] bXY = new int[12];
	/**
	 * Screen bands: x runs from [0] to [1], the top bar from [2] to [3], the play area from [3] to
	 * [4] and the button panel from [4] to [5].
	 */
	int[] pXY = new int[6];
	int[] roadB = new int[3];
	int[] highB = new int[3];
	/**
	 * roadC[0] to roadC[3] are the lane x values of the narrow road, and highC[0] to highC[5] are
	 * the six lanes used by lanzaCar2 in fase 2.
	 */
	int[] roadC = new int[5];
	int[] highC = new int[7];
	/**
	 * Option-panel touch boxes. x bounds 0-5 are the three colours, 6-11 the three speeds and
	 * 12-15 the two handedness choices; y bands 16-17, 18-19 and 20-21 are those three rows.
	 */
	int[] oXY = new int[22];
	/**
	 * pause is set by touch and by onPause on the UI thread and is polled by the game thread's
	 * pause spin, so it is volatile.
	 */
	volatile boolean pause;
	boolean choque, left, right, libera, pausaCar;
	boolean metaOk, gameOv, empezamos, deslizaAux, vehicL, segundaVez,
			opciones;
	volatile boolean continuar = true;
	boolean primera = true;
	boolean adios = false;
	/**
	 * up and down are volatile because espera spins on them on the game thread while touch events
	 * set them on the UI thread.
	 */
	boolean pauseT, desliza, jugando, sal; volatile boolean down, up;

	float panFx, panFy;
	Thread hilo = null;
	String scoreF;
	File textFile;
	/**
	 * datos and maxpuntos are static, so they outlive this activity instance; onCreate still
	 * reloads the best score from storage each time.
	 */
	static SharedPreferences datos;
	public static int maxpuntos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_main);

		datos = getSharedPreferences("datos", Context.MODE_PRIVATE);
		maxpuntos = datos.getInt("maxpuntos", 0);

		// textFile stays null unless external storage is mounted when the activity is created.
		String estadoT = Environment.getExternalStorageState();
		if (estadoT.equals(Environment.MEDIA_MOUNTED)) {
			File root = Environment.getExternalStorageDirectory();

			textFile = new File(root.getAbsolutePath() + File.separator
					+ "turscore.txt");
		}

		// The game view replaces the layout set a few lines above as the whole content of the
		// activity.
		dinamica = new DinamicaView(this);
		setContentView(dinamica);

		// run loops mplayer3 during play and pauses it on a crash or when the game is paused;
		// zumbador restarts the other players by number.
		mplayer1 = MediaPlayer.create(this, R.raw.crash);
		mplayer2 = MediaPlayer.create(this, R.raw.claxon);
		mplayer3 = MediaPlayer.create(this, R.raw.motor);
		mplayer4 = MediaPlayer.create(this, R.raw.frenada);
		mplayer5 = MediaPlayer.create(this, R.raw.aceleracion);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {

		// Setting pause does not stop the game thread. During play it parks the thread in the
		// pause spin in run, which keeps polling and redrawing until a tap on the play band clears
		// pause.
		pause = true;
		super.onPause(); // Force friendly application behavior
	}

	@Override
	public void onResume() {
		super.onResume(); // Force friendly application behavior

		// The thread is started only when none exists yet. hilo is never cleared, so later resumes
		// reuse the thread that kept running through onPause.
		continuar = true;
		if (hilo == null) {
			hilo = new Thread(dinamica);
			hilo.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The game thread leaves its loops once continuar is false, and is joined before the five
		// sounds that it plays are released.
		continuar = false;
		if (hilo != null) {
			try {
				hilo.join();
			} catch (InterruptedException e) {
			}
		}
		mplayer1.release();
		mplayer2.release();
		mplayer3.release();
		mplayer4.release();
		mplayer5.release();
		super.onDestroy();
	}

	/**
	 * Back never closes the activity here. On the options panel it returns to the title. During
	 * play it raises sal and pause, which show the pause panel, where the up button resumes and
	 * the down button calls finish.
	 */
	@Override
	public void onBackPressed() {

		if (opciones) {
			opciones = false;
			estado = 1;
		}
		if (estado == 2) {
			sal = true;
			pause = true;
		}

	}

	/**
	 * The menu key opens the options panel only on the title screen, and returns true so the key
	 * is consumed; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_MENU && estado == 1) {
			opciones = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Every Drawable is loaded once when the view is built; onDraw only sets bounds and draws
	 * them.
	 */
	class DinamicaView extends View implements Runnable {
		String control;

		int i, pic;
		float tangenteX, tangenteY, tx, ty;
		boolean cambio = true;

		Drawable imagenTitulo = getResources().getDrawable(R.drawable.titulo);
		Drawable imagenBotonera = getResources().getDrawable(R.drawable.botonera);
		Drawable imagenBotoneral = getResources().getDrawable(R.drawable.botoneral);
		Drawable imagenTop = getResources().getDrawable(R.drawable.top);
		Drawable imagenCar = getResources().getDrawable(R.drawable.hcar);
		Drawable imagenCara = getResources().getDrawable(R.drawable.hcar2);
		Drawable imagenCarb = getResources().getDrawable(R.drawable.hcar3);
		Drawable imagenCar0 = getResources().getDrawable(R.drawable.car1l);
		Drawable imagenCar1 = getResources().getDrawable(R.drawable.car2l);
		Drawable imagenCar2 = getResources().getDrawable(R.drawable.car3l);
		Drawable imagenCar3 = getResources().getDrawable(R.drawable.car4l);
		Drawable imagenCar4 = getResources().getDrawable(R.drawable.car5l);
		Drawable imagenCar5 = getResources().getDrawable(R.drawable.car6l);
		Drawable imagenCar6 = getResources().getDrawable(R.drawable.car7l);
		Drawable imagenCar7 = getResources().getDrawable(R.drawable.car8l);
		Drawable imagenCar0r = getResources().getDrawable(R.drawable.car1r);
		Drawable imagenCar1r = getResources().getDrawable(R.drawable.car2r);
		Drawable imagenCar2r = getResources().getDrawable(R.drawable.car3r);
		Drawable imagenCar3r = getResources().getDrawable(R.drawable.car4r);
		Drawable imagenCar4r = getResources().getDrawable(R.drawable.car5r);
		Drawable imagenCar5r = getResources().getDrawable(R.drawable.car6r);
		Drawable imagenCar6r = getResources().getDrawable(R.drawable.car7r);
		Drawable imagenCar7r = getResources().getDrawable(R.drawable.car8r);
		Drawable imagenRoad1 = getResources().getDrawable(R.drawable.road1);
		Drawable imagenRoad2 = getResources().getDrawable(R.drawable.road2);
		Drawable imagenRoad3 = getResources().getDrawable(R.drawable.road3);
		Drawable imagenRoad4 = getResources().getDrawable(R.drawable.road4);
		Drawable imagenRoad5 = getResources().getDrawable(R.drawable.highway);
		Drawable imagenRoad6 = getResources().getDrawable(R.drawable.snow1);
		Drawable imagenRoad7 = getResources().getDrawable(R.drawable.snow2);
		Drawable imagenRoad8 = getResources().getDrawable(R.drawable.snow3);
		Drawable imagenRoad9 = getResources().getDrawable(R.drawable.snow4);
		Drawable imagenRoad10 = getResources().getDrawable(R.drawable.city1);
		Drawable imagenRoad11 = getResources().getDrawable(R.drawable.city2);
		Drawable imagenRoad12 = getResources().getDrawable(R.drawable.city3);
		Drawable imagenRoad13 = getResources().getDrawable(R.drawable.city4);
		Drawable imagenRoad14 = getResources().getDrawable(R.drawable.night1);
		Drawable imagenPuente1 = getResources().getDrawable(R.drawable.puentel);
		Drawable imagenPuente2 = getResources().getDrawable(R.drawable.puenter);
		Drawable imagenMeta = getResources().getDrawable(R.drawable.meta);
		Drawable imagenUfo = getResources().getDrawable(R.drawable.ufo);
		Drawable imagenLuces = getResources().getDrawable(R.drawable.luces);

		Drawable imagenCristal = getResources().getDrawable(R.drawable.cristalroto);
		Drawable imagenFondo = getResources().getDrawable(R.drawable.fondoover);
		Drawable imagenPuntos = getResources().getDrawable(R.drawable.cuadropuntos);

		Drawable imagenAdios = getResources().getDrawable(R.drawable.cuadroadios);

		Drawable imagenOpciones = getResources().getDrawable(R.drawable.cuadroopciones);

		Drawable imagenPausa = getResources().getDrawable(R.drawable.cuadropausa);

		Paint paint = new Paint();
		Paint paint2 = new Paint();

		/**
		 * paint draws the HUD, the pause text and the black light mask, and its colour is switched
		 * per stage. paint2 draws the option underlines and the score panel numbers.
		 */
		public DinamicaView(Context context) {
			super(context);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"hooge.ttf"));
			paint2.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"bnmachine.ttf"));
			paint2.setStrokeWidth(2);
			paint2.setColor(Color.BLUE);
		}

		/**
		 * The outer loop calls iniciaJuego. jugando is set true and never cleared, so the inner
		 * loop ends only when continuar does. While estado is 1 the thread spins over
		 * controlPlayer until an up press moves it to 2. Play then runs as nested loops: one per
		 * game, one per life, one per frame, and a pause spin inside the frame loop.
		 */
		@Override
		public void run() {
			while (continuar) {

				iniciaJuego();
				while (jugando && continuar) {
					// The title loop has no sleep, so controlPlayer and postInvalidate run as
					// often as the thread is scheduled.
					while ((estado == 1 || estado == 3) && continuar) {

						controlPlayer();
						postInvalidate();
					}
					while (estado == 2) {

						// A game lasts until gameOv is set. After the score panel, iniciaPartida
						// clears gameOv again, so this loop keeps starting new games.
						while (gameOv == false) {

							// Each pass is one life, repeated until vidas falls below 1 or
							// distMeta reaches 800. Before the frame loop starts, traffic is
							// cleared, pausaCar holds off new cars for 303 frames, and the hero
							// returns to its start with no vertical drift.
							while (vidas >= 1 && fase < 6 && distMeta < 800) {

								limpiaCars();
								pausaCar = true;

								libera = true;
								deltaY = 0;
								hero.setX(iniX);
								hero.setY(iniY);
								mplayer3.start();
								mplayer3.setLooping(true);
								// Within a frame the road scrolls and cars spawn, any slide
								// decays, the cars move and then the hero moves. controlColisiones
								// therefore compares the positions after all of the frame's
								// movement, and pausa then waits out the rest of the frame
								// interval.
								while (choque == false && distMeta < (800)) {

									doScroll();
									raceControl();

									if (desliza) {
										derrapa();
									}
									trafico();
									controlPlayer();

									controlColisiones();
									postInvalidate();
									pausa();

									// While paused, the loop polls controlPlayer and redraws
									// without waiting, and holds the engine sound. It returns from
									// run if the activity is destroyed, and restarts the engine on
									// the pass where pause clears.
									while (pause == true) {
										if (!continuar)
											return;
										if (pauseT) {
											pauseT = false;
										}
										mplayer3.pause();
										controlPlayer();
										postInvalidate();
										if (pause == false) {

											mplayer3.start();
											mplayer3.setLooping(true);
										}
									}
								}

								// On a crash, or once distMeta reaches 800, the engine, brake and
								// acceleration sounds are paused before the crash wait or the
								// score panel.
								mplayer3.pause();
								if (mplayer4.isPlaying())
									mplayer4.pause();
								if (mplayer5.isPlaying())
									mplayer5.pause();

								// After a crash the thread waits 2 s with choque still true, so
								// onDraw keeps the broken-glass image on screen; choque is then
								// cleared for the next life.
								if (choque == true) {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
									}
									choque = false;
								}
							}

							// With primera false, the next start goes through iniciaPartida. A
							// cicloTotal of 0 keeps a tap on the play band from toggling pause and
							// makes zumbador(5) silent while the score panel is up.
							gameOv = true;
							primera = false;
							cicloTotal = 0;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							// Reaching the meta raises fase once more, which is worth another 500
							// points.
							if (metaOk)
								fase++;
							// For example, 120 km ending in fase 2 with 3 lives and no bonus gives
							// 600 + 500 + 600 = 1700. Reaching the meta from fase 5 (so fase
							// becomes 6) with 400 km and 4 lives gives 2000 + 2500 + 800 + 5000 =
							// 10300.
							puntos = (kilometros * 5) + ((fase - 1) * 500)
									+ (vidas * 200) + puntosM;
							// commit writes the new best score synchronously on the game thread
							// before the score panel is drawn.
							if (puntos > maxpuntos) {
								maxpuntos = puntos;
								SharedPreferences.Editor editor = datos.edit();
								editor.putInt("maxpuntos", maxpuntos);
								editor.commit();

							}
							postInvalidate();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}

							// Holds the game thread on the score panel until up is pressed, or ends
							// it once the activity is destroyed. A down press here quits through
							// despedida.
							espera();
							if (!continuar)
								return;
							// estado is set back to 2 and iniciaPartida resets the run, so the
							// next game starts without returning to the title screen.
							estado = 2;
							if (primera == false) {
								iniciaPartida();
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
							postInvalidate();

						}

						postInvalidate();
					}
				}
			}

		}

		public void espera() {

			// Spins without sleeping. despedida ends the process, so a down press never returns
			// here.
			while (up == false && continuar) {
				if (down == true)
					despedida();
			}
		}

		/**
		 * Busy-waits until intervalo2 nanoseconds have passed since the previous call ended, then
		 * restarts the clock. Because the clock starts before the frame's work, that work counts
		 * toward the interval: with 25 000 000 ns and 10 ms of work the wait is about 15 ms, and a
		 * frame whose work takes over 25 ms does not wait at all.
		 */
		public void pausa() {
			while ((System.nanoTime() - startTime2) <= intervalo2) {

			}
			startTime2 = System.nanoTime();
		}

		public void iniciaJuego() {
			// Spins until onDraw has stored a width and height of 200 or more, or the activity is
			// destroyed, because every value below is scaled from ancho and alto.
			while ((alto < 200 || ancho < 200) && continuar) {
				postInvalidate();

			}
			// Scales a 320 by 480 reference layout to the canvas. For a 720 by 1280 canvas, panFx
			// is 2.25 and panFy about 2.667, so iniX is (int)(179 × 2.25) = 402, iniY is (int)(280
			// × 2.667) = 746 and dX is (int)(5 × 2.25) = 11.
			panFx = ((float) ancho / 320);
			panFy = ((float) alto / 480);
			up = false;
			down = false;
			right = false;
			left = false;
			// milsetecientos is the frame period that raceControl uses for bridge launches in fase
			// 1.
			milsetecientos = 1700;
			cincuenta = (int) (50 * panFy);
			cuarenta = (int) (40 * panFy);
			veinte = (int) (20 * panFy);
			entradaPuente = (int) (37 * panFy);
			iniX = (int) (179 * panFx);
			iniY = (int) (280 * panFy);

			dX = (int) (5 * panFx);
			dY = (int) (3 * panFy);
			limU = (int) (100 * panFy);
			limD = (int) (345 * panFy);
			limR = (int) (227 * panFx);
			limL = (int) (93 * panFx);
			limHR = (int) (261 * panFx);
			limHL = (int) (56 * panFx);
			// A car with its horn armed sounds only when the hero's x is left of mitad. Cars and
			// the ufo are switched off once they pass finale.
			mitad = (int) ((ancho / 2) + (8 * panFx));
			finale = (int) (430 * panFy);
			// These values are truncated toward zero. When alto is below 480, panFy is under 1 and
			// speedBack and speedSlow become 0; for example, alto 400 gives panFy 0.833, speedSlow
			// 0 and speedMid 1.
			speedBack = (int) (-1 * panFy);
			speedSlow = (int) (1 * panFy);
			speedMid = (int) (2 * panFy);
			speedFast = (int) (3 * panFy);
			speedFaster = (int) (4 * panFy);
			scrollSpeed = (int) (7 * panFy);
			laneSpeedA = (int) (9 * panFy);
			laneSpeedB = (int) (9 * panFy);

			// altoTile scales with panFx, not panFy, so tile height follows the screen width: 340
			// px at 320 wide and 765 px at 720 wide.
			altoTile = (int) (340 * panFx);

			pXY[0] = 0;
			pXY[1] = ancho;
			pXY[2] = 0;
			pXY[3] = (int) (60 * panFy);
			pXY[4] = (int) (alto - (115 * panFy));
			pXY[5] = alto;

			bXY[0] = (int) (30 * panFx);
			bXY[1] = (int) (80 * panFx);
			bXY[2] = (int) (157 * panFx);
			bXY[3] = (int) (206 * panFx);
			bXY[4] = (int) (247 * panFx);
			bXY[5] = (int) (291 * panFx);
			// Button y bounds are offsets from the panel top pXY[4], so the buttons stay anchored
			// to the bottom of the screen.
			bXY[6] = (int) (pXY[4] + (27 * panFy));
			bXY[7] = (int) (pXY[4] + (55 * panFy));
			bXY[8] = (int) (pXY[4] + (71 * panFy));
			bXY[9] = (int) (pXY[4] + (97 * panFy));
			bXY[10] = (int) (pXY[4] + (37 * panFy));
			bXY[11] = (int) (pXY[4] + (90 * panFy));

			oXY[0] = (int) (53 * panFx);
			oXY[1] = (int) (87 * panFx);
			oXY[2] = (int) (146 * panFx);
			oXY[3] = (int) (180 * panFx);
			oXY[4] = (int) (236 * panFx);
			oXY[5] = (int) (267 * panFx);

			oXY[6] = (int) (54 * panFx);
			oXY[7] = (int) (105 * panFx);
			oXY[8] = (int) (130 * panFx);
			oXY[9] = (int) (179 * panFx);
			oXY[10] = (int) (213 * panFx);
			oXY[11] = (int) (265 * panFx);

			oXY[12] = (int) (60 * panFx);
			oXY[13] = (int) (120 * panFx);
			oXY[14] = (int) (190 * panFx);
			oXY[15] = (int) (260 * panFx);

			oXY[16] = (int) (94 * panFy);
			oXY[17] = (int) (128 * panFy);
			oXY[18] = (int) (197 * panFy);
			oXY[19] = (int) (220 * panFy);
			oXY[20] = (int) (287 * panFy);
			oXY[21] = (int) (313 * panFy);

			// onDraw uses the values from setTam2X and setTam2Y as half the drawn width and height
			// around getX and getY. The hero's two half-sizes are both scaled by panFx.
			hero.setX(iniX);
			hero.setY(iniY);
			hero.setTam2X((int) (11 * panFx));
			hero.setTam2Y((int) (14 * panFx));
			hero.on();

			ufo.setX((int) (125 * panFx));
			ufo.off();
			ufo.setTam2X((int) (30 * panFx));
			ufo.setTam2Y((int) (25 * panFx));
			meta.setX((int) (160 * panFx));
			meta.setY(-40);
			meta.setTam2Y((int) (15 * panFy));

			luces.setTam2X((int) (42 * panFx));
			luces.setTam2Y((int) (75 * panFy));

			// Both bridge halves are created here, placed left and right of the road, and kept off
			// until lanzaPuente.
			puente[1] = new Bridge(1);
			puente[2] = new Bridge(1);
			puente[1].setX((int) (61 * panFx));
			puente[2].setX((int) (255 * panFx));
			puente[1].off();
			puente[2].off();
			puente[1].setTam2X((int) (61 * panFx));
			puente[1].setTam2Y((int) (133 * panFx));
			puente[2].setTam2X((int) (61 * panFx));
			puente[2].setTam2Y((int) (133 * panFx));
			entradaPuente = (int) (37 * panFy);

			int i;
			// All sixteen cars first get a shared half-size of 12 by 16 reference pixels; only
			// coche[7] and coche[15] are then enlarged to 15 by 35.
			for (i = 0; i <= 15; i++) {
				coche[i] = new Coches(1);
				coche[i].setTam2X((int) (12 * panFx));
				coche[i].setTam2Y((int) (16 * panFx));
				coche[i].off();
				coche[i].setY(0);
				coche[i].pitoOff();
			}
			for (i = 0; i < 16; i++) {

				tile[i] = new Sprite(1);
				tile[i].setTam2X((int) (128 * panFx));
				tile[i].setTam2Y((int) (132 * panFx));
				tile[i].off();
			}
			coche[7].setTam2X((int) (15 * panFx));
			coche[7].setTam2Y((int) (35 * panFx));

			coche[15].setTam2X((int) (15 * panFx));
			coche[15].setTam2Y((int) (35 * panFx));

			roadC[0] = (int) (110 * panFx);
			roadC[1] = (int) (142 * panFx);
			roadC[2] = (int) (179 * panFx);
			roadC[3] = (int) (212 * panFx);

			highC[0] = (int) (71 * panFx);
			highC[1] = (int) (105 * panFx);
			highC[2] = (int) (142 * panFx);
			highC[3] = (int) (178 * panFx);
			highC[4] = (int) (213 * panFx);
			highC[5] = (int) (248 * panFx);

			kilX = (int) (10 * panFx);
			lx1 = (int) (ancho - (120 * panFx));
			lx2 = (int) (ancho - (135 * panFx));
			livX = lx1;
			kilY = (int) (80 * panFy);
			ciclo1 = 0;
			sleepTime = 5;
			kilometros = 0;
			vidas = 5;
			ciclo = 0;
			cicloTotal = 0;
			cicloPausa = 0;
			fase = 1;
			deltaX = 0;
			deltaY = 0;

			// One tile column is shown, three rows high. indice starts at 17, the last three-row
			// window of the twenty-row map, and doScroll walks it toward 0.
			xTiles = 1;
			yTiles = 3;

			indice = map.length - yTiles;
			indice_in = 0;

			dist1 = 0;
			dist2 = 0;
			dist3 = 0;
			// distMeta starts at the meta sprite's Y of -40. Once metaOk is set, trafico advances
			// both by scrollSpeed, so distMeta follows the meta's on-screen Y.
			distP = -1000;
			distMeta = -40;
			puntos = 0;
			puntosM = 0;

			libera = false;
			choque = false;
			jugando = true;
			metaOk = false;
			desliza = false;
			deslizaAux = false;
			gameOv = false;
			sal = false;
			vehicL = false;
			pausaCar = false;
			milkilometros = 0;
			pause = false;
			numCoches = 0;
			intervalo2 = 25000000;
			col = 0;
			vel = 1;
			han = 0;
			paint.setTextSize(20 * panFx);
			// onDraw switches from the blank case 0 to the title only once estado is 1, which is
			// after every layout value above has been set.
			estado = 1;
		}

		/**
		 * Resets a game after game over but keeps the scaled layout and the chosen options (col,
		 * vel, han, intervalo2). It starts at fase 0, which raceControl turns into fase 1 with
		 * five lives once kilometros reaches 1.
		 */
		public void iniciaPartida() {
			ciclo1 = 0;
			sleepTime = 5;
			kilometros = 0;
			vidas = 5;
			ciclo = 0;
			cicloTotal = 0;
			cicloPausa = 0;
			fase = 0;
			deltaX = 0;
			deltaY = 0;
			xTiles = 1;
			yTiles = 3;

			indice = map.length - yTiles;
			indice_in = 0;
			limpiaCars();
			hero.setX(iniX);
			hero.setY(iniY);

			puente[1].off();
			puente[2].off();
			dist1 = 0;
			dist2 = 0;
			dist3 = 0;
			distP = -1000;
			distMeta = -40;
			meta.setY(-40);
			puntos = 0;
			puntosM = 0;
			libera = false;
			choque = false;
			jugando = true;
			metaOk = false;
			desliza = false;
			deslizaAux = false;
			gameOv = false;

			vehicL = false;
			pausaCar = false;
			milkilometros = 0;
			pause = false;
			numCoches = 0;

		}

		public void controlPlayer() {

			switch (estado) {

			case 0:

				break;

			case 1:
				// On the title, an up press is consumed and starts play, with the run state reset
				// first after any finished game. While the options panel is open the press is
				// ignored.
				if (up == true && !opciones) {
					up = false;
					estado = 2;
					if (primera == false) {
						iniciaPartida();
					}
				}
				break;

			case 2:
				// If left and right are both held, left wins because it is tested second. When
				// they are released, deltaX goes to 0 except in fase 3, where derrapa lets it
				// decay. While paused, held buttons set no new deltaX.
				if (right == true && !pause) {
					deltaX = dX;
				} else if (left == false && fase != 3) {
					deltaX = 0;
				}
				if (left == true && !pause) {
					deltaX = dX * -1;

				}

				else if (right == false && fase != 3) {
					deltaX = 0;
				}
				// Up and down set a full vertical step and clear libera. Releasing them in
				// onTouchEvent sets libera and a small deltaY back toward iniY.
				if (up == true && !pause) {

					deltaY = dY * -1;
					libera = false;

				}
				if (down == true && !pause) {

					deltaY = dY;
					libera = false;

				}

				// A step that would leave the lane limits is refused rather than clamped: with
				// limR 227 at panFx 1 and dX 5, a hero at 225 stays at 225. Fase 2 uses the wider
				// limHL to limHR range.
				switch (fase) {

				case 2:
					if ((hero.getX() + deltaX) <= limHR
							&& (hero.getX() + deltaX) >= limHL) {
						hero.setX(hero.getX() + deltaX);
					}
					break;
				default:
					if ((hero.getX() + deltaX) <= limR
							&& (hero.getX() + deltaX) >= limL) {
						hero.setX(hero.getX() + deltaX);
					}
					break;
				}
				if ((hero.getY() + deltaY) <= limD
						&& (hero.getY() + deltaY) >= limU) {
					hero.setY(hero.getY() + deltaY);
				}
				// The return drift stops only when the hero's Y equals iniY exactly; the ±1 steps
				// set on ACTION_UP always land on it.
				if ((hero.getY() == iniY) && libera == true) {
					deltaY = 0;
				}
				break;

			case 3:
				break;

			}
		}

		/**
		 * Called at the start of each life, on a stage change and for a new game; a Y of -40 puts
		 * each car above the visible screen.
		 */
		void limpiaCars() {

			for (int i = 0; i <= 15; i++) {
				coche[i].setY(-40);
				coche[i].off();
			}
			numCoches = 0;
		}

		void trafico() {
			for (int i = 0; i <= 15; i++) {

				if (coche[i].isActive()) {
					coche[i].setY(coche[i].getY() + coche[i].getVel());
					// A car launched with its horn armed loses it silently once the car is below
					// the hero. Otherwise the horn sounds when the hero is left of mitad and is
					// then switched off, so each launch sounds at most once.
					if (coche[i].puedePitar()
							&& hero.getY() < coche[i].getY()) {
						coche[i].pitoOff();

					}
					if (coche[i].puedePitar() && hero.getX() < (mitad)) {
						coche[i].pitoOff();
						zumbador(2);
					}

					// Cars are removed once they reach finale going down or pass above -80 going
					// up (the negative-speed lane of fase 2), and numCoches drops by one for each.
					if (coche[i].getY() >= finale || coche[i].getY() < -80) {
						coche[i].off();
						coche[i].setY(0);

						numCoches = numCoches - 1;
					}
				}
			}
			// Both bridge halves scroll with the road. Starting at -2000 with panFy 1 and
			// scrollSpeed 7, they pass finale + 150 and switch off after 369 frames.
			if (puente[1].isActive()) {
				puente[1].setY(puente[1].getY() + scrollSpeed);
				puente[2].setY(puente[2].getY() + scrollSpeed);

				if (puente[1].getY() >= finale + 150 * panFy) {
					puente[1].off();
					puente[2].off();

				}
			}

			if (ufo.isActive()) {
				ufo.setY(ufo.getY() + scrollSpeed);

				if (ufo.getY() >= finale) {
					ufo.off();
				}
			}

			// Once metaOk is set in fase 5, the meta sprite scrolls in with distMeta, and the life
			// loop in run ends when distMeta reaches 800.
			if (metaOk) {
				meta.setY(meta.getY() + scrollSpeed);
				distMeta += scrollSpeed;
			}
		}

		/**
		 * Used in fase 0, 1 and 3. nextInt() % 15 lies in -14 to 14, so azar is 1 to 15 and carril
		 * is 1 or 2; the pick repeats until it lands on an inactive car.
		 */
		void lanzaCar() {
			int azar, carril;
			if (pausaCar == false) {
				do {

					Random random = new Random();
					azar = Math.abs(random.nextInt() % 15) + 1;
					carril = Math.abs(random.nextInt() % 2) + 1;
				} while (coche[azar].isActive() == true);

				// After a large car (7 or 15), the next launch is skipped, but vehicL is still
				// recomputed from the skipped pick, so a second large pick in a row skips the
				// following launch too.
				if (vehicL == false) {

					if (azar == 7 || azar == 15) {
						coche[azar].setY(-60);
					} else {
						coche[azar].setY(0);
					}
					// Indices 1 to 7 go to the two left lanes at laneSpeedA or laneSpeedB with the
					// horn armed; 8 to 15 go to the right lanes at speedMid or speedFast. roadC[0]
					// and roadC[3] get no car while the bridge is active, though the car's Y is
					// still set.
					if (azar <= 7) {
						switch (carril) {
						case 1:
							if (!puente[1].isActive()) {
								coche[azar].setX(roadC[0]);
								coche[azar].setVel(laneSpeedA);
								coche[azar].pitoOn();
								coche[azar].on();
								numCoches = numCoches + 1;
							}
							break;

						case 2:

							coche[azar].setX(roadC[1]);
							coche[azar].setVel(laneSpeedB);
							coche[azar].pitoOn();
							coche[azar].on();
							numCoches = numCoches + 1;

							break;

						}

					} else {
						switch (carril) {
						case 1:
							coche[azar].on();
							coche[azar].setX(roadC[2]);
							coche[azar].setVel(speedMid);
							numCoches = numCoches + 1;
							break;

						case 2:
							if (!puente[1].isActive()) {
								coche[azar].on();

								coche[azar].setX(roadC[3]);

								coche[azar].setVel(speedFast);
								numCoches = numCoches + 1;

							}
							break;
						}
					}
				}
				if (azar == 7 || azar == 15) {
					vehicL = true;
				} else {
					vehicL = false;
				}
			}
		}

		/**
		 * Used in fase 2 while at most six cars are out. azar is 9 to 15 and carril 1 to 5, except
		 * that 15 always takes the sixth lane at speedFaster. Lane 1 cars start at finale - 2 with
		 * speedBack and move up the screen; the rest enter at -40.
		 */
		void lanzaCar2() {
			int azar, carril;
			if (numCoches <= 6) {
				if (numCoches <= 7) {
					if (pausaCar == false) {
						do {
							Random random = new Random();
							azar = Math.abs(random.nextInt() % 7) + 9;
							carril = Math.abs(random.nextInt() % 5) + 1;
							carIndexOffset = azar - 8;
						} while (coche[azar].isActive() == true);
						if (coche[azar].isActive() == false) {
							if (vehicL == false) {
								coche[azar].on();
								numCoches = numCoches + 1;
								if (azar == 15)
									carril = 6;
								coche[azar].setY(-40);
								if (carril == 1 && azar != 15) {
									coche[azar].setY(finale - 2);
								}

								switch (carril) {
								case 1:
									coche[azar].setX(highC[0]);
									coche[azar].setVel(speedBack);
									break;

								case 2:
									coche[azar].setX(highC[1]);
									coche[azar].setVel(speedSlow);
									break;
								case 3:
									coche[azar].setX(highC[2]);
									coche[azar].setVel(speedMid);
									break;
								case 4:
									coche[azar].setX(highC[3]);
									coche[azar].setVel(speedSlow);
									break;
								case 5:
									coche[azar].setX(highC[4]);
									coche[azar].setVel(speedMid);
									break;

								case 6:
									coche[azar].setX(highC[5]);
									coche[azar].setVel(speedFaster);
									break;
								}
							}
						}
						if (azar == 15) {
							vehicL = true;
						} else {
							vehicL = false;
						}

					}
				}
			}
		}

		/**
		 * Used from fase 4 on while fewer than seven cars are out. carril 1 to 3 picks roadC[0] to
		 * roadC[2], and index 15 starts at -55 so its taller body enters from further up.
		 */
		void lanzaCar5() {
			int azar, carril;

			if (numCoches < 7) {

				if (pausaCar == false) {
					do {
						Random random = new Random();
						azar = Math.abs(random.nextInt() % 7) + 9;
						carril = Math.abs(random.nextInt() % 3) + 1;

					} while (coche[azar].isActive() == true);
					if (coche[azar].isActive() == false) {
						if (vehicL == false) {
							coche[azar].on();
							numCoches = numCoches + 1;
							if (azar == 15) {
								coche[azar].setY(-55);
							} else {
								coche[azar].setY(-40);
							}
							switch (carril) {
							case 1:
								coche[azar].setX(roadC[0]);
								coche[azar].setVel(speedMid);
								break;

							case 2:
								coche[azar].setX(roadC[1]);
								coche[azar].setVel(speedFast);
								break;
							case 3:
								coche[azar].setX(roadC[2]);
								coche[azar].setVel(speedMid);
								break;
							case 4:
								coche[azar].setX(roadC[3]);
								coche[azar].setVel(speedFast);
								break;
							}
						}
					}
					if (azar == 15) {
						vehicL = true;
					} else {
						vehicL = false;
					}
				}
			}
		}

		/**
		 * Puts both halves 2000 px above the top so they scroll into view. raceControl calls this
		 * every milsetecientos frames in fase 1.
		 */
		void lanzaPuente() {

			puente[1].on();
			puente[2].on();
			puente[1].setY(-2000);
			puente[2].setY(-2000);

		}

		/**
		 * The ufo is only scrolled by trafico and drawn by onDraw; controlColisiones does not test
		 * it.
		 */
		void lanzaOvni() {
			ufo.on();
			ufo.setX((int) (120 * panFx));
			ufo.setY(-40);
		}

		/**
		 * In fase 3, deltaX shrinks by panFx every second frame, because deslizaAux toggles on
		 * each call. Each step truncates toward zero and stops at zero: with panFx 2.25 and dX 11,
		 * the steps are 8, 5, 2, 0, and with panFx 3.75 and dX 18 they are 14, 10, 6, 2, 0.
		 */
		void derrapa() {
			if (deltaX > 0 && deslizaAux == true)
				deltaX = (int) Math.max(0, deltaX - panFx);
			if (deltaX < 0 && deslizaAux == true)
				deltaX = (int) Math.min(0, deltaX + panFx);
			if (deltaX == 0)
				desliza = false;
			deslizaAux = !deslizaAux;
		}

		/**
		 * Each overlapping active car costs one life, so two cars hit in the same frame cost two.
		 * Setting choque ends the frame loop in run. The bridge halves count only while puente[1]
		 * is active.
		 */
		void controlColisiones() {
			for (int i = 1; i <= 15; i++) {

				if (hero.Collide(coche[i]) == true
						&& coche[i].isActive() == true) {

					zumbador(1);
					choque = true;
					vidas--;
					numCoches = 0;

				}
			}

			if ((hero.pCollide(puente[1]) || hero.pCollide(puente[2]))
					&& puente[1].isActive()) {
				zumbador(1);
				numCoches = 0;
				choque = true;
				vidas--;
			}
		}

		/**
		 * Does nothing while paused. Each case rewinds before starting, so a repeated call
		 * restarts the sound from the beginning. Code 5 pauses at once when cicloTotal is 0, which
		 * silences the up press on the title and score screens. Code 15 stops the brake and
		 * acceleration sounds when left or right is released.
		 */
		public void zumbador(int s) {
			if (!pause) {

				switch (s) {

				case 1:
					mplayer1.seekTo(0);
					mplayer1.start();
					break;
				case 2:
					mplayer2.seekTo(0);
					mplayer2.start();
					break;

				case 4:
					mplayer4.seekTo(0);
					mplayer4.start();
					break;
				case 5:
					mplayer5.seekTo(0);
					mplayer5.start();
					if (cicloTotal == 0) {
						if (mplayer5.isPlaying())
							mplayer5.pause();
					}
					break;
				case 15:
					if (mplayer5.isPlaying())
						mplayer5.pause();
					if (mplayer4.isPlaying())
						mplayer4.pause();

					break;

				}
			}
		}

		/**
		 * Sets adios so onDraw shows the farewell panel, waits 2.5 s so it stays visible, then
		 * ends the process with System.exit.
		 */
		public void despedida() {

			adios = true;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
			postInvalidate();
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
			System.exit(0);
		}

		/**
		 * indice_in grows by scrollSpeed each frame. At panFx and panFy of 1 it passes altoTile
		 * 340 on frame 49 (343), is reset to 0 with the 3 px overshoot dropped, and indice steps
		 * back one row. When indice reaches 0 it wraps to 17, so the shown window runs from rows
		 * 1-3 up to rows 17-19.
		 */
		void doScroll() {

			indice_in += scrollSpeed;
			if (indice_in >= altoTile) {
				indice_in = 0;
				indice -= xTiles;
			}
			if (indice <= 0) {
				indice = map.length - (xTiles * yTiles);
				indice_in = 0;
			}

		}

		/**
		 * ciclo counts frames toward the next kilometre, which takes 85 frames, about 2.1 s at the
		 * default 25 ms interval.
		 */
		void raceControl() {
			ciclo++;
			ciclo1++;
			cicloTotal++;

			if (fase == 0 && kilometros == 1) {
				vidas = 5;
				fase = 1;
			}

			// Spawns are held off for 303 frames whenever pausaCar is set, whether here, at the
			// start of a life, or by the periodic pauses below.
			if (pausaCar == true) {
				cicloPausa++;
				if (cicloPausa >= 303) {
					cicloPausa = 0;
					pausaCar = false;
				}
			}
			// New cars come every 40 frames in fase 0, 1, 2 and 4, every 50 frames in fase 3 and
			// every 20 frames from fase 5 on.
			if (cicloTotal % 40 == 0 && fase == 0 && pausaCar == false) {
				lanzaCar();
			}

			if (cicloTotal % 40 == 0 && fase == 1 && pausaCar == false) {
				lanzaCar();
			}
			if (cicloTotal % 40 == 0 && fase == 2 && pausaCar == false) {
				lanzaCar2();
			}

			if (cicloTotal % 50 == 0 && fase == 3 && !pausaCar) {
				lanzaCar();
			}
			if (cicloTotal % 40 == 0 && fase == 4 && pausaCar == false) {
				lanzaCar5();
			}
			if (cicloTotal % 20 == 0 && fase >= 5 && pausaCar == false) {
				lanzaCar5();
			}

			// cicloTotal is not reset between lives, so these frame counts run across a whole
			// game. Bridges come every 1700 frames in fase 1, up to kilometre 180.
			if (cicloTotal % milsetecientos == 0 && fase == 1
					&& kilometros <= 180) {
				lanzaPuente();
			}

			// At frames 52700 and 52900 of a game traffic is paused, and at frame 53000 the ufo is
			// launched.
			if (cicloTotal == 52700) {
				pausaCar = true;

			}
			if (cicloTotal == 52900) {
				pausaCar = true;

			}
			if (cicloTotal == 53000) {
				lanzaOvni();
			}
			if (cicloTotal % 900 == 0 && fase == 1) {
				pausaCar = true;

			}

			if (cicloTotal % 3500 == 0 && fase == 2) {
				pausaCar = true;

			}
			if (cicloTotal % 1300 == 0 && fase == 3) {
				pausaCar = true;

			}
			if (cicloTotal % 1500 == 0 && fase == 4) {
				pausaCar = true;

			}

			if (ciclo >= 85) {
				kilometros++;
				milkilometros++;
				ciclo = 0;
			}
			// A listed kilometre gives a life only on the frame where ciclo has just wrapped to 0,
			// even though kilometros keeps that value for 85 frames.
			if (kilometros == 50 || kilometros == 100 || kilometros == 150
					|| kilometros == 650 || kilometros == 750
					|| kilometros == 300 || kilometros == 900
					|| kilometros == 500 || kilometros == 700
					|| kilometros == 450 || kilometros == 550) {
				if (ciclo == 0)
					vidas++;
			}

			// Every 200 kilometres in fase 0 to 4 the stage advances, the cars are cleared and one
			// life is added; entering fase 3 also recentres the hero. In fase 5 milkilometros is
			// not reset, so metaOk and the 5000 bonus are set again on every later frame.
			if (milkilometros >= 200) {
				if (fase == 5) {
					metaOk = true;
					puntosM = 5000;
				} else {
					milkilometros = 0;
					if (fase < 5) {
						limpiaCars();
						fase++;
						vidas++;

					}
					if (fase == 3) {
						hero.setX(iniX);
					}
				}
			}

		}

		/**
		 * Stores the canvas size on each draw, which is how iniciaJuego learns ancho and alto.
		 * Drawing goes back to front: the screen for estado, then crash glass, button panel, top
		 * bar, HUD, score panel, pause panel, farewell panel and pause text, each drawn over the
		 * ones before it.
		 */
		@Override
		@SuppressLint("DrawAllocation")
		public void onDraw(Canvas canvas) {
			int tipoTile = 0;
			ancho = canvas.getWidth();
			alto = canvas.getHeight();

			switch (estado) {

			case 0:

				break;

			// Both branches end with break, so the title never falls through into the play
			// drawing; on the options panel, blue lines underline the selected col, vel and han.
			case 1:

				if (opciones) {

					imagenOpciones.setBounds(pXY[0], pXY[3], pXY[1], pXY[4]);
					imagenOpciones.draw(canvas);

					paint2.setColor(Color.BLUE);
					paint2.setStrokeWidth(2);
					switch (col) {
					case 0:
						canvas.drawLine(53 * panFx, 138 * panFy, 87 * panFx,
								138 * panFy, paint2);
						break;
					case 1:
						canvas.drawLine(146 * panFx, 138 * panFy, 180 * panFx,
								138 * panFy, paint2);
						break;
					case 2:
						canvas.drawLine(236 * panFx, 138 * panFy, 267 * panFx,
								138 * panFy, paint2);
						break;
					}
					switch (vel) {
					case 0:
						canvas.drawLine(57 * panFx, 225 * panFy, 101 * panFx,
								225 * panFy, paint2);
						break;
					case 1:
						canvas.drawLine(130 * panFx, 225 * panFy, 179 * panFx,
								225 * panFy, paint2);
						break;
					case 2:
						canvas.drawLine(213 * panFx, 225 * panFy, 265 * panFx,
								225 * panFy, paint2);
						break;

					}
					switch (han) {
					case 0:
						canvas.drawLine(190 * panFx, 305 * panFy, 260 * panFx,
								305 * panFy, paint2);
						break;
					case 1:
						canvas.drawLine(60 * panFx, 305 * panFy, 111 * panFx,
								305 * panFy, paint2);
						break;

					}
					break;

				} else {
					imagenTitulo.setBounds(pXY[0], pXY[3], pXY[1], pXY[4]);
					imagenTitulo.draw(canvas);
					break;
				}
			case 2:
				// Row i starts at (i - 1) × altoTile + indice_in, so row 0 begins one tile above
				// the top. With altoTile 340 and indice_in 100, the rows start at -240, 100 and
				// 440.
				for (int i = 0; i < yTiles; i++) {

					switch (fase) {
					case 0:
						tipoTile = map[indice + (xTiles * i)];
						break;

					case 1:
						tipoTile = map[indice + (xTiles * i)];
						break;
					case 2:
						tipoTile = map2[indice + (xTiles * i)];
						break;
					case 3:
						tipoTile = map3[indice + (xTiles * i)];
						break;
					case 4:
						tipoTile = map1[indice + (xTiles * i)];
						break;
					case 5:
						tipoTile = map4[indice + (xTiles * i)];
						break;
					}

					int altura_map = (i - 1) * altoTile;
					int fin_rutaV = altura_map + indice_in;

					if (tipoTile != 0) {
						tile[tipoTile].setY(fin_rutaV);
						if (tipoTile == 1) {
							imagenRoad1.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad1.draw(canvas);
						}

						if (tipoTile == 2) {
							imagenRoad2.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad2.draw(canvas);
						}
						if (tipoTile == 3) {
							imagenRoad3.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad3.draw(canvas);
						}
						if (tipoTile == 4) {
							imagenRoad4.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad4.draw(canvas);
						}
						if (tipoTile == 5) {
							imagenRoad5.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad5.draw(canvas);
						}
						if (tipoTile == 6) {
							imagenRoad6.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad6.draw(canvas);
						}
						if (tipoTile == 7) {
							imagenRoad7.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad7.draw(canvas);
						}
						if (tipoTile == 8) {
							imagenRoad8.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad8.draw(canvas);
						}
						if (tipoTile == 9) {
							imagenRoad9.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad9.draw(canvas);
						}
						if (tipoTile == 10) {
							imagenRoad10.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad10.draw(canvas);
						}
						if (tipoTile == 11) {
							imagenRoad11.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad11.draw(canvas);
						}

						if (tipoTile == 12) {
							imagenRoad12.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad12.draw(canvas);
						}
						if (tipoTile == 13) {
							imagenRoad13.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad13.draw(canvas);
						}
						if (tipoTile == 14) {
							imagenRoad14.setBounds(0, tile[tipoTile].getY(),
									ancho, tile[tipoTile].getY() + altoTile);
							imagenRoad14.draw(canvas);
						}

					}
				}
				// Each half is drawn entradaPuente longer than its half-height at both ends, and
				// both halves use puente[1]'s half-height. The left half spans 0 to 121·panFx and
				// the right half spans 195·panFx to ancho.
				if (puente[1].isActive()) {
					imagenPuente1.setBounds(0, puente[1].getY()
							- puente[1].getTam2Y() - entradaPuente,
							(int) (121 * panFx), puente[1].getY()
									+ puente[1].getTam2Y() + entradaPuente);
					imagenPuente1.draw(canvas);

					imagenPuente2.setBounds((int) (195 * panFx),
							puente[2].getY() - puente[1].getTam2Y()
									- entradaPuente, ancho, puente[2].getY()
									+ puente[1].getTam2Y() + entradaPuente);
					imagenPuente2.draw(canvas);
				}
				if (ufo.isActive()) {

					imagenUfo.setBounds(ufo.getX() - ufo.getTam2X(),
							ufo.getY() - ufo.getTam2Y(), ufo.getX()
									+ ufo.getTam2X(),
							ufo.getY() + ufo.getTam2Y());

					imagenUfo.draw(canvas);
				}
				// Several cars borrow another entry's half-size: 2 to 6 and 9 to 14 use
				// coche[1]'s, 8 uses coche[0]'s and 15 uses coche[7]'s. iniciaJuego gives each
				// borrowed size the same value as the car's own.
				if (coche[0].isActive()) {

					imagenCar0.setBounds(coche[0].getX()
							- coche[0].getTam2X(), coche[0].getY()
							- coche[0].getTam2Y(), coche[0].getX()
							+ coche[0].getTam2X(), coche[0].getY()
							+ coche[0].getTam2Y());
					imagenCar0.draw(canvas);
				}

				if (coche[1].isActive()) {
					imagenCar1.setBounds(coche[1].getX()
							- coche[1].getTam2X(), coche[1].getY()
							- coche[1].getTam2Y(), coche[1].getX()
							+ coche[1].getTam2X(), coche[1].getY()
							+ coche[1].getTam2Y());
					imagenCar1.draw(canvas);
				}
				if (coche[2].isActive()) {
					imagenCar2.setBounds(coche[2].getX()
							- coche[1].getTam2X(), coche[2].getY()
							- coche[1].getTam2Y(), coche[2].getX()
							+ coche[1].getTam2X(), coche[2].getY()
							+ coche[1].getTam2Y());
					imagenCar2.draw(canvas);
				}
				if (coche[3].isActive()) {
					imagenCar3.setBounds(coche[3].getX()
							- coche[1].getTam2X(), coche[3].getY()
							- coche[1].getTam2Y(), coche[3].getX()
							+ coche[1].getTam2X(), coche[3].getY()
							+ coche[1].getTam2Y());
					imagenCar3.draw(canvas);
				}
				if (coche[4].isActive()) {
					imagenCar4.setBounds(coche[4].getX()
							- coche[1].getTam2X(), coche[4].getY()
							- coche[1].getTam2Y(), coche[4].getX()
							+ coche[1].getTam2X(), coche[4].getY()
							+ coche[1].getTam2Y());
					imagenCar4.draw(canvas);
				}
				if (coche[5].isActive()) {
					imagenCar5.setBounds(coche[5].getX()
							- coche[1].getTam2X(), coche[5].getY()
							- coche[1].getTam2Y(), coche[5].getX()
							+ coche[1].getTam2X(), coche[5].getY()
							+ coche[1].getTam2Y());
					imagenCar5.draw(canvas);
				}
				if (coche[6].isActive()) {
					imagenCar6.setBounds(coche[6].getX()
							- coche[1].getTam2X(), coche[6].getY()
							- coche[1].getTam2Y(), coche[6].getX()
							+ coche[1].getTam2X(), coche[6].getY()
							+ coche[1].getTam2Y());
					imagenCar6.draw(canvas);
				}
				if (coche[7].isActive()) {
					imagenCar7.setBounds(coche[7].getX()
							- coche[7].getTam2X(), coche[7].getY()
							- coche[7].getTam2Y(), coche[7].getX()
							+ coche[7].getTam2X(), coche[7].getY()
							+ coche[7].getTam2Y());
					imagenCar7.draw(canvas);
				}
				if (coche[8].isActive()) {
					imagenCar0r.setBounds(coche[8].getX()
							- coche[0].getTam2X(), coche[8].getY()
							- coche[0].getTam2Y(), coche[8].getX()
							+ coche[0].getTam2X(), coche[8].getY()
							+ coche[0].getTam2Y());
					imagenCar0r.draw(canvas);
				}

				if (coche[9].isActive()) {
					imagenCar1r.setBounds(coche[9].getX()
							- coche[1].getTam2X(), coche[9].getY()
							- coche[1].getTam2Y(), coche[9].getX()
							+ coche[1].getTam2X(), coche[9].getY()
							+ coche[1].getTam2Y());
					imagenCar1r.draw(canvas);
				}
				if (coche[10].isActive()) {
					imagenCar2r.setBounds(coche[10].getX()
							- coche[1].getTam2X(), coche[10].getY()
							- coche[1].getTam2Y(), coche[10].getX()
							+ coche[1].getTam2X(), coche[10].getY()
							+ coche[1].getTam2Y());
					imagenCar2r.draw(canvas);
				}
				if (coche[11].isActive()) {
					imagenCar3r.setBounds(coche[11].getX()
							- coche[1].getTam2X(), coche[11].getY()
							- coche[1].getTam2Y(), coche[11].getX()
							+ coche[1].getTam2X(), coche[11].getY()
							+ coche[1].getTam2Y());
					imagenCar3r.draw(canvas);
				}
				if (coche[12].isActive()) {
					imagenCar4r.setBounds(coche[12].getX()
							- coche[1].getTam2X(), coche[12].getY()
							- coche[1].getTam2Y(), coche[12].getX()
							+ coche[1].getTam2X(), coche[12].getY()
							+ coche[1].getTam2Y());
					imagenCar4r.draw(canvas);
				}
				if (coche[13].isActive()) {
					imagenCar5r.setBounds(coche[13].getX()
							- coche[1].getTam2X(), coche[13].getY()
							- coche[1].getTam2Y(), coche[13].getX()
							+ coche[1].getTam2X(), coche[13].getY()
							+ coche[1].getTam2Y());
					imagenCar5r.draw(canvas);
				}
				if (coche[14].isActive()) {
					imagenCar6r.setBounds(coche[14].getX()
							- coche[1].getTam2X(), coche[14].getY()
							- coche[1].getTam2Y(), coche[14].getX()
							+ coche[1].getTam2X(), coche[14].getY()
							+ coche[1].getTam2Y());
					imagenCar6r.draw(canvas);
				}
				if (coche[15].isActive()) {
					imagenCar7r.setBounds(coche[15].getX()
							- coche[7].getTam2X(), coche[15].getY()
							- coche[7].getTam2Y(), coche[15].getX()
							+ coche[7].getTam2X(), coche[15].getY()
							+ coche[7].getTam2Y());
					imagenCar7r.draw(canvas);

				}
				// In fase 4, four black rectangles cover everything outside the luces box, which
				// is centred 83·panFy above the hero, and they are drawn before the hero. paint
				// turns black here, and the HUD sets it back to white.
				if (fase == 4) {
					luces.setX(hero.getX());
					luces.setY(hero.getY() - (int) (83 * panFy));
					paint.setColor(Color.BLACK);
					canvas.drawRect(0, 0, luces.getX() - luces.getTam2X(), alto,
							paint);
					canvas.drawRect(luces.getX() + luces.getTam2X(), 0, ancho,
							alto, paint);
					canvas.drawRect(luces.getX() - luces.getTam2X(), 0, ancho,
							luces.getY() - luces.getTam2Y(), paint);
					canvas.drawRect(luces.getX() - luces.getTam2X(),
							luces.getY() + luces.getTam2Y(), ancho, alto, paint);
					imagenLuces.setBounds(
							luces.getX() - luces.getTam2X(),
							luces.getY() - luces.getTam2Y(),
							luces.getX() + luces.getTam2X(),
							luces.getY() + luces.getTam2Y());
					imagenLuces.draw(canvas);
				}
				switch (col) {
				case 0:
					imagenCar.setBounds(hero.getX() - hero.getTam2X(),
							hero.getY() - hero.getTam2Y(), hero.getX()
									+ hero.getTam2X(), hero.getY()
									+ hero.getTam2Y());
					imagenCar.draw(canvas);

					break;
				case 1:
					imagenCara.setBounds(hero.getX() - hero.getTam2X(),
							hero.getY() - hero.getTam2Y(), hero.getX()
									+ hero.getTam2X(), hero.getY()
									+ hero.getTam2Y());
					imagenCara.draw(canvas);

					break;
				case 2:
					imagenCarb.setBounds(hero.getX() - hero.getTam2X(),
							hero.getY() - hero.getTam2Y(), hero.getX()
									+ hero.getTam2X(), hero.getY()
									+ hero.getTam2Y());
					imagenCarb.draw(canvas);

					break;
				}
				// The meta image spans from 20 px left of limL to 20 px right of limR.
				if (metaOk) {
					imagenMeta.setBounds(limL - 20, meta.getY()
							- meta.getTam2Y(), limR + 20, meta.getY()
							+ meta.getTam2Y());
					imagenMeta.draw(canvas);
				}
				break;
			case 3:

				break;

			default:
				break;
			}
			// While choque is set, the broken-glass image covers the screen from the top to 70 px
			// into the button panel.
			if (choque) {
				imagenCristal.setBounds(pXY[0], pXY[2], pXY[1], pXY[4] + 70);
				imagenCristal.draw(canvas);
			}
			if (han == 0) {
				imagenBotonera.setBounds(pXY[0], pXY[4], pXY[1], pXY[5]);
				imagenBotonera.draw(canvas);
			} else {
				imagenBotoneral.setBounds(pXY[0], pXY[4], pXY[1], pXY[5]);
				imagenBotoneral.draw(canvas);
			}
			imagenTop.setBounds(pXY[0], pXY[2], pXY[1], pXY[3]);
			imagenTop.draw(canvas);

			if (!gameOv && estado == 2) {
				if (fase >= 4)
					paint.setColor(Color.WHITE);
				else
					paint.setColor(Color.BLACK);
				// lx2 moves the lives text 15 reference pixels further left once vidas has two
				// digits.
				if (vidas <= 9)
					livX = lx1;
				else
					livX = lx2;
				canvas.drawText("KMs: " + kilometros, kilX, kilY, paint);
				canvas.drawText("LIFES: " + vidas, livX, kilY, paint);
			}

			// fase - 1 is shown as the stage count, so a game ended by reaching the meta shows 5.
			if (gameOv == true) {
				imagenPuntos.setBounds(pXY[0], pXY[3], pXY[1], pXY[4]);
				imagenPuntos.draw(canvas);
				paint2.setColor(Color.BLUE);
				paint2.setTextSize(23 * panFx);
				canvas.drawText("" + kilometros, (int) (195 * panFx),
						(int) (201 * panFy), paint2);
				canvas.drawText("" + (fase - 1), (int) (195 * panFx),
						(int) (225 * panFy), paint2);
				canvas.drawText("" + puntos, (int) (195 * panFx),
						(int) (249 * panFy), paint2);
				canvas.drawText("" + maxpuntos, (int) (195 * panFx),
						(int) (281 * panFy), paint2);
			}

			if (sal) {
				imagenPausa.setBounds(pXY[0], pXY[3], pXY[1], pXY[4]);
				imagenPausa.draw(canvas);
			}

			if (adios) {
				imagenAdios.setBounds(pXY[0], pXY[3], pXY[1], pXY[4]);
				imagenAdios.draw(canvas);
			}

			if (pause == true && estado == 2 && sal == false && gameOv == false) {

				canvas.drawText("GAME PAUSED", (int) (65 * panFx),
						(int) (200 * panFy), paint);
			}

		}

		/**
		 * getX and getY report the first pointer, and getAction is compared as a whole, so these
		 * branches follow a single finger.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent evento) {
			float x = evento.getX();
			float y = evento.getY();

			if (evento.getAction() == MotionEvent.ACTION_DOWN) {
				// On the pause panel (sal) the up button resumes play; otherwise it sets up and
				// starts the acceleration sound.
				if (x > bXY[0] && x < bXY[1] && y > bXY[6] && y < bXY[7]) {
					if (sal) {
						pause = false;
						sal = false;
					} else {
						up = true;
						zumbador(5);
					}
				}
				// On the pause panel the down button calls finish, and the branch still goes on to
				// set down. On the title it opens the options panel.
				if (x > bXY[0] && x < bXY[1] && y > bXY[8] && y < bXY[9]) {
					if (sal) {
						adios = true;
						postInvalidate();
						finish();
					}

					down = true;
					if (estado != 1 && vidas > 0)
						zumbador(4);
					if (estado == 1) {
						opciones = true;
					}
				}
				if (x > bXY[2] && x < bXY[3] && y > bXY[10] && y < bXY[11]) {
					left = true;
					zumbador(4);
				}
				if (x > bXY[4] && x < bXY[5] && y > bXY[10] && y < bXY[11]) {
					right = true;
					zumbador(4);
				}
				// A tap on the play band toggles pause only once cicloTotal exceeds 10, so taps on
				// the title and score screens, where it is 0, do nothing.
				if (y > pXY[3] && y < pXY[4] && cicloTotal > 10) {
					pause = !pause;
					if (pause == true)
						pauseT = true;

				}
				if (opciones) {

					if (x > oXY[0] && x < oXY[1] && y > oXY[16]
							&& y < oXY[17]) {
						col = 0;
					}
					if (x > oXY[2] && x < oXY[3] && y > oXY[16]
							&& y < oXY[17]) {
						col = 1;
					}
					if (x > oXY[4] && x < oXY[5] && y > oXY[16]
							&& y < oXY[17]) {
						col = 2;
					}

					// The speed options set the frame interval that pausa waits for: 35, 25 or 15
					// ms.
					if (x > oXY[6] && x < oXY[7] && y > oXY[18]
							&& y < oXY[19]) {
						intervalo2 = 35000000;
						vel = 0;
					}
					if (x > oXY[8] && x < oXY[9] && y > oXY[18]
							&& y < oXY[19]) {
						intervalo2 = 25000000;
						vel = 1;
					}
					if (x > oXY[10] && x < oXY[11] && y > oXY[18]
							&& y < oXY[19]) {
						intervalo2 = 15000000;
						vel = 2;
					}

					// han 1 moves the up and down buttons to the right side and left and right to
					// the left side; han 0 restores the values from iniciaJuego. The y bounds stay
					// the same.
					if (x > oXY[12] && x < oXY[13] && y > oXY[20]
							&& y < oXY[21]) {
						han = 1;
						bXY[0] = (int) (220 * panFx);
						bXY[1] = (int) (294 * panFx);
						bXY[2] = (int) (16 * panFx);
						bXY[3] = (int) (83 * panFx);
						bXY[4] = (int) (106 * panFx);
						bXY[5] = (int) (170 * panFx);
					}
					if (x > oXY[14] && x < oXY[15] && y > oXY[20]
							&& y < oXY[21]) {
						han = 0;
						bXY[0] = (int) (30 * panFx);
						bXY[1] = (int) (80 * panFx);
						bXY[2] = (int) (157 * panFx);
						bXY[3] = (int) (206 * panFx);
						bXY[4] = (int) (247 * panFx);
						bXY[5] = (int) (291 * panFx);

					}

				}

			}

			// Releasing up or down sets libera and a ±1 deltaY toward iniY, so controlPlayer
			// drifts the hero back to its rest height.
			if (evento.getAction() == MotionEvent.ACTION_UP) {

				if (x > bXY[0] && x < bXY[1] && y > bXY[6] && y < bXY[7]) {
					up = false;
					libera = true;
					if (estado == 2 && vidas > 0) {
						mplayer5.pause();
					}
					if (hero.getY() > iniY) {
						deltaY = -1;
					}
					if (hero.getY() < iniY) {
						deltaY = 1;
					}
				}
				if (x > bXY[0] && x < bXY[1] && y > bXY[8] && y < bXY[9]) {
					down = false;
					libera = true;
					if (estado == 2 && vidas > 0) {
						if (mplayer4.isPlaying())
							mplayer4.pause();
					}
					if (hero.getY() < iniY) {
						deltaY = 1;
					}
					if (hero.getY() > iniY) {
						deltaY = -1;
					}
				}
				// Releasing left or right in fase 3 starts the derrapa slide instead of stopping
				// at once.
				if (x > bXY[2] && x < bXY[3] && y > bXY[10] && y < bXY[11]) {
					left = false;
					if (fase == 3) {
						desliza = true;
						if (mplayer4.isPlaying())
							mplayer4.pause();
					} else {
						deltaX = 0;
					}
					zumbador(15);
				}

				if (x > bXY[4] && x < bXY[5] && y > bXY[10] && y < bXY[11]) {
					right = false;
					if (fase == 3) {
						desliza = true;
						if (mplayer4.isPlaying())
							mplayer4.pause();
					} else {
						deltaX = 0;
					}
					zumbador(15);
				}
			}

			// Sliding a finger off a button acts like releasing it, except that the vertical drift
			// uses speedSlow and speedBack here instead of ±1.
			if (evento.getAction() == MotionEvent.ACTION_MOVE) {
				if (x > bXY[0] && x < bXY[1] && y > bXY[6] && y < bXY[7]) {
					up = true;
				} else {
					up = false;
					libera = true;
					if (hero.getY() > iniY) {
						deltaY = -1;
					}
					if (hero.getY() < iniY) {
						deltaY = 1;
					}
				}
				if (x > bXY[0] && x < bXY[1] && y > bXY[8] && y < bXY[9]) {
					down = true;
				} else {
					down = false;
					libera = true;
					if (hero.getY() < iniY) {
						deltaY = speedSlow;
					}
					if (hero.getY() > iniY) {
						deltaY = speedBack;
					}
				}
				if (x > bXY[2] && x < bXY[3] && y > bXY[10] && y < bXY[11]) {
					left = true;
				} else {
					left = false;
					if (fase == 3) {
						desliza = true;
					} else {
						deltaX = 0;
					}
				}

				if (x > bXY[4] && x < bXY[5] && y > bXY[10] && y < bXY[11]) {
					right = true;
				} else {
					right = false;
					if (fase == 3) {
						desliza = true;
					} else {
						deltaX = 0;
					}
				}

			}
			// invalidate redraws on the UI thread straight after each touch, without waiting for
			// the game thread.
			invalidate();
			return true;
		}

	}// vista

}
