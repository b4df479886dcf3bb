package unnamed;

// The base of all that stands on the map: kind 5 a unit, 6 a building, 7, 9, 10, 11 and 13 map objects.
public class Entity
{
	public int kind;
	/** 0x10 or 0x400 keeps a map object from being targeted. */
	public int flags;
	public int posX;
	public int posY;
	/** [1] a kind 13's allegiance: 1 hostile, 0 none, else neutral. [4] its hover mark. An effect's [0] duration and [2] animation. */
	public short[] state = new short[5];
	/** 0 the player, 1 the enemy, 2 neutral. */
	public int owner;
	public int type;
	public int health;
	/** The box it covers, as a Rect. */
	public int[] hitbox;
	public boolean visible = true;
	public boolean hovered;
	/** What it holds and how much it can: resources for a building, units for a kind 11. */
	public int stored;
	public int capacity;
	/** A kind 11 that is switched on. */
	public boolean active;
	/** A kind 9's stage. */
	public int stage;
	int id = -1;

	public Entity(final int kind, final int owner, final int x, final int y, final int size)
	{
		this.kind = kind;
		this.owner = owner;
		posX = x;
		posY = y;
		hitbox = Rect.set(new int[4], x - size / 2, y - size / 2, size, size);
	}

	public final int[] getBounds()
	{
		return hitbox;
	}

	/** Set by World when it is placed; its low 16 bits are its slot. */
	public final int getId()
	{
		return id;
	}

	public final boolean isOwnedBy(final int owner)
	{
		return this.owner == owner;
	}

	/** Alive, and the player's when ownOnly. */
	public final boolean isControllable(final boolean ownOnly)
	{
		return health > 0 && (!ownOnly || owner == 0);
	}

	/** A kind 11 with room for one more unit. */
	public final boolean canAccept()
	{
		return kind == 11 && stored < capacity;
	}

	/** A kind 11 that is not yet switched on. */
	public final boolean canActivate()
	{
		return kind == 11 && !active;
	}

	public final void activate()
	{
		active = true;
	}

	public final int getStage()
	{
		return stage;
	}
}
