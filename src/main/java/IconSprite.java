/*
 * Loads a PNG resource into a Sprite, either as one frame showing the whole image or cut into
 * square frames whose side is the image height. A missing resource comes out as an unchecked
 * IllegalArgumentException instead of the checked IOException.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite loaded from a PNG resource. Frame 0 shows the whole image as one frame. Frame n > 0
 * cuts the image into square frames as wide as it is high and shows frame n, counted from 1.
 */
public class IconSprite extends Sprite {

	public IconSprite(String path, int frame) {
		this(load(path), frame);
	}

	private IconSprite(Image image, int frame) {
		super(image);
		if (frame > 0) {
			// Frames are height by height, so a 64x16 strip gives four frames and frame 3 selects
			// index 2; a frame past the last makes setFrame throw IndexOutOfBoundsException.
			setImage(image, image.getHeight(), image.getHeight());
			setFrame(frame - 1);
		}
	}

	// Unchecked, so that the static fields of GameResources can be built from it and loadTopicImage
	// can keep the previous picture when one is missing.
	private static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot load " + path + ": " + e.getMessage());
		}
	}
}
