/*
 * A Sprite that also holds an integer speed and a horn flag, which pitoOn and pitoOff set and
 * clear and puedePitar reads.
 */
package com.bridedor.turbo;

class Coches extends Sprite
{	
	private int vel;
	// El coche puede tocar el claxon una vez mientras pito siga activo
	private boolean pito;
	
	public void setVel(int v)
	{ vel = v; }

	int getVel() { return vel; }

	public Coches(int nFrames) { super(nFrames); }
	
	public void pitoOn() { pito = true; }
	public void pitoOff() { pito = false; }
	public boolean puedePitar() { return pito; }

}
