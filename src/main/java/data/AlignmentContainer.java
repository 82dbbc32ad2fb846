/*
 * Builds a Java 3D scene that cuts three channel images into vertical slices at aligned anchor
 * columns and shows them side by side as textured quads. The constructor lays out one strip per
 * pair of consecutive anchor rows and combines the three channels through three texture units. It
 * then places a pan-only orbit camera over the whole image. The camera move methods read the view
 * platform's current translation, add an offset and write it back.
 */
package data;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TextureUnitState;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class AlignmentContainer implements IContainer{

	private BufferedImage red;
	private BufferedImage green;
	private BufferedImage blue;
	/**
	 * Created during field initialisation, before the constructor body runs. It is declared before
	 * uni because the universe wraps it.
	 */
	Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
	private SimpleUniverse uni = new SimpleUniverse(canvas);

    /**
     * The config must carry three images and an alignment table whose rows hold at least three
     * column indexes each.
     */
    public AlignmentContainer(StartupConfig conf)
	{
			BranchGroup branch = new BranchGroup();
			Background b = new Background( new Color3f( 0.1f,0.1f,0.1f ));
			b.setApplicationBounds(new BoundingSphere( new Point3d(),1000.0));
			branch.addChild(b);
			red = conf.getIRed();
			green = conf.getIGreen();
			blue = conf.getIBlue();
			int[][] anchors = conf.getAlign();
			// Scene units are pixels times 0.01, so an 800x600 image spans 8 by 6 units.
			Float geoWidth = red.getWidth() * 0.01f;
			Float geoHeight = red.getHeight() * 0.01f;
			int[] median = new int[anchors.length];
			// Each row is sorted as a copy because its index order maps to channels. Example:
			// {120,100,140} sorts to {100,120,140}, and temp[3/2] gives 120. An even-length row
			// takes the upper middle value.
			for(int i=0;i<anchors.length;i++){
				int[] temp = new int[anchors[i].length];
				System.arraycopy(anchors[i],0,temp,0,anchors[i].length);
				Arrays.sort(temp);
				int m = temp[temp.length/2];
				median[i] = m;
			}
			System.out.println("Median: "+Arrays.toString(median));
			// n anchor rows give n-1 strips, so fewer than two rows draws nothing.
			for(int i=0;i<(anchors.length-1);i++){
				BufferedImage subRed = null;
				BufferedImage subGreen = null;
				BufferedImage subBlue = null;
				System.out.println("subRed   start: "+anchors[i][0]+", width: "+(anchors[i+1][0] - anchors[i][0]));
				System.out.println("subGreen start: "+anchors[i][1]+", width: "+(anchors[i+1][1] - anchors[i][1]));
				System.out.println("subBlue  start: "+anchors[i][2]+", width: "+(anchors[i+1][2] - anchors[i][2]));

				// getSubimage throws unless each channel's anchors increase from row to row and
				// stay within the image width. Example: rows {0,5,3} and {100,110,98} cut red at x
				// 0 width 100, green at x 5 width 105, and blue at x 3 width 95.
				subRed = red.getSubimage(anchors[i][0],0,(anchors[i+1][0] - anchors[i][0]),red.getHeight());
				subGreen = green.getSubimage(anchors[i][1],0,(anchors[i+1][1] - anchors[i][1]),green.getHeight());
				subBlue = blue.getSubimage(anchors[i][2],0,(anchors[i+1][2] - anchors[i][2]),blue.getHeight());
				// The strip width comes from the median difference, not from the slice widths.
				// Slices of different pixel widths are therefore stretched to one quad width. With
				// medians 3 and 100, that width is 0.97 units.
				Float subGeoWidth = (median[i+1]*0.01f - median[i]*0.01f);
				Float subGeoHeight = red.getHeight() * 0.01f;
				System.out.println("geoWidth: "+subGeoWidth+", geoHeight: "+subGeoHeight);
	      // Corners run from top-left to bottom-left, bottom-right and top-right, with the quad's
	      // origin at its lower-left.
	      QuadArray plane = new QuadArray(4,GeometryArray.COORDINATES);
	      plane.setCoordinate(0,new Point3d(0,subGeoHeight,0));
	      plane.setCoordinate(1,new Point3d(0,0,0));
	      plane.setCoordinate(2,new Point3d(subGeoWidth,0,0));
	      plane.setCoordinate(3,new Point3d(subGeoWidth,subGeoHeight,0));

				// Unit order matters because green and blue read the previous unit's output. Red
				// writes one minus its texel into the red channel. Each interpolate unit then
				// replaces only its own channel with one minus its texel and passes the other
				// channels through.
				TextureUnitState redTexunit = getCombineModulateState(new Color4f(1F,0F,0F,0F),subRed,subGeoWidth,subGeoHeight);
				TextureUnitState greenTexunit = getCombineInterpolateState(new Color4f(0F,1F,0F,0F),subGreen,subGeoWidth,subGeoHeight);
				TextureUnitState blueTexunit = getCombineInterpolateState(new Color4f(0F,0F,1F,0F),subBlue,subGeoWidth,subGeoHeight);
				TextureUnitState[] units = new TextureUnitState[3];
				units[0] = redTexunit;
				units[1] = greenTexunit;
				units[2] = blueTexunit;
				Appearance app = new Appearance();
				app.setTextureUnitState(units);
				Shape3D shape = new Shape3D(plane);
				shape.setAppearance(app);
				TransformGroup tg = new TransformGroup();
				Transform3D trans = new Transform3D();
				// The strip is shifted by its median start plus one unit per index, leaving gaps
				// between neighbours. Example: i=1 with median 100 gives x = 2.0.
				trans.setTranslation(new Vector3f((median[i]*0.01f)+i,0,0));
				tg.setTransform(trans);
				tg.addChild(shape);
				branch.addChild(tg);
			}
			// All strips are attached before the branch goes live, because the group sets no
			// capability for adding children later.
			uni.addBranchGraph(branch);
		//View-Plattform verschieben
		OrbitBehavior orbit = new OrbitBehavior(canvas, OrbitBehavior.REVERSE_ALL | OrbitBehavior.STOP_ZOOM | OrbitBehavior.DISABLE_ROTATE);
		// The orbit behaviour only runs while this radius-25 sphere around the origin meets the
		// view's activation region. Rotation is disabled, so it only pans and zooms, and it zooms
		// no closer than 1.5 units.
		BoundingSphere bound = new BoundingSphere(new Point3d(0,0,0), 25);
		orbit.setSchedulingBounds(bound);
		orbit.setMinRadius(1.5d);
		uni.getViewingPlatform().setViewPlatformBehavior(orbit);
        Transform3D transform = new Transform3D();
        //set Transform
				transform.setTranslation(new Vector3f(geoWidth/2,geoHeight/2,25));
        uni.getViewingPlatform().getViewPlatformTransform().setTransform(transform);
	}

	/**
	 * Methode liefert nach angebebenem Pfad ermittele Datei zurück.
	 * @param path Pfad zu Datei
	 * @return Datei nach Pfadangabe als BufferedImage
	 */
	private static BufferedImage getTexture(String path) {
		// Loads from the classpath. Any failure, including a missing resource, is printed and null
		// is returned.
		BufferedImage im = null;
		try {
			im = ImageIO.read(ClassLoader.getSystemResource(path));
		} catch (Exception e) { e.printStackTrace(); }
		return im;
	}

	/**
	 * Erstellt TextureUnitState
	 * @param blend - Farbe des Layers
	 * @param texture - Bild des Layers
	 * @param geoWidth - Breite des Layers
	 * @param geoHeight - Höhe des Layers
	 * @return fertigen TextureUnitState
	 */
	private static TextureUnitState getCombineInterpolateState(Color4f blend, BufferedImage texture, Float geoWidth, Float geoHeight)
		{
			ImageComponent2D alpha2D = new ImageComponent2D(ImageComponent.FORMAT_RGB, texture);
			// The texture takes its size from the slice, so each strip's texture matches its own
			// pixel width.
			Texture2D texter = new Texture2D( Texture.BASE_LEVEL, Texture.RGB, alpha2D.getWidth(), alpha2D.getHeight() );
			texter.setImage( 0, alpha2D );
			TextureAttributes texatt = new TextureAttributes();
			texatt.setTextureMode( TextureAttributes.COMBINE );

			// Interpolate computes arg0*arg2 + arg1*(1-arg2), where arg0 is one minus the texel,
			// arg1 is the previous unit and arg2 is the blend colour. A pure channel blend
			// therefore swaps in only that channel.
			texatt.setCombineRgbMode( TextureAttributes.COMBINE_INTERPOLATE );
			texatt.setCombineRgbSource( 0, TextureAttributes.COMBINE_TEXTURE_COLOR );
			texatt.setCombineRgbSource( 1, TextureAttributes.COMBINE_PREVIOUS_TEXTURE_UNIT_STATE );
			texatt.setCombineRgbSource( 2, TextureAttributes.COMBINE_CONSTANT_COLOR );
			texatt.setCombineRgbFunction( 0, TextureAttributes.COMBINE_ONE_MINUS_SRC_COLOR );

			texatt.setTextureBlendColor( blend );

			texatt.setPerspectiveCorrectionMode( TextureAttributes.NICEST );

			//generiere Texturkoordinaten anhand der Geometriekoordinate,
			//so ersparen wir uns unsere eigenen Texturkoordinaten..
			TexCoordGeneration gen = new TexCoordGeneration( 0, 0 );
			// Object-linear planes give s = x/geoWidth and t = y/geoHeight, so the quad from (0,0)
			// to (w,h) maps to texture coordinates 0 to 1. A zero width would divide by zero.
			gen.setPlaneS( new Vector4f( 1f/geoWidth,0.0f,0.0f, 0f ) );
			gen.setPlaneT( new Vector4f( 0.00f,1/geoHeight,0.0f, 0.0f ) );

			//erzeugte eine TexturUnit
			TextureUnitState texunit = new TextureUnitState( texter, texatt, gen );
			return texunit;
		}

	/**
	 * Erstellt TextureUnitState
	 * @param blend - Farbe des Layers
	 * @param texture - Bild des Layers
	 * @param geoWidth - Breite des Layers
	 * @param geoHeight - Höhe des Layers
	 * @return fertigen TextureUnitState
	 */
	private static TextureUnitState getCombineModulateState(Color4f blend, BufferedImage texture, Float geoWidth, Float geoHeight)
		{
			ImageComponent2D alpha2D = new ImageComponent2D(ImageComponent.FORMAT_RGB, texture);
			Texture2D texter = new Texture2D( Texture.BASE_LEVEL, Texture.RGB, alpha2D.getWidth(), alpha2D.getHeight() );
			texter.setImage( 0, alpha2D );
			TextureAttributes texatt = new TextureAttributes();
			texatt.setTextureMode( TextureAttributes.COMBINE );
			// Modulate multiplies one minus the texel by the constant colour. With red (1,0,0)
			// only the red channel survives, and this is the base that later units build on.
			texatt.setCombineRgbMode( TextureAttributes.COMBINE_MODULATE );
			texatt.setCombineRgbSource( 0, TextureAttributes.COMBINE_TEXTURE_COLOR );
			texatt.setCombineRgbSource( 1, TextureAttributes.COMBINE_CONSTANT_COLOR );
			texatt.setCombineRgbFunction( 0, TextureAttributes.COMBINE_ONE_MINUS_SRC_COLOR );

			texatt.setTextureBlendColor( blend );
			texatt.setPerspectiveCorrectionMode( TextureAttributes.NICEST );

			//generiere Texturkoordinaten anhand der Geometriekoordinate,
			//so ersparen wir uns unsere eigenen Texturkoordinaten..
			TexCoordGeneration gen = new TexCoordGeneration( 0, 0 );
			gen.setPlaneS( new Vector4f( 1f/geoWidth,0.0f,0.0f, 0f ) );
			gen.setPlaneT( new Vector4f( 0.00f,1/geoHeight,0.0f, 0.0f ) );

			//erzeugte eine TexturUnit
			TextureUnitState texunit = new TextureUnitState( texter, texatt, gen );
			return texunit;
		}

	/**
	 * Replaces the whole view transform with a pure translation, dropping any rotation or scale it
	 * held.
	 */
	private void setCameraPosition(Point3f point){
		Transform3D transform = new Transform3D();
		transform.setTranslation(new Vector3f(point));
		uni.getViewingPlatform().getViewPlatformTransform().setTransform(transform);
	}

	/**
	 * Returns only the translation part of the current view transform.
	 */
	private Point3f getCameraPosition(){
		Transform3D transform = new Transform3D();
		uni.getViewingPlatform().getViewPlatformTransform().getTransform(transform);
		Vector3f v = new Vector3f();
		transform.get(v);
		return new Point3f(v);
	}

	@Override
	public void changeLayerOffset(String layer, int xdiff, int ydiff) {

	}
	@Override
	public Canvas3D getCanvas(){
		return this.canvas;
	}

	@Override
	public void changeBlendColor(String layer, int intensity) {

	}

	@Override
	public StartupConfig getConfig() {
		return null;
	}
	@Override
	public void moveCameraX(float dist) {
		// Moves are relative to the current position. Example: from (4,3,25), moveCameraZ(-5)
		// gives (4,3,20).
		Point3f p = getCameraPosition();
		p.x += dist;
		setCameraPosition(p);
	}
	@Override
	public void moveCameraY(float dist) {
		Point3f p = getCameraPosition();
		p.y += dist;
		setCameraPosition(p);
	}
	@Override
	public void moveCameraZ(float dist) {
		Point3f p = getCameraPosition();
		p.z += dist;
		setCameraPosition(p);
	}
}
