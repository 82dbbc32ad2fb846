/*
 * Loads up to three images, from local files or from streams, into red, green and blue slots as
 * grayscale content, and keeps their names and an alignment table. Each constructor fills the
 * slots by list position and collects the loaded images; the getBufferedImage overloads do the
 * reading and gray conversion and show an error dialog on failure. setAlign reads the image
 * widths, so it works only after the red and green images have loaded.
 */
package data;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A config, that stores the filenames and references to the selected images.
 */
public class StartupConfig{

	/**
	 * Count of inputs given, including ones beyond the third or ones that failed to load.
	 */
	private int num;
	private BufferedImage iRed = null;
	private BufferedImage iGreen = null;
	private BufferedImage iBlue = null;

	/**
	 * Red and green are added even when loading returned null; blue only when it loaded.
	 */
	private ArrayList<BufferedImage> images = new ArrayList<BufferedImage>();
	private ArrayList<String> filenames = new ArrayList<String>();
	private int[][] align;

	/**
	 * Constructor for local image files
	 * @param imageFilenames list of image files to view
	 */
	public StartupConfig(ArrayList<File> imageFilenames){

		// Entries past the third are not loaded, but their names are still recorded.
		for(int i=0; i<imageFilenames.size(); i++){
			if(i==0){
				iRed = getBufferedImage(imageFilenames.get(i));
				images.add(iRed);
			}
			if(i==1){
				iGreen = getBufferedImage(imageFilenames.get(i));
				images.add(iGreen);
			}
			if(i==2){
				iBlue = getBufferedImage(imageFilenames.get(i));
				if(iBlue!=null)
					images.add(iBlue);
			}

			filenames.add(imageFilenames.get(i).getName());
		}
		num = imageFilenames.size();

	}

	/**
	 * Constructor for images read from streams
	 * @param imageStreams list of image streams to view
	 * @param imageNames names of the images
	 */
	public StartupConfig(ArrayList<InputStream> imageStreams, ArrayList<String> imageNames){

		for(int i=0; i<imageStreams.size(); i++){
			if(i==0){
				iRed =  getBufferedImage(imageStreams.get(i));
				images.add(iRed);
			}
			if(i==1){
				iGreen = getBufferedImage(imageStreams.get(i));
				images.add(iGreen);
			}
			// A null third stream is skipped, so such a list yields only two images.
			if(i==2 && imageStreams.get(i)!=null){
				iBlue = getBufferedImage(imageStreams.get(i));
				if(iBlue!=null)
					images.add(iBlue);
			}

		}

		// The given list is kept as the same object, and its length need not match the streams.
		filenames = imageNames;

		num = imageStreams.size();

	}


	/**
	 * Wraps the given rows with a zero row before and a width row after, e.g. two rows of three
	 * become four: zeros, the two inputs, then the image widths. Inner rows are the caller's own
	 * arrays.
	 */
	public void setAlign(int[][] align) {
		int[][] a = new int[align.length+2][align[0].length];
		for(int i=0; i<align[0].length; i++){
			a[0][i] = 0;
		}
		for(int i=0; i<align.length; i++){
			a[i+1] = align[i];
		}

		// The width row needs at least two columns, or three when a blue image is loaded.
		a[align.length+1][0] = iRed.getWidth();
		a[align.length+1][1] = iGreen.getWidth();
		if(iBlue!=null)
			a[align.length+1][2] = iBlue.getWidth();
		for(int i=0; i<a.length; i++){
			System.out.println(Arrays.toString(a[i]));
		}
		this.align = a;
	}

	/**
	 * Loads the image and converts its content to gray scale.
	 * @param f The image file
	 * @return The loaded BufferedImage
	 */
	private BufferedImage getBufferedImage(File f){
		// Converts through a TYPE_BYTE_GRAY copy and draws it back, so the image keeps its
		// original type with gray content. If ImageIO.read returns null the resulting exception is
		// caught and null is returned; a failure after reading returns the unconverted image.
		BufferedImage im = null;
		try {
			im = ImageIO.read(f);

			BufferedImage gray = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			ColorConvertOp op = new ColorConvertOp(im.getColorModel().getColorSpace(),
					gray.getColorModel().getColorSpace(), null);
			op.filter(im, gray);
			im.getGraphics().drawImage(gray, 0, 0, null);
		} catch (Exception e) {
			System.out.println("Error loading image...");
			JOptionPane.showMessageDialog(new JFrame(), "Could not load file from local filesystem.", "Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		return im;
	}
	
	private BufferedImage getBufferedImage(InputStream f){
		BufferedImage im = null;
		try {
			im = ImageIO.read(f);

			BufferedImage gray = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			ColorConvertOp op = new ColorConvertOp(im.getColorModel().getColorSpace(),
					gray.getColorModel().getColorSpace(), null);
			op.filter(im, gray);
			im.getGraphics().drawImage(gray, 0, 0, null);
		} catch (Exception e) {
			System.out.println("Error loading image...");
			JOptionPane.showMessageDialog(new JFrame(), "Could not load file from server.", "Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		return im;
	}


	public int[][] getAlign() {
		return align;
	}


	public int getNum() {
		return num;
	}


	public BufferedImage getIRed() {
		return iRed;
	}


	public BufferedImage getIGreen() {
		return iGreen;
	}


	public BufferedImage getIBlue() {
		return iBlue;
	}


	public ArrayList<BufferedImage> getImages() {
		return images;
	}

	public ArrayList<String> getFilenames() {
		return filenames;
	}


	public void setFilenames(ArrayList<String> filenames) {
		this.filenames = filenames;
	}




}
