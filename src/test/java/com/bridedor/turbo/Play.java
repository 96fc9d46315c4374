/*
 * Replays a script file, named by the script system property, against a resumed MainActivity. The
 * script has one command per line, and everything from # onwards is dropped. Touch commands carry
 * x and y, wait and tap keep redrawing the view onto a 320 x 480 bitmap, and shot saves that
 * bitmap as a PNG. An unknown command or a bad argument prints the offending line and the replay
 * goes on. The game thread is stopped at the end.
 */
package com.bridedor.turbo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Start of the game under Robolectric, its Android host here: builds MainActivity as a device
 * does, is its 320 x 480 screen and plays the script named by -Dscript (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	MainActivity juego;
	Bitmap pantalla = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(pantalla);
	/**
	 * Down time of the current gesture. It is set on each down, or on the first event of any kind,
	 * so that move and up share it.
	 */
	long inicio;

	@Test
	public void juega() throws Exception {
		// Sin esto MediaPlayer.create devuelve null
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(200, 0));
		juego = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null)
				.resume().get();
		List<String> lineas = Files.readAllLines(Paths.get(System.getProperty("script")));
		for (int n = 1; n <= lineas.size(); n++) {
			// An empty or comment-only line splits to a single empty string, which the first case
			// skips.
			String[] p = lineas.get(n - 1).replaceAll("#.*", "").trim().split("\\s+");
			try {
				switch (p[0]) {
				case "":
					break;
				case "wait":
					espera(Long.parseLong(p[1]));
					break;
				case "down":
					toca(MotionEvent.ACTION_DOWN, p);
					break;
				case "move":
					toca(MotionEvent.ACTION_MOVE, p);
					break;
				case "up":
					toca(MotionEvent.ACTION_UP, p);
					break;
				case "tap":
					toca(MotionEvent.ACTION_DOWN, p);
					// A tap holds the touch for 100 ms, redrawing meanwhile.
					espera(100);
					toca(MotionEvent.ACTION_UP, p);
					break;
				case "back":
					juego.onBackPressed();
					break;
				case "menu":
					juego.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
					break;
				case "shot":
					dibuja();
					File f = new File(p[1]);
					try (FileOutputStream out = new FileOutputStream(f)) {
						pantalla.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					System.out.println(f.getAbsolutePath());
					break;
				default:
					// An unknown word, a missing argument or a number that does not parse all end
					// in the RuntimeException handler below.
					throw new IllegalArgumentException();
				}
			} catch (RuntimeException e) {
				System.out.println("line " + n + " not understood: " + lineas.get(n - 1));
			}
		}
		juego.hilo.stop();
	}

	void toca(int accion, String[] p) {
		if (inicio == 0 || accion == MotionEvent.ACTION_DOWN)
			inicio = System.currentTimeMillis();
		juego.dinamica.dispatchTouchEvent(MotionEvent.obtain(inicio, System.currentTimeMillis(),
				accion, Float.parseFloat(p[1]), Float.parseFloat(p[2]), 0));
	}

	void dibuja() {
		// Clearing to black first keeps earlier frames from showing through.
		canvas.drawColor(Color.BLACK);
		juego.dinamica.draw(canvas);
	}

	// La pantalla se redibuja cada 25 ms
	void espera(long ms) throws InterruptedException {
		long fin = System.currentTimeMillis() + ms;
		do {
			dibuja();
			// Sleeps at most 25 ms and never a negative time. Because the loop is a do-while, even
			// a wait of 0 draws once.
			Thread.sleep(Math.max(0, Math.min(25, fin - System.currentTimeMillis())));
		} while (System.currentTimeMillis() < fin);
	}
}
