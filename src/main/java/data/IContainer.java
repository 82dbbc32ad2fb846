/*
 * Contract for scene containers: canvas access, per-layer offset and blend changes, config lookup,
 * and camera moves along each axis.
 */
package data;

import javax.media.j3d.Canvas3D;

public interface IContainer {
	public Canvas3D getCanvas();

	public void changeLayerOffset(String layer, int xdiff, int ydiff);

	public void changeBlendColor(String layer, int intensity);

	public StartupConfig getConfig();

	public void moveCameraX(float dist);
	public void moveCameraY(float dist);
	public void moveCameraZ(float dist);
}
