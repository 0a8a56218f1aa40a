/*
 * Stand-in for the phone's MIDP 2.0 LayerManager, used only where MicroEmulator is the host:
 * MicroEmulator 2.0.4's append adds a layer that is already present a second time, where MIDP 2.0
 * first removes it. Only the members that QuizCanvas calls, written from the MIDP 2.0 contract.
 * The build puts it ahead of microemu-midp and keeps it out of the MIDlet suite jar.
 */
package javax.microedition.lcdui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayerManager {

	private final Vector layers = new Vector();

	/** Adds the layer at the end, below the others; a layer already present is moved there. */
	public void append(Layer layer) {
		layers.removeElement(layer);
		layers.addElement(layer);
	}

	public void remove(Layer layer) {
		layers.removeElement(layer);
	}

	/** Paints the visible layers at x, y, the last one first, so that index 0 ends on top. */
	public void paint(Graphics g, int x, int y) {
		// Here there is no view window or clipping, unlike MIDP 2.0, which clips painting to the
		// window set by setViewWindow.
		g.translate(x, y);
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = (Layer) layers.elementAt(i);
			if (layer.isVisible()) {
				layer.paint(g);
			}
		}
		g.translate(-x, -y);
	}
}
