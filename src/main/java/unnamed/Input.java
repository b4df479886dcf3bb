package unnamed;

// The keypad. A mask ORs key bits: the directions and fire below, and keypad digit d at 1 << (7 + d).
// The window feeds key downs and ups; the loop advances once a tick.
public final class Input
{
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int FIRE = 16;

	private static int down;
	private static int wentDown;
	private static int wentUp;
	private static int lateUp;

	private static int held;
	private static int pressed;
	private static int released;

	public static final void keyDown(final int bits)
	{
		wentDown |= bits & ~down;
		down |= bits;
	}

	public static final void keyUp(final int bits)
	{
		wentUp |= bits & down;
		down &= ~bits;
	}

	/**
	 * A key pressed and let go between two ticks counts as pressed and held on the next tick, and as
	 * released on the one after.
	 */
	public static final void advance()
	{
		pressed = wentDown;
		held = down | wentDown;
		released = lateUp | (wentUp & ~wentDown);
		lateUp = wentUp & wentDown & ~down;
		wentDown = 0;
		wentUp = 0;
	}

	public static final boolean isHeld(final int mask)
	{
		return (held & mask) != 0;
	}

	public static final boolean isPressed(final int mask)
	{
		return (pressed & mask) != 0;
	}

	public static final boolean isReleased(final int mask)
	{
		return (released & mask) != 0;
	}
}
