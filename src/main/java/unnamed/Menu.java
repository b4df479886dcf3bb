package unnamed;

// The state of the game's menu. The menu screen itself is not part of this code.
public final class Menu
{
	public static int state;
	/** With state 2: 3, 4 or 5 is a placement mode. */
	public static int subState;
	public static int page;
	/** The building being placed. */
	public static int placementType;

	/** Opens the menu in the state; fresh starts it over at its first page with no placement mode. */
	public static final void open(final int state, final boolean fresh)
	{
		Menu.state = state;

		if (fresh)
		{
			subState = 0;
			page = 0;
		}
	}
}
