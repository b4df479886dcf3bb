package unnamed;

import java.io.IOException;
import java.util.List;

// The map's tiles. Types above 4 can't be entered; 3 is forbidden when World.restricted.
public final class Terrain
{
	static final int TILE = 16;

	/** The map's size in pixels. */
	public static int width;
	public static int height;
	/** [row][column] */
	private static int[][] tiles;

	/** Reads the map: one line a row of tiles, one digit a tile's type. */
	public static final void load() throws IOException
	{
		final List<String> rows = Assets.lines("/map.txt");
		tiles = new int[rows.size()][];

		for (int row = 0; row < tiles.length; row++)
		{
			tiles[row] = rows.get(row).chars().map(c -> c - '0').toArray();
		}

		width = tiles[0].length * TILE;
		height = tiles.length * TILE;
	}

	/** The type of the tile under a point; a point on the map's far edge reads the last tile. */
	public static final int typeAt(final int x, final int y)
	{
		final int[] row = tiles[Math.max(0, Math.min(y / TILE, tiles.length - 1))];
		return row[Math.max(0, Math.min(x / TILE, row.length - 1))];
	}

	/** Walks from one entity to the other in steps of step pixels, and fails on a tile above 4. */
	public static final boolean hasClearPath(final Entity from, final Entity to, final int step)
	{
		final int dx = to.posX - from.posX;
		final int dy = to.posY - from.posY;
		final int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / step);

		for (int i = 0; i <= steps; i++)
		{
			if (typeAt(from.posX + dx * i / steps, from.posY + dy * i / steps) > 4)
			{
				return false;
			}
		}

		return true;
	}
}
