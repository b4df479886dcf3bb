package unnamed;

import java.awt.Color;
import java.awt.Graphics;

// Draws on the java.awt.Graphics of the frame being painted.
public final class Painter
{
	/** The Painter of the frame being drawn: the one made last. */
	public static Painter current;

	private final Graphics graphics;

	public Painter(final Graphics graphics)
	{
		this.graphics = graphics;
		current = this;
	}

	public final void setColor(final int rgb)
	{
		graphics.setColor(new Color(rgb));
	}

	public final void drawLine(final int x1, final int y1, final int x2, final int y2)
	{
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(final int x, final int y, final int width, final int height)
	{
		graphics.drawRect(x, y, width, height);
	}
}
