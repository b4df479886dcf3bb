package unnamed;

// Boxes held as int[4]: {left, top, right, bottom}.
public final class Rect
{
	public static final int[] set(final int[] r, final int x, final int y, final int width, final int height)
	{
		r[0] = x;
		r[1] = y;
		r[2] = x + width;
		r[3] = y + height;
		return r;
	}

	public static final boolean intersects(final int[] a, final int[] b)
	{
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
}
