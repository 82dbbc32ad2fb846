/*
 * Picks a start mode from the argument count and opens the matching view. With no arguments a
 * config dialog supplies the settings for a NormalView. With six arguments, three URLs (or the
 * literal "null") and three names do the same without the dialog. With seven arguments, three
 * image file paths and an alignment string in args[3] build an AlignmentView. Any other count does
 * nothing.
 */
import data.AlignmentContainer;
import data.ImportUtilities;
import data.NormalContainer;
import data.StartupConfig;

import gui.AlignmentView;
import gui.ConfigWindow;
import gui.NormalView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.JFrame;

/*
 * C2G2: Startup-Class
 *
 */

public class Startup {

	/**
	 * "Starter"-Methode der Anwendung
	 * @param args Parameter für Programmstart
	 */
	public static void main( String args[] ) {
		// Removes any installed security manager before the views or streams are created.
		System.setSecurityManager(null);
		if(args.length == 0) {
				// The dialog gets a throwaway frame as its owner, and that frame is disposed once
				// the constructor returns.
				JFrame dummy = new JFrame();
                ConfigWindow set = new ConfigWindow(dummy);
                    dummy.dispose();
                StartupConfig conf = set.getStartupConfig();
                // A null config ends the program with status 0 before any container is built.
                if(conf == null)
                    System.exit(0);
				NormalContainer container = new NormalContainer(conf);
				new NormalView(container);
		}else if(args.length == 6){
				// The names in args[3..5] are listed in the same red, green, blue order as the
				// streams.
				ArrayList<String> filenames = new ArrayList<String>();
				filenames.add(args[3]);
				filenames.add(args[4]);
				filenames.add(args[5]);
				InputStream fRed = null;
				InputStream fGreen = null;
				InputStream fBlue = null;
				ArrayList<InputStream> fList = new ArrayList<InputStream>();
				// The literal "null" skips a channel and leaves a null stream in its slot. The
				// list therefore always holds three entries, indexed red, green, blue.
				if(!args[0].equals("null"))
						fRed = ImportUtilities.get_url_input_stream(args[0]);
				if(!args[1].equals("null"))
						fGreen = ImportUtilities.get_url_input_stream(args[1]);
				if(!args[2].equals("null"))
						fBlue = ImportUtilities.get_url_input_stream(args[2]);
				fList.add(fRed);
				fList.add(fGreen);
				fList.add(fBlue);
				StartupConfig conf = new StartupConfig(fList,filenames);
				NormalContainer container = new NormalContainer(conf);
				new NormalView(container);
		}else if(args.length == 7){
				ArrayList<File> fList = new ArrayList<File>();
				File fRed = new File(args[0]);
				File fGreen = new File(args[1]);
				File fBlue = new File(args[2]);
				fList.add(fRed);
				fList.add(fGreen);
				fList.add(fBlue);
				StartupConfig conf = new StartupConfig(fList);
				// Each ';'-separated group becomes one anchor row. AlignmentContainer reads that
				// row's x positions for red, green and blue at indexes 0, 1 and 2.
				int[][] align = getAlignmentInfo(args[3]);
				conf.setAlign(align);
				AlignmentContainer con = new AlignmentContainer(conf);
				new AlignmentView(con);
		}
	}

		/**
		 * Konvertiert String mit Alignmentinformtionen in korrektes int-Array.
		 * Intervalle sind mit ";" getrennt, Punkte mit ","
		 * werden in einem 2D-int-Array gespeichert.
		 * Dabei steht im ersten Array das Intervall,
		 * im Array darunter die einzelnen Punkte.
		 * @param data - String mit Alignmentinformationen
		 * @return 2D-int-Array mit Alignmentinformationen
		 */
		private static int[][] getAlignmentInfo(String data){
			// Example: "0,5,3;100,110,98" gives {{0,5,3},{100,110,98}}. Rows may differ in length.
			// A non-numeric or empty piece makes parseInt throw NumberFormatException, so an empty
			// input string also throws.
			String[] chroms = data.split(";");
			int[][] temp = new int[chroms.length][];
			for(int i=0;i<chroms.length;i++){
					String[] anchors = chroms[i].split(",");
					int[] atemp = new int[anchors.length];
					for(int j=0;j<anchors.length;j++){
							atemp[j] = Integer.parseInt(anchors[j]);
					}
					temp[i] = atemp;
			}
			return temp;
		}
}
