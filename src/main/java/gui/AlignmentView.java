/*
 * Opens a 1024x768 window showing the 3D canvas taken from the given container. The window is
 * displayed directly from the constructor, and closing it exits the application.
 */
package gui;

import data.IContainer;

import java.awt.Dimension;

import javax.media.j3d.Canvas3D;
import javax.swing.JFrame;

public class AlignmentView extends JFrame {

	private Canvas3D canvas = null;
	private IContainer con = null;
	
	public AlignmentView(IContainer con) {
		
		this.con = con;
		this.canvas = this.con.getCanvas();
		
		setTitle("Colorize MS alignment view");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setPreferredSize(new Dimension(1024,768));
		add(canvas);
		pack();
		
		setVisible(true);
		
	}	
}
