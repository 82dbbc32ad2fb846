/*
 * Draws three vertical bars on a 200x125 component that show red, green and blue values of 0 to
 * 255 as percentages; setInts stores the values and paints them at once.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

// Displays RGB values as percentage bars
public class ColorIntensity extends Component {


	private int r;
	private int gr;
	private int b;
	
	public ColorIntensity() {
		setMaximumSize(new Dimension(200,125));
		setPreferredSize(new Dimension(200,125));
	}
	
	public void setInts(int r, int gr, int b) { 
		this.r = r;
		this.gr = gr;
		this.b = b;
		// getGraphics returns null until the component is displayable, so early calls only store
		// the values, and paint checks for null before drawing.
		Graphics g = this.getGraphics();
		paint(g);
		if(g != null)
			g.dispose();
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// Draw bars and their values
		if(g != null) {
			
			g.setColor(new Color(238,238,238));
			g.fillRect(0, 0, 200, 125);				
			
			g.setColor(Color.red);
			// Each channel scales to 0 to 100 pixels standing on y=105. For example, 255 fills y 5
			// to 105, and 128 gives (int)50.19 = 50; the label shows the same truncated percent.
			g.fillRect(25,105-(int)(100f*r/255f), 40, (int)(100f*r/255f));
			g.drawString(Integer.toString((int)(100f*r/255f)), 35, 115);
			
			
			g.setColor(Color.green);
			g.fillRect(80,105-(int)(100f*gr/255f), 40, (int)(100f*gr/255f));
			g.drawString(Integer.toString((int)(100f*gr/255f)), 90, 115);
			
			g.setColor(Color.blue);
			g.fillRect(135,105-(int)(100f*b/255f), 40, (int)(100f*b/255f));
			g.drawString(Integer.toString((int)(100f*b/255f)), 145, 115);
		}
		
	}
	
}
