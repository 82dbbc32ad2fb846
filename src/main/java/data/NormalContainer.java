/*
 * Shows the first two images from a StartupConfig, plus a third when the config holds more than
 * two, as one tinted overlay on a flat Java 3D quad, with one texture unit per image. The
 * constructor copies each image into a black power-of-two buffer, or one of the driver's maximum
 * texture size, builds a quad at 0.01 units per pixel of the first image, and places a camera in
 * front of it. The buffers, pixel offsets and per-channel intensities are shared state.
 * changeLayerOffset redraws one buffer and rebuilds the whole appearance, while changeBlendColor
 * swaps just one texture unit on the current appearance.
 */
package data;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class NormalContainer implements IContainer{
	
	/**
	 * Taken from the config's loaded image list; above two it adds the blue buffer and a third
	 * texture unit.
	 */
	private int imagecount;
 	private Canvas3D can;
	private SimpleUniverse uni;
	private BufferedImage iRed;
	private BufferedImage iGreen;
	private BufferedImage iBlue; 
	/**
	 * Textures are built from these padded copies, never from the source images directly.
	 */
	private BufferedImage bufferRed;
	private BufferedImage bufferGreen;
	private BufferedImage bufferBlue;
	/**
	 * Starting draw positions, held as Points separate from the offsets so that a reset in
	 * changeLayerOffset can restore them after the offsets were changed in place.
	 */
	private Point centerRed;
	private Point centerGreen;
	private Point centerBlue;
	/**
	 * Current pixel position at which each source image is drawn inside its buffer;
	 * changeLayerOffset mutates these objects.
	 */
	private Point offsetRed;
	private Point offsetGreen;
	private Point offsetBlue;
	TextureUnitState[] units; 
	private Shape3D shape;
	/**
	 * Quad size in world units, 0.01 per pixel of the red image, e.g. 800x600 pixels gives 8x6
	 * units.
	 */
	private Float geoWidth;
	private Float geoHeight;
	/**
	 * Appearance currently on the shape; changeBlendColor replaces units inside it rather than
	 * building a new one.
	 */
	private Appearance gApp = null;
	private StartupConfig conf = null;
	/**
	 * Constant-colour strengths from 0 to 1; stored so rebuilding the appearance keeps the chosen
	 * values.
	 */
	private float red_int = 1.0f;
	private float green_int = 1.0f;
	private float blue_int = 1.0f;


	public NormalContainer(StartupConfig conf){
		this.conf = conf;
		
		imagecount = conf.getImages().size();
		iRed = conf.getIRed(); 
		can = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		
		Map c3dMap = can.queryProperties();
		
		// The renderer property may be absent, in which case no warning is checked.
		if(c3dMap.get("native.renderer") != null){
			if(((String)c3dMap.get("native.renderer")).contains("Software") ||
					((String)c3dMap.get("native.renderer")).contains("software"))
				JOptionPane.showMessageDialog(new JFrame(), "It seems that you are using a software renderer. This will result"
						+ " in poor performance. If your system has a dedicated graphics card,"
						+ " please try to install latest drivers.", "Warning",
						JOptionPane.WARNING_MESSAGE);
		}
		
		boolean clip = false;
		Integer width = (Integer)c3dMap.get("textureWidthMax");
		Integer height = (Integer)c3dMap.get("textureHeightMax");
		// Only the red image is tested, but the resulting clip choice sizes every buffer.
		if(width<iRed.getWidth() || height<iRed.getHeight()){
			JOptionPane.showMessageDialog(new JFrame(), "Image size not supported by graphics driver. "
					+ "Maximum size is " + width
					+ "x" + height + ".", "Error",
					JOptionPane.ERROR_MESSAGE);
			clip = true;
		}
		
		if(clip){
			// When clipping, the buffer takes the maximum texture size and drawImage cuts off
			// whatever part of the image lies outside it.
			bufferRed = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}else{
			// E.g. an 800x600 image gets a 1024x1024 buffer, since getNextSize returns 1024 for
			// both 800 and 600.
			bufferRed = new BufferedImage(getNextSize(iRed.getWidth()), getNextSize(iRed.getHeight()), BufferedImage.TYPE_INT_RGB);
		}
		// The y offset of bufferHeight minus imageHeight puts the image against the buffer's
		// bottom edge, e.g. 1024 - 600 = 424, matching generated texture coordinates that start at
		// the bottom.
		offsetRed = new Point(0,  bufferRed.getHeight()-iRed.getHeight());
		centerRed = new Point(0, bufferRed.getHeight()-iRed.getHeight());
		bufferRed.getGraphics().drawImage(iRed, offsetRed.x, offsetRed.y, null);
		iGreen = conf.getIGreen();
		
		if(clip){
			bufferGreen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		}else{
			bufferGreen = new BufferedImage(getNextSize(iGreen.getWidth()), getNextSize(iGreen.getHeight()), BufferedImage.TYPE_INT_RGB);
		}
		offsetGreen = new Point(0,  bufferGreen.getHeight()-iGreen.getHeight());
		centerGreen = new Point(0, bufferGreen.getHeight()-iGreen.getHeight());
		bufferGreen.getGraphics().drawImage(iGreen, offsetGreen.x, offsetGreen.y, null);
		if(imagecount>2){
			iBlue = conf.getIBlue();
			
			if(clip){
				bufferBlue = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}else{
				bufferBlue = new BufferedImage(getNextSize(iBlue.getWidth()), getNextSize(iBlue.getHeight()), BufferedImage.TYPE_INT_RGB);
			}
			offsetBlue = new Point(0,  bufferBlue.getHeight()-iBlue.getHeight());
			centerBlue = new Point(0, bufferBlue.getHeight()-iBlue.getHeight());
			bufferBlue.getGraphics().drawImage(iBlue, offsetBlue.x, offsetBlue.y, null);
		}

		uni = new SimpleUniverse(can);

		BranchGroup branch = new BranchGroup();
		Background b = new Background(new Color3f(0.1f, 0.1f, 0.1f));
		b.setApplicationBounds(new BoundingSphere(new Point3d(), 1000d));
		branch.addChild(b);


		geoWidth = iRed.getWidth() * 0.01f;
		geoHeight = iRed.getHeight() * 0.01f;

		// Corners run top-left, bottom-left, bottom-right, top-right, which is counterclockwise
		// seen from +z, so the front face points at the camera.
		QuadArray plane = new QuadArray(4, GeometryArray.COORDINATES);

		plane.setCoordinate(0, new Point3d(0.0d, geoHeight.doubleValue(),0.0d));
		plane.setCoordinate(1, new Point3d(0.0d, 0.0d,0.0d));
		plane.setCoordinate(2, new Point3d( geoWidth.doubleValue(), 0.0d,0.0d));
		plane.setCoordinate(3, new Point3d( geoWidth.doubleValue(), geoHeight.doubleValue(),0.0d));


		shape = new Shape3D(plane);
		// Needed so changeLayerOffset can set a new appearance after the branch is live.
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		shape.setAppearanceOverrideEnable(true);

		gApp = getAppearance(geoWidth, geoHeight);
		shape.setAppearance(gApp);

		TransformGroup tg = new TransformGroup();
		Transform3D trans = new Transform3D();
		trans.setTranslation(new Vector3f(0f,0f,0f));
		tg.setTransform(trans);
		tg.addChild(shape);
		branch.addChild(tg);

		uni.addBranchGraph(branch);

		// Rotation is disabled, so mouse input can only pan and zoom, and the minimum radius keeps
		// zoom from reaching the quad.
		OrbitBehavior orbit = new OrbitBehavior(can, OrbitBehavior.REVERSE_ALL | OrbitBehavior.STOP_ZOOM | OrbitBehavior.DISABLE_ROTATE);
		BoundingSphere bound = new BoundingSphere(new Point3d(0.0,0.0,0.0),25);
		orbit.setSchedulingBounds(bound);
		orbit.setMinRadius(1.5);
		uni.getViewingPlatform().setViewPlatformBehavior(orbit);
		Transform3D transform = new Transform3D();
		// Puts the camera over the quad's centre, 25 units out along +z, looking straight at it.
		transform.setTranslation(new Vector3f(geoWidth/2f, geoHeight/2f, 25.0f));
		uni.getViewingPlatform().getViewPlatformTransform().setTransform(transform);

	}


	// Smallest power of two that is not below s (for s > 2)
	private int getNextSize(int s){
		// The result is twice the first power of two not below s, e.g. s=600 runs to i=9 (512<600)
		// and returns 1024; s=512 stops after i=8 and returns 512; s of 2 or less skips the loop
		// and returns -1.
		int j = -1;
		for(int i=1; Math.pow(2, i)<s; i++){
			j = (int)Math.pow(2, i+1);

		}

		return j;


	}

	
	/**
	 * Replaces the whole view transform with a pure translation, so any rotation in it is dropped.
	 */
	private void setCameraPosition(Point3f point){
		Transform3D transform = new Transform3D();
		transform.setTranslation(new Vector3f(point));
		uni.getViewingPlatform().getViewPlatformTransform().setTransform(transform);
	}

	private Point3f getCameraPosition(){
		Transform3D transform = new Transform3D();
		uni.getViewingPlatform().getViewPlatformTransform().getTransform(transform);
		Vector3f v = new Vector3f();
		transform.get(v);
		return new Point3f(v);
	}

	/**
	 * Layers are chosen by the names "Red", "Green" and "Blue"; offsets are in buffer pixels with
	 * y growing downward. Passing Integer.MAX_VALUE for both diffs resets the layer to its
	 * starting position instead of shifting it.
	 */
	@Override
	public void changeLayerOffset(String layer, int xdiff, int ydiff){
		BufferedImage target = null;
		BufferedImage source = null;
		Point targetPoint = null;
		if(layer.equals("Red")){
			target = bufferRed;
			source = iRed;
			targetPoint = offsetRed;
		}else if(layer.equals("Green")){
			target = bufferGreen;
			source = iGreen;
			targetPoint = offsetGreen;
		}else if(layer.equals("Blue")){
			target = bufferBlue;
			source = iBlue;
			targetPoint = offsetBlue;
		}
		if(xdiff==Integer.MAX_VALUE && ydiff==Integer.MAX_VALUE){
			if(layer.equals("Red")){
				targetPoint.setLocation(centerRed);
			}else if(layer.equals("Green")){
				targetPoint.setLocation(centerGreen);
			}else if(layer.equals("Blue")){
				targetPoint.setLocation(centerBlue);
			}
		}else{
			targetPoint.x += xdiff;
			targetPoint.y += ydiff;
		}

		Graphics g = target.getGraphics();
		g.setColor(Color.BLACK);
		// Clearing to black first keeps the image from leaving a copy at its previous position.
		g.fillRect(0, 0, target.getWidth(), target.getHeight());
		g.drawImage(source, targetPoint.x, targetPoint.y, null);

		Float geoWidth = iRed.getWidth() * 0.01f;
		Float geoHeight = iRed.getHeight() * 0.01f;

		// Rebuilds every texture unit from the redrawn buffers, using the stored intensities so
		// colour settings survive the move.
		gApp = getAppearance(geoWidth, geoHeight);
		shape.setAppearance(gApp);
	}

	/**
	 * Unit 0 always comes from the red modulate state, unit 1 from green and unit 2 from blue,
	 * because the interpolate states for later units read the result of the earlier ones.
	 */
	private Appearance getAppearance(float geoWidth, float geoHeight){

		TextureUnitState redTexunit = getCombineModulateState(new Color4f(red_int, 0,0,0), bufferRed, geoWidth, geoHeight, iRed);
		TextureUnitState greenTexunit = getCombineInterpolateState(new Color4f(0, green_int,0,0), bufferGreen, geoWidth, geoHeight, iGreen);

		TextureUnitState blueTexunit = null;
		if(imagecount>2){
			blueTexunit = getCombineInterpolateState(new Color4f(0,0, blue_int,0), bufferBlue, geoWidth, geoHeight, iBlue);
		}
		// Sized by imagecount, so at least two images are required for units 0 and 1.
		units= new TextureUnitState[imagecount];

		units[0]=redTexunit;
		units[1]=greenTexunit;
		if(imagecount>2)
			units[2]=blueTexunit;

		Appearance app=new Appearance();

		// Lets changeBlendColor replace single units while the appearance is live.
		app.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);

		app.setTextureUnitState(units);
		return app;
	}
	
	/**
	 * Interpolate combine: per channel the result is (1 - texel) times blend plus previous times
	 * (1 - blend), so a blend colour of (0, g, 0) passes the previous unit's red through unchanged
	 * and mixes only green.
	 */
	private TextureUnitState getCombineInterpolateState(Color4f blend, BufferedImage texture, Float geoWidth, Float geoHeight, BufferedImage orig){
		ImageComponent2D alpha2D = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, texture);
		Texture2D texter = new Texture2D(Texture2D.BASE_LEVEL,
				Texture2D.RGB,alpha2D.getWidth(),alpha2D.getHeight());
		texter.setImage(0, alpha2D);


		TextureAttributes texatt = new TextureAttributes();
		texatt.setTextureMode(TextureAttributes.COMBINE);
		texatt.setCombineRgbMode(TextureAttributes.COMBINE_INTERPOLATE);
		texatt.setCombineRgbSource(0, TextureAttributes.COMBINE_TEXTURE_COLOR);
		texatt.setCombineRgbSource(1, TextureAttributes.COMBINE_PREVIOUS_TEXTURE_UNIT_STATE);
		texatt.setCombineRgbSource(2, TextureAttributes.COMBINE_CONSTANT_COLOR);
		texatt.setCombineRgbFunction(0, TextureAttributes.COMBINE_ONE_MINUS_SRC_COLOR);
		texatt.setTextureBlendColor(blend);
		texatt.setPerspectiveCorrectionMode(TextureAttributes.NICEST);


		// Object-linear generation of 2D coordinates: s is object x times planeS.x and t is y
		// times planeT.y.
		TexCoordGeneration gen = new TexCoordGeneration(0, 0);
		// Maps the quad's right edge to origWidth / textureWidth, so only the image area of the
		// buffer is shown, e.g. an 800-wide image in a 1024 buffer reaches s = 0.78125.
		gen.setPlaneS(new Vector4f(orig.getWidth()/100f/geoWidth/(texture.getWidth()/100f),0,0,0));
		gen.setPlaneT(new Vector4f(0,orig.getHeight()/100f/geoHeight/(texture.getHeight()/100f),0,0));

		TextureUnitState texunit=new TextureUnitState(texter,texatt,gen);
		return texunit;
	}
	
	/**
	 * Modulate combine: the result is (1 - texel) times the blend colour, so the first unit keeps
	 * only the red channel of the inverted gray image, scaled by the red intensity.
	 */
	private TextureUnitState getCombineModulateState(Color4f blend, BufferedImage texture, Float geoWidth, Float geoHeight, BufferedImage orig){
		ImageComponent2D alpha2D = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, texture);
		Texture2D texter = new Texture2D(Texture2D.BASE_LEVEL, Texture2D.RGB, alpha2D.getWidth(), alpha2D.getHeight());
		texter.setImage(0, alpha2D);

		TextureAttributes texatt = new TextureAttributes();
		texatt.setTextureMode(TextureAttributes.COMBINE);
		texatt.setCombineRgbMode(TextureAttributes.COMBINE_MODULATE);
		texatt.setCombineRgbSource(0, TextureAttributes.COMBINE_TEXTURE_COLOR);
		texatt.setCombineRgbSource(1, TextureAttributes.COMBINE_CONSTANT_COLOR);
		texatt.setCombineRgbFunction(0, TextureAttributes.COMBINE_ONE_MINUS_SRC_COLOR);
		texatt.setTextureBlendColor(blend);
		texatt.setPerspectiveCorrectionMode(TextureAttributes.NICEST);


		TexCoordGeneration gen = new TexCoordGeneration(0, 0);
		gen.setPlaneS(new Vector4f(orig.getWidth()/100f/geoWidth/ (texture.getWidth()/100f),0,0,0));
		gen.setPlaneT(new Vector4f(0,orig.getHeight()/100f/geoHeight/ (texture.getHeight()/100f),0,0));

		TextureUnitState texunit=new TextureUnitState(texter, texatt, gen);
		return texunit;
	}



	@Override
	public Canvas3D getCanvas() {
		return can;
	}

	/**
	 * Intensity is a percentage; only the named layer's unit is rebuilt and swapped into the
	 * current appearance.
	 */
	@Override
	public void changeBlendColor(String layer, int intensity) {

		Color4f c = null;
		TextureUnitState redTexunit = null;
		TextureUnitState greenTexunit = null;
		TextureUnitState blueTexunit = null;
		if(layer.equals("Red")){
			// Equals intensity / 100, e.g. 50 gives 0.5; for 0, 100f/0 is infinity and the result
			// is 0.
			red_int = 1.0f / (100f/intensity);
			c = new Color4f(red_int,0,0,0);
			redTexunit = getCombineModulateState(c, bufferRed, geoWidth, geoHeight, iRed);
			gApp.setTextureUnitState(0, redTexunit);
		}else if(layer.equals("Green")){
			green_int = 1.0f / (100f/intensity);
			c = new Color4f(0, green_int,0,0);
			greenTexunit = getCombineInterpolateState(c, bufferGreen, geoWidth, geoHeight, iGreen);
			gApp.setTextureUnitState(1, greenTexunit);
		}else if(layer.equals("Blue")){
			blue_int = 1.0f / (100f/intensity);
			c = new Color4f(0,0, blue_int,0);
			blueTexunit = getCombineInterpolateState(c, bufferBlue, geoWidth, geoHeight, iBlue);
			gApp.setTextureUnitState(2, blueTexunit);
		}



	}

	@Override
	public StartupConfig getConfig(){
		return conf;
	}

	/**
	 * Camera moves read the current translation, change one axis by dist in world units and write
	 * it back.
	 */
	@Override
	public void moveCameraX(float dist) {
		Point3f p = getCameraPosition();
		p.x+=dist;
		setCameraPosition(p);
	}


	@Override
	public void moveCameraY(float dist) {
		Point3f p = getCameraPosition();
		p.y+=dist;
		setCameraPosition(p);
	}


	@Override
	public void moveCameraZ(float dist) {
		Point3f p = getCameraPosition();
		p.z+=dist;
		setCameraPosition(p);
	}


	

}
