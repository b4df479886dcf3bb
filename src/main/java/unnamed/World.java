package unnamed;

import java.util.Arrays;

// Everything on the map, in 416 slots: 0 to 63 units, 64 to 159 buildings, 160 to 415 map objects.
public final class World
{
	/** How far the player's units and buildings see, in pixels. */
	static final int SIGHT = 64;

	/** 1 marks a live slot. */
	public static final int[] slotState = new int[416];
	public static final Entity[] entities = new Entity[416];
	/** -1 none, 0 the current selection, 1 and up the saved groups. */
	public static int selectedGroup = -1;
	/** The ids of each saved group's units. */
	static final int[][] groups = new int[10][0];
	public static int selectionCenterX;
	public static int selectionCenterY;
	/** The level forbids what needs ability bits 2 and 4, and terrain type 3. */
	public static boolean restricted = false;
	/** Buildings placed, by owner and type. */
	public static final int[][] buildingCounts = new int[3][10];

	/** Puts the entity in the first free slot of its kind's range and gives it its id, or returns null when none is free. */
	public static final Entity add(final Entity entity)
	{
		final int first = entity.kind == 5 ? 0 : entity.kind == 6 ? 64 : 160;
		final int end = entity.kind == 5 ? 64 : entity.kind == 6 ? 160 : 416;

		for (int slot = first; slot < end; slot++)
		{
			if (slotState[slot] != 1)
			{
				slotState[slot] = 1;
				entities[slot] = entity;
				entity.id = slot;

				if (entity.kind == 6)
				{
					buildingCounts[entity.owner][entity.type]++;
				}

				return entity;
			}
		}

		return null;
	}

	/** The live entity with this id, or null. */
	public static final Entity byId(final int id)
	{
		if (id < 0 || (id & 0xffff) >= 416)
		{
			return null;
		}

		return atSlot(id & 0xffff);
	}

	public static final Entity atSlot(final int slot)
	{
		if (slotState[slot] != 1)
		{
			return null;
		}

		return entities[slot];
	}

	/** Keeps the ids of the selected units as the group. */
	public static final void saveGroup(final int group)
	{
		if (group < 0 || group >= groups.length)
		{
			return;
		}

		int count = 0;
		final int[] ids = new int[0x40];

		for (int slot = 0; slot < 0x40; slot++)
		{
			if (slotState[slot] == 1 && ((Unit) entities[slot]).selected)
			{
				ids[count++] = slot;
			}
		}

		groups[group] = Arrays.copyOf(ids, count);
	}

	/** Whether the group has a live unit; for group 0, whether some unit is selected. */
	public static final boolean hasGroup(final int group)
	{
		if (group != 0)
		{
			return groupLeader(group) >= 0;
		}

		for (int slot = 0; slot < 0x40; slot++)
		{
			if (slotState[slot] == 1 && ((Unit) entities[slot]).selected)
			{
				return true;
			}
		}

		return false;
	}

	/** The id of the group's first live unit, or -1. */
	public static final int groupLeader(final int group)
	{
		if (group < 0 || group >= groups.length)
		{
			return -1;
		}

		for (final int id : groups[group])
		{
			if (byId(id) != null)
			{
				return id;
			}
		}

		return -1;
	}

	/** The centre of the owner's selected units, leaving out the one with id excludeId. */
	public static final void computeSelectionCenter(final int excludeId, final int owner)
	{
		int count = 0;
		int sumX = 0;
		int sumY = 0;

		for (int slot = 0; slot < 0x40; slot++)
		{
			if (slotState[slot] != 1)
			{
				continue;
			}

			final Unit unit = (Unit) entities[slot];

			if (unit.selected && unit.owner == owner && unit.getId() != excludeId)
			{
				count++;
				sumX += unit.posX;
				sumY += unit.posY;
			}
		}

		if (count > 0)
		{
			selectionCenterX = sumX / count;
			selectionCenterY = sumY / count;
		}
	}

	/** Puts an effect object in a free map-object slot. Its kind, 0, is never targeted. */
	public static final void spawnEffect(final int owner, final int x, final int y, final int duration, final int anim, final int flags)
	{
		final Entity effect = add(new Entity(0, owner, x, y, 0));

		if (effect != null)
		{
			effect.flags = flags;
			effect.state[0] = (short) duration;
			effect.state[2] = (short) anim;
		}
	}

	/** Within sight of one of the player's live units or buildings. */
	public static final boolean isRevealed(final int x, final int y)
	{
		for (int slot = 0; slot < 160; slot++)
		{
			if (slotState[slot] != 1)
			{
				continue;
			}

			final Entity entity = entities[slot];
			final int dx = entity.posX - x;
			final int dy = entity.posY - y;

			if (entity.isControllable(true) && dx * dx + dy * dy <= SIGHT * SIGHT)
			{
				return true;
			}
		}

		return false;
	}
}
