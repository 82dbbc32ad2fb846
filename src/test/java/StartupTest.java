import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gui.ColorIntensity;
import gui.ConfigWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.media.j3d.Canvas3D;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the program's three starts and the main window's controls on a real Canvas3D (run
 * under xvfb-run on a machine without a display). Pixels are read back with a Robot.
 */
public class StartupTest {

	private static final int BG = new Color(26, 26, 26).getRGB();

	private static Robot robot;
	private static File red, green, blue;

	private Canvas3D canvas;
	private int w, h;

	@BeforeClass
	public static void images() throws Exception {
		robot = new Robot();
		File dir = Files.createTempDirectory("colorize").toFile();
		// red: left half white, right half black; green and blue: plain gray
		red = image(dir, "red.png", 255, 0);
		green = image(dir, "green.png", 128, 128);
		blue = image(dir, "blue.png", 200, 200);
	}

	private static File image(File dir, String name, int left, int right) throws Exception {
		BufferedImage im = new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_GRAY);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 200; y++)
				im.getRaster().setSample(x, y, 0, x < 150 ? left : right);
		File f = new File(dir, name);
		ImageIO.write(im, "png", f);
		return f;
	}

	@After
	public void disposeWindows() throws Exception {
		// Windows from an earlier test would otherwise be found by find() in the next one.
		onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	public void dialogStartShowsTheChosenFilesInOrder() throws Exception {
		showDialog(() -> Startup.main(new String[0]));
		JButton browseGreen = find(JButton.class, b -> "Green".equals(b.getActionCommand()));
		// A row's Browse button is enabled only once the row above has a file.
		assertFalse(browseGreen.isEnabled());
		choose("Red", red);
		assertTrue(browseGreen.isEnabled());
		assertFalse(find(JButton.class, b -> "Blue".equals(b.getActionCommand())).isEnabled());
		choose("Green", green);
		choose("Blue", blue);
		// choosing Green and Red again keeps the Blue file
		choose("Green", green);
		choose("Red", red);
		click(find(JButton.class, b -> "go".equals(b.getActionCommand())));
		find(AbstractButton.class, b -> b.getText().equals("Red (red.png)"));
		find(AbstractButton.class, b -> b.getText().equals("Green (green.png)"));
		find(AbstractButton.class, b -> b.getText().equals("Blue (blue.png)"));
	}

	@Test
	public void urlStartShowsTheNamedGrayImagesAsColourLayers() throws Exception {
		openMain(blue.toURI().toString());
		find(AbstractButton.class, b -> b.getText().equals("Green (gel2)"));
		// Each layer shows its image inverted: black gives the full colour, white none.
		assertColour(255, 127, 55, pixel(30, 0));
		// The left half of red is white, so red is 0 there.
		assertColour(0, 127, 55, pixel(-30, 0));
	}

	@Test
	public void withoutThePictureTheWindowStillOpens() throws Exception {
		// neither the classpath copy nor the network copy (a reserved host name) can be read
		File picture = new File(ClassLoader.getSystemResource("Picture33.png").toURI());
		File aside = new File(picture.getPath() + ".aside");
		// Checked because a failed rename would leave the picture readable; finally puts it back
		// for the other tests.
		assertTrue(picture.renameTo(aside));
		try {
			openMain(blue.toURI().toString());
		} finally {
			aside.renameTo(picture);
		}
	}

	@Test
	public void nullAsBlueUrlGivesTheTwoLayerView() throws Exception {
		openMain("null");
		find(AbstractButton.class, b -> b.getText().equals("Blue (gel3)"));
		// A "null" blue URL leaves the blue channel at 0.
		assertColour(255, 127, 0, pixel(30, 0));
		// No dialog other than the main frame opens.
		assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && !(w instanceof JFrame)));
	}

	@Test
	public void alignmentStartCutsOneStripPerPairOfAnchors() throws Exception {
		// two anchors, plus the leading zeros and the image widths: three strips
		new Thread(() -> Startup.main(new String[] { red.getPath(), green.getPath(), blue.getPath(),
				"60,70,65;130,140,135", "-", "-", "-" })).start();
		canvas = find(Canvas3D.class, c -> true);
		int[] shot = until(this::drawn);
		int strips = 0;
		// Each step from background to non-background on the middle row is the left edge of one
		// strip.
		for (int x = 1; x < w; x++)
			if (shot[h / 2 * w + x] != BG && shot[h / 2 * w + x - 1] == BG)
				strips++;
		assertEquals(3, strips);
	}

	@Test
	public void layerButtonsShiftBySliderStepsAndCenterRestores() throws Exception {
		openMain(blue.toURI().toString());
		// A single capture of the first frame.
		int[] start = until(s -> true);
		// The step slider is the only one with maximum 10.
		JSlider step = find(JSlider.class, s -> s.getMaximum() == 10);
		onEdt(() -> step.setValue(10));
		// Holder array, because the lambdas below need an effectively final variable.
		int[][] shifted = new int[1][];
		for (String direction : new String[] { "Up", "Down", "Left", "Right" }) {
			click(button(direction));
			// After the loop this holds the state after one step of 10 to the right.
			shifted[0] = until(s -> !Arrays.equals(s, start));
			click(button("Center"));
			until(s -> Arrays.equals(s, start));
		}
		// ten steps of 1 to the right go as far as one step of 10
		onEdt(() -> step.setValue(1));
		for (int i = 0; i < 10; i++)
			click(button("Right"));
		until(s -> Arrays.equals(s, shifted[0]));
		// the selected layer is the one that moves
		click(find(AbstractButton.class, b -> b.getText().startsWith("Green")));
		onEdt(() -> step.setValue(10));
		click(button("Left"));
		// Moving Green gives a picture unlike both the start and Red's shift.
		until(s -> !Arrays.equals(s, shifted[0]) && !Arrays.equals(s, start));
	}

	private static JButton button(String text) throws Exception {
		return find(JButton.class, b -> b.getText().equals(text));
	}

	@Test
	public void intensitySlidersDimTheirLayer() throws Exception {
		openMain(blue.toURI().toString());
		Color[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		for (int c = 0; c < 3; c++) {
			// Channel shift: red bits 16-23 for c=0, green 8-15, blue 0-7.
			int shift = 16 - 8 * c;
			int before = (pixel(30, 0) >> shift) & 0xff;
			Color colour = colours[c];
			// Each intensity slider is found by its layer's colour as foreground.
			JSlider slider = find(JSlider.class, s -> colour.equals(s.getForeground()));
			onEdt(() -> slider.setValue(0));
			long end = System.currentTimeMillis() + 20000;
			// Waits until the channel drops strictly below its value before the slider moved.
			while (((pixel(30, 0) >> shift) & 0xff) >= before)
				waitOrFail(end);
		}
	}

	@Test
	public void arrowKeysPanAndPlusMinusZoom() throws Exception {
		openMain(blue.toURI().toString());
		for (int key : new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN,
				KeyEvent.VK_PLUS, KeyEvent.VK_MINUS }) {
			int[] before = until(s -> true);
			for (int i = 0; i < 4; i++)
				onEdt(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
						System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
			until(s -> !Arrays.equals(s, before));
		}
	}

	@Test
	public void clickPutsTheColourUnderItIntoTheBars() throws Exception {
		openMain(blue.toURI().toString());
		// The same point that pixel(30, 0) samples, so c is the colour that gets clicked.
		int x = canvas.getWidth() / 2 + 30, y = canvas.getHeight() / 2;
		int c = pixel(30, 0);
		onEdt(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
		BufferedImage bars = new BufferedImage(200, 125, BufferedImage.TYPE_INT_RGB);
		ColorIntensity intensity = find(ColorIntensity.class, i -> true);
		onEdt(() -> intensity.paint(bars.getGraphics()));
		int[] columns = { 45, 100, 155 };
		Color[] colours = { Color.red, Color.green, Color.blue };
		for (int i = 0; i < 3; i++) {
			int height = 0;
			for (int row = 0; row < 105; row++)
				if (bars.getRGB(columns[i], row) == colours[i].getRGB())
					height++;
			// Bar height is the channel scaled to 100 rows, e.g. 128 gives (int) 50.2 = 50.
			assertEquals((int) (100f * ((c >> (16 - 8 * i)) & 0xff) / 255f), height);
		}
	}

	@Test
	public void otherArgumentCountsOpenNothing() {
		Startup.main(new String[] { red.getPath() });
		// main returns on this thread here, so nothing has been opened.
		assertTrue(Arrays.stream(Window.getWindows()).noneMatch(Window::isShowing));
	}

	@Test
	public void errorPaths() throws Exception {
		// Go! before Green is chosen leaves the dialog open and gives no config
		showDialog(() -> new ConfigWindow(new JFrame()));
		choose("Red", red);
		ConfigWindow dialog = find(ConfigWindow.class, d -> true);
		SwingUtilities.invokeLater(find(JButton.class, b -> "go".equals(b.getActionCommand()))::doClick);
		onEdt(() -> {
		}); // runs once Go! has ended or opened another window
		// Only the dialog itself may be showing.
		assertArrayEquals(new Window[] { dialog }, Arrays.stream(Window.getWindows()).filter(Window::isShowing).toArray());
		assertNull(dialog.getStartupConfig());
		disposeWindows();
		// a token of the alignment string that is not a number
		try {
			Startup.main(new String[] { red.getPath(), green.getPath(), blue.getPath(), "60,x,65", "-", "-", "-" });
			// Reached only if the bad token is not rejected.
			fail();
		} catch (NumberFormatException e) {
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(Window::isShowing));
		}
	}

	// Six-argument start with file URLs; waits for the first frame on the canvas.
	private void openMain(String blueUrl) throws Exception {
		new Thread(() -> Startup.main(new String[] { red.toURI().toString(), green.toURI().toString(), blueUrl,
				"gel1", "gel2", "gel3" })).start();
		canvas = find(Canvas3D.class, c -> true);
		until(this::drawn);
	}

	// The canvas shows its first frame: background at the corner, the image on the middle row.
	private boolean drawn(int[] shot) {
		// The middle row starts at h/2*w, e.g. 300x200 gives 100*300 = 30000.
		return shot[0] == BG && Arrays.stream(shot, h / 2 * w, h / 2 * w + w).anyMatch(c -> c != BG);
	}

	private int pixel(int dx, int dy) {
		return robot.getPixelColor(canvas.getLocationOnScreen().x + canvas.getWidth() / 2 + dx,
				canvas.getLocationOnScreen().y + canvas.getHeight() / 2 + dy).getRGB();
	}

	private static void assertColour(int r, int g, int b, int rgb) {
		assertArrayEquals(new int[] { r, g, b }, new int[] { near(r, rgb >> 16), near(g, rgb >> 8), near(b, rgb) });
	}

	private static int near(int expected, int channel) {
		// A channel within 6 of the expected value counts as equal, so a failure shows only the
		// channels that are off.
		return Math.abs((channel & 0xff) - expected) <= 6 ? expected : channel & 0xff;
	}

	// Polls the canvas on screen until the predicate holds, for at most 20 seconds.
	private int[] until(Predicate<int[]> p) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Rectangle r = new Rectangle(canvas.getLocationOnScreen(), canvas.getSize());
			// Before layout the canvas has no size, and createScreenCapture throws on an empty
			// rectangle.
			if (r.isEmpty()) {
				waitOrFail(end);
				continue;
			}
			int[] shot = robot.createScreenCapture(r).getRGB(0, 0, r.width, r.height, null, 0, r.width);
			// w and h always describe the latest capture, which drawn() and the strip count index
			// into.
			w = r.width;
			h = r.height;
			if (p.test(shot))
				return shot;
			waitOrFail(end);
		}
	}

	private static void waitOrFail(long end) throws InterruptedException {
		assertTrue("timed out", System.currentTimeMillis() < end);
		Thread.sleep(100);
	}

	// Runs the start on its own thread until the modal dialog's event loop runs. A Browse click
	// dispatched before that would run the dialog's loop inside the file chooser's, which then
	// never returns.
	private static void showDialog(Runnable start) throws Exception {
		Thread t = new Thread(start);
		t.start();
		long end = System.currentTimeMillis() + 30000;
		// WAITING alone could be any wait; WaitDispatchSupport on the stack means the modal
		// dialog's secondary loop has started.
		while (t.getState() != Thread.State.WAITING || Arrays.stream(t.getStackTrace())
				.noneMatch(e -> e.getClassName().equals("java.awt.WaitDispatchSupport")))
			waitOrFail(end);
	}

	// Presses a ConfigWindow row's Browse button and approves its file chooser with the file.
	private static void choose(String row, File f) throws Exception {
		JButton browse = find(JButton.class, b -> row.equals(b.getActionCommand()));
		SwingUtilities.invokeLater(browse::doClick);
		JFileChooser chooser = find(JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// The path in the text field means the chooser was approved and the row took the file.
		find(JTextField.class, t -> t.getText().equals(f.getAbsolutePath()));
		onEdt(() -> {
		}); // the Browse click has ended
	}

	private static void click(AbstractButton b) throws Exception {
		onEdt(b::doClick);
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// Finds a component of the type in a showing window, waiting for at most 30 seconds.
	private static <T extends Component> T find(Class<T> type, Predicate<T> p) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			for (Window w : Window.getWindows()) {
				// Disposed windows stay in getWindows(), so only showing ones are searched.
				T found = w.isShowing() ? find(w, type, p) : null;
				if (found != null)
					return found;
			}
			waitOrFail(end);
		}
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
		// Depth-first; the first match in component order wins.
		if (type.isInstance(c) && p.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, p);
				if (found != null)
					return found;
			}
		return null;
	}
}
