/*
 * Modal dialog that has the user pick two or three PNG files, in the order red, green, blue, and
 * packs the chosen files into a StartupConfig. Each row's label, text field and Browse button are
 * stored in elements under the channel name, so a whole row can be enabled at once. Only the red
 * row starts enabled, and choosing a file unlocks the next row. The selected counter records how
 * far the sequence got, and Go builds the config and closes the dialog only once red and green are
 * both chosen. Because the dialog is modal, setVisible in the constructor blocks until it closes,
 * so getStartupConfig can be read right after construction; it is null if the dialog was closed
 * without a valid Go.
 */
package gui;

import data.StartupConfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

// Displays a dialog for choosing input files
public class ConfigWindow extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final int TEXTFIELD_WIDTH = 300;
	private static final int TEXT_WIDTH = 75;
	private static final int COMPONENT_HEIGHT = 26;

	/**
	 * Maps each channel name ("Red", "Green", "Blue") to its label, text field and Browse button,
	 * in that order.
	 */
	private HashMap<String, ArrayList<Component>> elements = new HashMap<String, ArrayList<Component>>();

	private StartupConfig config;

	private File fRed;

	private File fGreen;

	private File fBlue;

	/**
	 * 0 means nothing is chosen, 1 means red is chosen, 2 means red and green, and 3 means all
	 * three.
	 */
	private int selected = 0;

	private JFileChooser chooserRed = null;

	private JFileChooser chooserGreen = null;

	private JFileChooser chooserBlue = null;

	public ConfigWindow(JFrame f) {

		super(f, true);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Choose files...");
		setLayout(new GridLayout(4, 1));

		addChooser("Red", true);
		addChooser("Green", false);
		addChooser("Blue", false);

		JButton goButton = new JButton("Go!");
		goButton.setActionCommand("go");
		goButton.addActionListener(this);
		add(goButton);

		pack();
		// Runs after pack, because the dialog's size is only known once it has been laid out.
		centerSelf();
		setVisible(true);
	}

	private void centerSelf() {

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// For example, a 1920-pixel-wide screen and a 500-pixel-wide dialog give x = 710.
		int x = (screenSize.width - this.getSize().width) / 2;
		int y = (screenSize.height - this.getSize().height) / 2;
		setLocation(x, y);
	}

	private void addChooser(String name, boolean enabled) {

		ArrayList<Component> elems = new ArrayList<Component>();

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());

		JLabel label = new JLabel(name + ":");
		label.setPreferredSize(new Dimension(TEXT_WIDTH, COMPONENT_HEIGHT));
		panel.add(label);
		elems.add(label);

		JTextField field = new JTextField();
		field.setEditable(false);
		field.setPreferredSize(new Dimension(TEXTFIELD_WIDTH, COMPONENT_HEIGHT));
		panel.add(field);
		elems.add(field);

		JButton browse = new JButton("Browse");
		// The action command equals the row name, so actionPerformed can route the click and use
		// the same string as the key into elements.
		browse.setActionCommand(name);
		browse.addActionListener(this);
		panel.add(browse);
		elems.add(browse);

		// enable or disable these
		for (Component c : elems) {
			c.setEnabled(enabled);
		}

		this.elements.put(name, elems);

		add(panel);
	}

	private void enableElements(String key) {

		ArrayList<Component> elems = elements.get(key);
		// Keys that no row registered are ignored; this covers the "Alignment" call in
		// actionPerformed.
		if (elems == null) {
			return;
		}
		for (Component c : elems) {
			c.setEnabled(true);
		}
	}

	private void insertText(String key, String text) {

		// Has no null check, so the key must name a row added by addChooser.
		for (Component c : elements.get(key)) {
			if (c instanceof JTextField) {
				((JTextField) c).setText(text);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Red")) {
			chooserRed = new JFileChooser();
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"PNG Images", "png");
			chooserRed.setFileFilter(filter);
			int returnVal = chooserRed.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				insertText("Red", chooserRed.getSelectedFile().getAbsolutePath());
				fRed = chooserRed.getSelectedFile();
				// Math.max keeps the stage from dropping back to 1 when red is chosen again after
				// green.
				selected = Math.max(selected, 1);
				enableElements("Green");
			}
		}
		else if (e.getActionCommand().equals("Green")) {
			// Opens in the red file's location; this relies on red already being chosen, which
			// holds because the Green row stays disabled until then.
			chooserGreen = new JFileChooser(chooserRed.getSelectedFile().getAbsolutePath());
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"PNG Images", "png");
			chooserGreen.setFileFilter(filter);
			int returnVal = chooserGreen.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				insertText("Green", chooserGreen.getSelectedFile().getAbsolutePath());
				fGreen = chooserGreen.getSelectedFile();
				selected = Math.max(selected, 2);
				enableElements("Blue");
				enableElements("Alignment");
			}
		}
		else if (e.getActionCommand().equals("Blue")) {
			chooserBlue = new JFileChooser(chooserRed.getSelectedFile().getAbsolutePath());
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"PNG Images", "png");
			chooserBlue.setFileFilter(filter);
			int returnVal = chooserBlue.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				insertText("Blue", chooserBlue.getSelectedFile().getAbsolutePath());
				fBlue = chooserBlue.getSelectedFile();
				// Set directly to 3, because the Blue row is only enabled after green has been
				// chosen.
				selected = 3;
			}
		}
		else if (e.getActionCommand().equals("go")) {
			// With selected 2 the list is [red, green], and with 3 it is [red, green, blue]. Below
			// 2, Go does nothing and the dialog stays open.
			if(selected >= 2) {
				ArrayList<File> temp = new ArrayList<File>();
				temp.add(fRed);
				temp.add(fGreen);
				if(selected == 3) {
					temp.add(fBlue);
				}
				config = new StartupConfig(temp);
				dispose();				
			}
		}
	}

	public StartupConfig getStartupConfig() {

		return config;
	}

}
