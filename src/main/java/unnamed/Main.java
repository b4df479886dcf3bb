/*
 * Loads the data and map, places a fixed level and resets the unit commander, then shows a Swing
 * window whose key events become Input bit masks. A Swing Timer drives each tick: Input advances,
 * the commander updates and a repaint is queued. paintComponent outlines every live entity in slot
 * order, then draws the cursor on top.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

// Starts the game in a window that stands in for the handset's screen and keypad.
public final class Main extends JPanel
{
	public static final void main(final String[] args) throws IOException
	{
		Assets.load();
		Terrain.load();
		placeLevel();
		UnitCommander.reset();

		final Main screen = new Main();
		// The panel, not the frame, takes the 240 by 320 size, so pack fits the window's inside to
		// it.
		screen.setPreferredSize(new Dimension(Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT));
		final JFrame frame = new JFrame("Commander");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(screen);
		frame.pack();
		frame.setResizable(false);
		screen.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				Input.keyDown(keyBits(e));
			}

			@Override
			public void keyReleased(final KeyEvent e)
			{
				Input.keyUp(keyBits(e));
			}
		});
		frame.setVisible(true);
		// Key events reach only the focused component, and requestFocusInWindow needs the frame
		// shown, so these come after setVisible.
		screen.setFocusable(true);
		screen.requestFocusInWindow();

		// About 15 ticks a second, on the thread that paints.
		new Timer(66, e ->
		{
			// Input advances first so the commander reads this tick's presses and releases.
			Input.advance();
			UnitCommander.update();
			screen.repaint();
		}).start();
	}

	/** The arrow keys move, Enter and Space fire, and each digit d is 1 << (7 + d): 2, 4, 6 and 8 move, 5 fires. */
	static final int keyBits(final KeyEvent e)
	{
		final char c = e.getKeyChar();

		// Digits are checked by character before key codes: '5' gives 1 << 12, 4096, so fire or 5
		// is the mask 4112; '2' gives 1 << 9, 512.
		if (c >= '0' && c <= '9')
		{
			return 1 << (7 + c - '0');
		}

		switch (e.getKeyCode())
		{
			case KeyEvent.VK_UP:
				return Input.UP;
			case KeyEvent.VK_DOWN:
				return Input.DOWN;
			case KeyEvent.VK_LEFT:
				return Input.LEFT;
			case KeyEvent.VK_RIGHT:
				return Input.RIGHT;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				return Input.FIRE;
			default:
				// Any other key yields 0, which keyDown and keyUp leave as no change.
				return 0;
		}
	}

	/** The player's units near the middle, where the cursor starts, and one of each kind of target around them. */
	static final void placeLevel()
	{
		World.add(new Unit(4, 0, 100, 150));
		World.add(new Unit(4, 0, 140, 150));
		World.add(new Unit(5, 0, 120, 180));
		World.add(new Unit(6, 0, 95, 180));
		World.add(new Unit(10, 0, 145, 180));
		World.add(new Unit(3, 0, 105, 125));
		World.add(new Unit(0, 0, 135, 125));
		World.add(new Unit(0, 1, 185, 130));
		World.add(new Unit(3, 1, 195, 165));
		World.add(new Unit(1, 2, 50, 115));

		World.add(new Building(0, 0, 60, 230, 20, 100));
		World.add(new Building(3, 0, 180, 230, 0, 0));
		World.add(new Building(7, 0, 120, 280, 0, 0));
		World.add(new Building(3, 1, 175, 80, 0, 0));
		World.add(new Building(0, 2, 70, 80, 0, 0));

		World.add(new Entity(7, 2, 120, 80, 16));
		World.add(new Entity(9, 2, 70, 190, 16));
		// World.add returns the placed entity, so a field can be set on it in the same line.
		World.add(new Entity(9, 2, 170, 190, 16)).stage = 1;
		World.add(new Entity(10, 2, 20, 300, 16));
		World.add(new Entity(11, 0, 60, 280, 16)).capacity = 4;
		World.add(new Entity(11, 1, 215, 200, 16));
		World.add(new Entity(13, 2, 210, 280, 16)).state[1] = 1;
		World.add(new Entity(13, 2, 35, 160, 16)).state[1] = 2;
	}

	/** Outlines each live unit, building and map object, then the cursor. */
	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		final Painter painter = new Painter(g);
		painter.setColor(0);
		// Painter.setColor set g's colour, so this clears the panel to black before the outlines.
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int slot = 0; slot < World.entities.length; slot++)
		{
			final Entity entity = World.atSlot(slot);

			if (entity == null)
			{
				continue;
			}

			final int[] box = entity.hitbox;
			final boolean selected = entity instanceof Unit && ((Unit) entity).selected;
			// Selected yellow wins over hovered or marked magenta, which wins over the owner's
			// colour: blue for the player, red otherwise.
			painter.setColor(selected ? 0xffff00 : entity.hovered || entity.state[4] == 1 ? 0xff00ff : entity.owner == 0 ? 0x4080ff : 0xff4040);
			// A hitbox holds right and bottom, so width and height are differences; subtracting
			// the viewport turns map pixels into screen pixels.
			painter.drawRect(box[0] - Viewport.x + Draw.SCREEN_OFFSET_X, box[1] - Viewport.y + Draw.SCREEN_OFFSET_Y, box[2] - box[0], box[3] - box[1]);
			// The hover flag and mark are cleared once drawn, so each shows only if set again
			// before the next paint.
			entity.hovered = false;
			entity.state[4] = 0;
		}

		if (Menu.state == 2)
		{
			painter.setColor(0xffffff);
			g.drawString("menu page " + Menu.page, 4, 12);
		}

		UnitCommander.draw(painter);
	}
}
