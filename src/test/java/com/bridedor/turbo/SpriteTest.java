/*
 * Checks Sprite.Collide and pCollide on boxes built by caja with tam2 set to 5, and checks that a
 * three-frame Bridge stays on through two doMovement calls. The test expects boxes 9 apart to
 * collide and boxes 10 apart not to. The Bridge must read state 3 after the two calls and switch
 * off on the third.
 */
package com.bridedor.turbo;

import static org.junit.Assert.*;

import org.junit.Test;

/** JOBS.md 10: the overlap tests of Sprite and Bridge and the bridge's movement. */
public class SpriteTest {

	static <T extends Sprite> T caja(T s, int x, int y) {
		s.setX(x);
		s.setY(y);
		s.setTam2X(5);
		s.setTam2Y(5);
		return s;
	}

	@Test
	public void overlapIsStrict() {
		Sprite a = caja(new Sprite(1), 10, 10);
		assertTrue(a.Collide(caja(new Sprite(1), 19, 19)));
		assertFalse(a.Collide(caja(new Sprite(1), 20, 10)));
		assertFalse(a.Collide(caja(new Sprite(1), 10, 20)));
		assertTrue(a.pCollide(caja(new Bridge(1), 19, 1)));
		assertFalse(a.pCollide(caja(new Bridge(1), 0, 10)));
		Bridge b = caja(new Bridge(1), 10, 10);
		assertTrue(b.pCollide(caja(new Bridge(1), 1, 19)));
		assertFalse(b.pCollide(caja(new Bridge(1), 10, 0)));
	}

	@Test
	public void bridgeSwitchesOffPastItsFrames() {
		Bridge b = new Bridge(3);
		b.on();
		b.doMovement();
		b.doMovement();
		assertTrue(b.isActive());
		assertEquals(3, b.getState());
		b.doMovement();
		assertFalse(b.isActive());
	}
}
