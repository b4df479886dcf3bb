package unnamed;

// The handset's screen: its size, where the map view starts on it, and the fog switch.
public final class Draw
{
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	public static final int SCREEN_OFFSET_X = 0;
	public static final int SCREEN_OFFSET_Y = 0;
	/** Height of the top bar, which the cursor may not enter. */
	public static final int TOP_MARGIN = 16;
	public static final boolean FOG_ENABLED = true;
}
