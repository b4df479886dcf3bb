package unnamed;

// A unit: an Entity of kind 5.
public final class Unit extends Entity
{
	/**
	 * Each type's abilities, range, category and health. Ability bits: 1 attacks units, 2 attacks
	 * buildings and flyers, 4 repairs, 8 captures, 16 and 32 attack map objects of kinds 7 and 11,
	 * 64 enters a kind 11, 128 gathers, 0x100 flies, 512 shoots over a clear path, 1024 casts the
	 * special.
	 */
	static final int[][] TYPES =
	{
		{ 0x71, 16, 0, 40 },
		{ 0x43, 64, 0, 30 },
		{ 0x11, 16, 1, 60 },
		{ 0x103, 32, 2, 50 },
		{ 0xc8, 16, 0, 30 },
		{ 0x20a, 128, 1, 60 },
		{ 0x44, 16, 0, 30 },
		{ 0x33, 16, 1, 80 },
		{ 0x101, 16, 2, 20 },
		{ 0x3, 48, 1, 70 },
		{ 0x400, 16, 0, 25 },
	};

	/** 0 to 2; a selection of category 2 alone puts the cursor in mode 2. */
	public int category;
	public int abilities;
	public int range;
	/** What it attacks or works on, or -1. */
	public int targetId = -1;
	public boolean selected;
	public boolean ordered;
	/** The last order: 2 move, 3 attack, 4 enter or gather, 6 repair or capture, 7 special. */
	public int command;
	public int orderX;
	public int orderY;
	/** The destination of the group it moves with. */
	public int destinationX;
	public int destinationY;

	public Unit(final int type, final int owner, final int x, final int y)
	{
		super(5, owner, x, y, 12);
		this.type = type;
		abilities = TYPES[type][0];
		range = TYPES[type][1];
		category = TYPES[type][2];
		health = TYPES[type][3];
	}

	public final void order(final int command, final int targetId, final int x, final int y)
	{
		this.command = command;
		this.targetId = targetId;
		orderX = x;
		orderY = y;
	}

	public final void setDestination(final int x, final int y)
	{
		destinationX = x;
		destinationY = y;
	}

	/** May enter a kind 11. */
	public final boolean canEnter()
	{
		return (abilities & 64) != 0;
	}
}
