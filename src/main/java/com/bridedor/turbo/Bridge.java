package com.bridedor.turbo;

class Bridge extends Sprite
{	
	private int vel;
	/**
	 * Starts at 1 and each doMovement adds one, so with 3 frames the third call reaches 4 and
	 * switches the bridge off.
	 */
	private int state = 1;
	
	public void setVel(int v)
	{ vel = v; }

	int getVel() { return vel; }

	public Bridge(int nFrames) { super(nFrames); }
	
	// Asignamos estado
	public void setState(int state){this.state = state;}
	public int getState() {return this.state;}
	
	/* Realizar movimiento de puente
	 * 
	 **/
	public void doMovement()
	{
		// Actualiza el puente
		this.state++;
		
		// Si el estado del puente ha sobrepasado el numero de frames del puente, desactivar el puente
		if (this.state > super.frames())
		{
			this.off();			
		}		
	}
	
	// Colisiones entre puentes
	@Override
	boolean pCollide(Bridge sp) {
		
		int W1 = this.getTam2X();
		int H1 = this.getTam2Y();
		
	  int W2 = (sp.getTam2X());
	  int H2 = (sp.getTam2Y());
	  
	  int X1 = this.getX();
	  int Y1 = this.getY();    
	  int X2 = sp.getX();
	  int Y2 = sp.getY();
	  
	  // Strict comparisons, so bridges whose boxes only share an edge do not collide.
	  return ( ((X1+(W1)) > (X2-(W2))) && ((Y1-(H1)) < (Y2+(H2))) ) &&
	         ( ((X2+(W2)) > (X1-(W1))) && ((Y2-(H2)) < (Y1+(H1))) );	
		
	}

}
