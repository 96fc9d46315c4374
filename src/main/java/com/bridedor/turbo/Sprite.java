/*
 * Holds a game object's position, half sizes, frame count, current frame and on/off flag, and
 * tests whether it overlaps another sprite. Collide and pCollide treat the position as a
 * rectangle's center stretched by the half sizes on each side. They return true only when the
 * rectangles overlap on both axes.
 */
package com.bridedor.turbo;

public class Sprite 
{	
	private boolean active;
	private int nframes,tamX,tamY,frame,nImage; 
    private int posX,posY,t2X,t2Y; 

    //class construct    
    public Sprite(int nframes) 
    { 
    	// A new sprite is inactive at frame 1, so isActive stays false until on() is called.
    	active=false; 
    	this.frame=1; 
    	this.nframes=nframes; 
    } 

    //position x,y 
    public void setX(int x)
    { posX = x; } 

    //position x,y 
    public void setY(int y)
    { posY = y; } 

    int getX(){ return posX; } 
    int getY(){ return posY; } 

    //we position  tam/2X and tam/2Y 
    public void setTam2X(int x){t2X = x;} 
   
    public void setTam2Y(int y){t2Y = y;} 

    int getTam2X(){ return t2X; } 
    int getTam2Y(){ return t2Y; } 
 
    //active on 
    public void on(){active=true;} 
  
    //active off 
    public void off()
    {active=false;} 
  
    public boolean isActive()
    {return active;} 

    public void selFrame(int frameno)
    {frame=frameno;} 

     // devuelve numero de frames 
    public int frames(){return nframes;} 

     
    boolean Collide(Sprite sp) {
    	
    	int w1 = this.getTam2X();
    	int h1 = this.getTam2Y();
        int w2 = sp.getTam2X();
        int h2 = sp.getTam2Y();
        int x1 = this.getX();
        int y1 = this.getY();    
        int x2 = sp.getX();
        int y2 = sp.getY();
        
        // The comparisons are strict, so boxes that only share an edge don't collide: x1=0, w1=5,
        // x2=10, w2=5 gives 5>5, which is false.
        return ( ( (x1+w1) >(x2-w2) ) && ( (y1-h1) < (y2+h2) ) ) &&
               ( ( (x2+w2) >(x1-w1) ) && ( (y2-h2) < (y1+h1) ) );
    }
    
 // Colisiones con un puente
	boolean pCollide(Bridge sp) {
		
		int W1 = this.getTam2X();
		int H1 = this.getTam2Y();
	  int W2 = (sp.getTam2X());
	  int H2 = (sp.getTam2Y());
	  int X1 = this.getX();
	  int Y1 = this.getY();    
	  int X2 = sp.getX();
	  int Y2 = sp.getY();
	  
	  
	  // This is the same test as Collide but takes a Bridge, and Bridge overrides this method.
	  return ( ( (X1+W1) >(X2-W2) ) && ( (Y1-H1) < (Y2+H2) ) ) &&
	         ( ( (X2+W2) >(X1-W1) ) && ( (Y2-H2) < (Y1+H1) ) );	
		
	}    
}
