/*
 * A building: an Entity of kind 6 with a 24-pixel box, 200 health, and its stored amount and
 * capacity.
 */
package unnamed;

// A building: an Entity of kind 6.
public final class Building extends Entity
{
	public Building(final int type, final int owner, final int x, final int y, final int stored, final int capacity)
	{
		super(6, owner, x, y, 24);
		this.type = type;
		this.stored = stored;
		this.capacity = capacity;
		health = 200;
	}
}
