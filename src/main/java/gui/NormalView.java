/*
 * Main window that shows the container's 3D canvas in the center and, on the right, a column of
 * controls for moving, tinting and inspecting the red, green and blue layers. Widgets are built
 * lazily by getter methods the first time getJContentPane runs, and the view listens to all of
 * them itself, forwarding each event to the container. Position buttons call changeLayerOffset for
 * the radio-selected layer, scaled by the step slider; intensity sliders call changeBlendColor;
 * arrow and plus/minus keys on the canvas move the camera. A mouse click reads back the rendered
 * pixel under the cursor and shows its channels in the ColorIntensity panel. The radio labels come
 * from the container's configured file names, so the config must list at least two.
 */
package gui;

import data.IContainer;
import data.ImportUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point3f;

public class NormalView extends JFrame implements ActionListener, ChangeListener, KeyListener, MouseListener {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel menu = null;

	/**
	 * The container's Canvas3D; it receives key and mouse input and is read back pixel by pixel on
	 * clicks.
	 */
	private Canvas3D canvas = null;

	private IContainer con = null;

	private JLabel layerLabel = null;

	private JRadioButton jRadioRed = null;

	private JRadioButton jRadioGreen = null;

	private JRadioButton jRadioBlue = null;

	private JPanel buttonPanel = null;

	private JButton upButton = null;

	private JButton centerButton = null;

	private JButton downButton = null;

	private JButton rightButton = null;

	private JButton leftButton = null;

	private JLabel adjustLabel = null;

	private JSlider amountSlider = null;

	/**
	 * Makes the three layer radios mutually exclusive; the action command of its selection ("Red",
	 * "Green" or "Blue") names the layer the position buttons move.
	 */
	private ButtonGroup bg = null;

	private JLabel intensityLabel = null;

	private JSlider rIntensity = null;

	private JSlider gIntensity = null;

	private JSlider bIntensity = null;

	private JLabel addColor = null;

	private JPanel menuMaster = null;

	/**
	 * Shows the channel percentages of the last clicked pixel; mouseClicked updates it.
	 */
	private ColorIntensity colorIntensity = null;

	/**
	 * Creates the main view for the given container
	 */
	public NormalView(IContainer con) {
		super();

		// Must be set before initialize, because getCanvas and the radio label getters read it.
		this.con = con;

		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.setPreferredSize(new Dimension(1024, 768));
		// getJContentPane assigns this.canvas, so this call must come before the mouse listener is
		// added on the next lines, or canvas would still be null.
		this.setContentPane(getJContentPane());
		this.setTitle("Colorize MS");
		this.canvas.addMouseListener(this);
		this.setVisible(true);

		pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());

			this.canvas = getCanvas();
			this.canvas.addKeyListener(this);
			// The canvas has to be focusable to receive the key events handled in keyPressed.
			this.canvas.setFocusable(true);

			jContentPane.add(this.canvas, BorderLayout.CENTER);
			jContentPane.add(getMenuMaster(), BorderLayout.EAST);
		}
		return jContentPane;
	}
	
	/**
	 * Loads the decorative image from the classpath and falls back to fetching it over the
	 * network. If both fail, a blank image takes its place.
	 */
	private Image getIcon() {
	        BufferedImage im = null;
		try {
			// If the resource is missing, getSystemResource yields null and ImageIO.read throws
			// IllegalArgumentException, which is caught here and leads to the network fallback.
			im = ImageIO.read(ClassLoader.getSystemResource("Picture33.png"));
		} catch (Exception e) {
			System.out.println("Error loading image...");
			e.printStackTrace();
			try (InputStream in = ImportUtilities.get_url_input_stream("https://images.example/Picture33.png")) {
				im = ImageIO.read(in);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// A blank transparent 200x200 image keeps the label at its size when both loads fail; a
		// loaded image is scaled to the same 200x200.
		return im == null ? new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB) : im.getScaledInstance(200,200,Image.SCALE_SMOOTH);
	}

	/**
	 * This method initializes menu
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMenu() {
		if (menu == null) {
			// One column (gridx 1) in rows 0 to 12: layer label, three radios, adjust label (row
			// 4), button cross (row 5), step slider, intensity label, three intensity sliders,
			// image (row 11) and color bars (row 12).
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 1;
			gridBagConstraints51.gridy = 12;
			colorIntensity = new ColorIntensity();
			// Each bar starts at (int)(100*10/255) = 3; the component is not displayable yet, so
			// the values are only stored and painted once shown.
			colorIntensity.setInts(10, 10, 10);
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 11;
			addColor = new JLabel();
			addColor.setMaximumSize(new Dimension(200,200));
			addColor.setPreferredSize(new Dimension(200,200));
			addColor.setIcon(new ImageIcon(getIcon()));
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints10.gridy = 10;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.gridx = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints9.gridy = 9;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints8.gridy = 8;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridy = 7;
			intensityLabel = new JLabel();
			intensityLabel.setText("Layer intensity");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints6.gridy = 6;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 4;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 5;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridy = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.fill = GridBagConstraints.NONE;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			layerLabel = new JLabel();
			layerLabel.setText("Select Layer:");
			menu = new JPanel();
			menu.setLayout(new GridBagLayout());

			menu.add(layerLabel, gridBagConstraints1);
			menu.add(getJRadioRed(), gridBagConstraints);
			menu.add(getJRadioGreen(), gridBagConstraints2);
			menu.add(getJRadioBlue(), gridBagConstraints3);
			// getButtonPanel creates adjustLabel, so it must run before adjustLabel is added on
			// the next line.
			menu.add(getButtonPanel(), gridBagConstraints4);
			menu.add(adjustLabel, gridBagConstraints5);
			menu.add(getAmountSlider(), gridBagConstraints6);
			menu.add(intensityLabel, gridBagConstraints7);
			menu.add(getRIntensity(), gridBagConstraints8);
			menu.add(getGIntensity(), gridBagConstraints9);
			menu.add(getBIntensity(), gridBagConstraints10);
			menu.add(addColor, gridBagConstraints11);
			menu.add(colorIntensity, gridBagConstraints51);

			// Red is selected at creation and a radio in a group cannot be deselected by the user,
			// so getSelection in actionPerformed always has a layer.
			bg = new ButtonGroup();
			bg.add(jRadioBlue);
			bg.add(jRadioRed);
			bg.add(jRadioGreen);
		}
		return menu;
	}

	/**
	 * Returns the canvas of the container
	 * 
	 * @return javax.media.j3d.Canvas3D
	 */
	private Canvas3D getCanvas() {

		return this.con.getCanvas();
	}

	/**
	 * This method initializes jRadioRed
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioRed() {
		if (jRadioRed == null) {
			jRadioRed = new JRadioButton();
			// Requires at least one file name; index 0 labels the red layer.
			jRadioRed.setText("Red" + " (" + con.getConfig().getFilenames().get(0) + ")");
			jRadioRed.setActionCommand("Red");
			jRadioRed.setSelected(true);
		}
		return jRadioRed;
	}

	/**
	 * This method initializes jRadioGreen
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioGreen() {
		if (jRadioGreen == null) {
			jRadioGreen = new JRadioButton();
			// Requires a second file name; ConfigWindow only builds a config with at least two
			// files.
			jRadioGreen.setText("Green" + " (" + con.getConfig().getFilenames().get(1) + ")");
			jRadioGreen.setActionCommand("Green");
		}
		return jRadioGreen;
	}

	/**
	 * This method initializes jRadioBlue
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioBlue() {
		if (jRadioBlue == null) {
			jRadioBlue = new JRadioButton();
			// The third file is optional; with only two files the radio reads plain "Blue".
			if (con.getConfig().getFilenames().size() > 2) {
				jRadioBlue.setText("Blue" + " (" + con.getConfig().getFilenames().get(2) + ")");
			}
			else {
				jRadioBlue.setText("Blue");
			}
			jRadioBlue.setActionCommand("Blue");
		}
		return jRadioBlue;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			adjustLabel = new JLabel();
			adjustLabel.setText("Adjust layer position:");
			// Lays the buttons out as a cross: Up at (1,2), Left at (0,3), Center at (1,3), Right
			// at (2,3) and Down at (1,4).
			GridBagConstraints gridBagConstraints82 = new GridBagConstraints();
			gridBagConstraints82.gridx = 1;
			gridBagConstraints82.gridy = 2;
			gridBagConstraints82.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
			gridBagConstraints72.gridx = 0;
			gridBagConstraints72.fill = GridBagConstraints.BOTH;
			gridBagConstraints72.gridy = 3;
			GridBagConstraints gridBagConstraints62 = new GridBagConstraints();
			gridBagConstraints62.gridx = 2;
			gridBagConstraints62.fill = GridBagConstraints.BOTH;
			gridBagConstraints62.gridy = 3;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 1;
			gridBagConstraints41.fill = GridBagConstraints.BOTH;
			gridBagConstraints41.gridy = 4;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 1;
			gridBagConstraints31.gridy = 3;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getUpButton(), gridBagConstraints82);

			buttonPanel.add(getCenterButton(), gridBagConstraints31);
			buttonPanel.add(getDownButton(), gridBagConstraints41);
			buttonPanel.add(getRightButton(), gridBagConstraints62);
			buttonPanel.add(getLeftButton(), gridBagConstraints72);

		}
		return buttonPanel;
	}

	/**
	 * This method initializes upButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton();
			upButton.setText("Up");
			upButton.addActionListener(this);
		}
		return upButton;
	}

	/**
	 * This method initializes centerButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCenterButton() {
		if (centerButton == null) {
			centerButton = new JButton();
			centerButton.setText("Center");
			centerButton.addActionListener(this);
		}
		return centerButton;
	}

	/**
	 * This method initializes downButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton();
			downButton.setText("Down");
			downButton.addActionListener(this);
		}
		return downButton;
	}

	/**
	 * This method initializes rightButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRightButton() {
		if (rightButton == null) {
			rightButton = new JButton();
			rightButton.setText("Right");
			rightButton.addActionListener(this);
		}
		return rightButton;
	}

	/**
	 * This method initializes leftButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLeftButton() {
		if (leftButton == null) {
			leftButton = new JButton();
			leftButton.setText("Left");
			leftButton.addActionListener(this);
		}
		return leftButton;
	}

	/**
	 * This method initializes amountSlider
	 * 
	 * @return javax.swing.JSlider
	 */
	private JSlider getAmountSlider() {
		if (amountSlider == null) {
			amountSlider = new JSlider();
			// Step size from 1 to 10, starting at 1, that multiplies each position button's
			// offset.
			amountSlider.setMinimum(1);
			amountSlider.setMaximum(10);
			amountSlider.setMajorTickSpacing(1);
			amountSlider.setPaintLabels(true);
			amountSlider.setValue(1);
		}
		return amountSlider;
	}

	/**
	 * This method initializes menuMaster
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMenuMaster() {
		if (menuMaster == null) {
			menuMaster = new JPanel();
			menuMaster.setLayout(new BorderLayout());
			menuMaster.add(getMenu(), BorderLayout.NORTH);
		}
		return menuMaster;
	}

	public void actionPerformed(ActionEvent ae) {

		if (ae.getSource() == this.rightButton) {
			// For example, with the slider at 3, Right sends (3, 0) and Left sends (-3, 0); Up
			// sends (0, -3) and Down sends (0, 3), so y grows downward.
			this.con.changeLayerOffset(bg.getSelection().getActionCommand(), amountSlider.getValue() * (1), 0);
		}
		else if (ae.getSource() == this.leftButton) {
			this.con.changeLayerOffset(bg.getSelection().getActionCommand(), amountSlider.getValue() * (-1), 0);
		}
		else if (ae.getSource() == this.upButton) {
			this.con.changeLayerOffset(bg.getSelection().getActionCommand(), 0, amountSlider.getValue() * (-1));
		}
		else if (ae.getSource() == this.downButton) {
			this.con.changeLayerOffset(bg.getSelection().getActionCommand(), 0, amountSlider.getValue() * (1));
		}
		else if (ae.getSource() == this.centerButton) {
			// Center sends Integer.MAX_VALUE on both axes instead of a step scaled by the slider.
			this.con.changeLayerOffset(bg.getSelection().getActionCommand(), Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

	}

	/**
	 * This method initializes rIntensity
	 * 
	 * @return javax.swing.JSlider
	 */
	private JSlider getRIntensity() {
		if (rIntensity == null) {
			rIntensity = new JSlider();
			// All three intensity sliders run from 0 to 100 and start at 100; stateChanged
			// forwards each new value for its layer.
			rIntensity.setMaximum(100);
			rIntensity.setMinimum(0);
			rIntensity.setValue(100);
			rIntensity.setForeground(Color.RED);
			rIntensity.setMajorTickSpacing(25);
			rIntensity.setPaintLabels(true);
			rIntensity.addChangeListener(this);
		}
		return rIntensity;
	}

	/**
	 * This method initializes gIntensity
	 * 
	 * @return javax.swing.JSlider
	 */
	private JSlider getGIntensity() {
		if (gIntensity == null) {
			gIntensity = new JSlider();
			gIntensity.setMaximum(100);
			gIntensity.setMinimum(0);
			gIntensity.setValue(100);
			gIntensity.setForeground(Color.GREEN);
			gIntensity.setMajorTickSpacing(25);
			gIntensity.setPaintLabels(true);
			gIntensity.addChangeListener(this);
		}
		return gIntensity;
	}

	/**
	 * This method initializes bIntensity
	 * 
	 * @return javax.swing.JSlider
	 */
	private JSlider getBIntensity() {
		if (bIntensity == null) {
			bIntensity = new JSlider();
			bIntensity.setMaximum(100);
			bIntensity.setMinimum(0);
			bIntensity.setValue(100);
			bIntensity.setMajorTickSpacing(25);
			bIntensity.setForeground(Color.BLUE);
			bIntensity.setPaintLabels(true);
			bIntensity.addChangeListener(this);
		}
		return bIntensity;
	}

	public void stateChanged(ChangeEvent e) {

		// Routes by source identity to the matching layer name; JSlider fires change events
		// repeatedly while dragging, so the blend updates live.
		if (e.getSource() == rIntensity) {
			this.con.changeBlendColor("Red", rIntensity.getValue());
		}
		else if (e.getSource() == gIntensity) {
			this.con.changeBlendColor("Green", gIntensity.getValue());
		}
		else if (e.getSource() == bIntensity) {
			this.con.changeBlendColor("Blue", bIntensity.getValue());
		}
	}

	public void keyPressed(KeyEvent e) {

		// Acts only while the canvas has focus. Arrows move the camera 0.1 on x or y; plus moves z
		// by -0.25 and minus by +0.25.
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			this.con.moveCameraX(-0.1f);
		}
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			this.con.moveCameraX(0.1f);
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP) {
			this.con.moveCameraY(0.1f);
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			this.con.moveCameraY(-0.1f);
		}
		else if (e.getKeyCode() == KeyEvent.VK_PLUS) {
			this.con.moveCameraZ(-0.25f);
		}
		else if (e.getKeyCode() == KeyEvent.VK_MINUS) {
			this.con.moveCameraZ(0.25f);
		}
	}

	/**
	 * KeyListener requires this and keyTyped; only presses are handled.
	 */
	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	/*
	 * 
	 * 
	 * C O L O R   C H O O S E R
	 */

	public void mouseClicked(MouseEvent e) {

		// Copies the whole current frame into an RGB image the size of the canvas; readRaster
		// fills the raster's image, starting at pixel 0,0.
		BufferedImage bi = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);

		ImageComponent2D im2d = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, bi);

		Raster ras = new Raster(new Point3f(-1, -1, -1), Raster.RASTER_COLOR, 0, 0, canvas.getWidth(), canvas.getHeight(), im2d, null);

		GraphicsContext3D gc3d = canvas.getGraphicsContext3D();

		gc3d.readRaster(ras);

		BufferedImage bimage = ras.getImage().getImage();

		// Unpacks the packed ARGB int. For example, 0xFF336699 gives red 51, green 102 and blue
		// 153, which ColorIntensity shows as 20, 40 and 60 percent.
		int c = bimage.getRGB(e.getX(), e.getY());
		int red = (c & 0x00ff0000) >> 16;
		int green = (c & 0x0000ff00) >> 8;
		int blue = c & 0x000000ff;

		this.colorIntensity.setInts(red, green, blue);
	}

	/**
	 * MouseListener requires these empty methods; only clicks pick colors.
	 */
	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

}
