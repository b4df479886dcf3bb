package unnamed;

// The view's top-left corner in map pixels. The shipped map fits the view, so it stays at 0, 0.
public final class Viewport
{
	public static int x = 0;
	public static int y = 0;
}
