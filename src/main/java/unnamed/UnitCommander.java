/*
 * Drives a cursor point over the world map: it scrolls the point, finds the nearest entity under
 * it, and turns one input's press, hold and release into selection or orders for the player's
 * units and buildings. update runs scroll (not while dragging), then findTarget, then handleInput
 * (unless inputLocked), then recomputeFlags. As a result, a resolveAction call made inside
 * handleInput sees the actionFlags, rangedUnitId and mode left by the previous tick. All state is
 * in static fields shared by every method. resolveAction maps that state to one action code, which
 * draw uses to pick the cursor animation and handleInput uses on release to choose which order
 * method to call.
 */
package unnamed;

// Screen-level command UI for issuing orders to player-owned units and buildings.
public final class UnitCommander
{
	/**
	 * World position of the cursor point. scroll keeps x within 0..Terrain.width, and draw
	 * subtracts Viewport to place it on screen.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;

	/**
	 * Per-tick cursor speed on each axis. Its magnitude is capped at 26, and it decays by halving
	 * when no direction is held.
	 */
	public static int scrollVelocityX = 0;
	public static int scrollVelocityY = 0;

	/**
	 * Set by the selection methods and recomputeFlags. findTarget passes its negation to
	 * isControllable, and resolveAction uses it to split the no-selection case.
	 */
	public static boolean hasSelection = false;
	public static boolean dragging = false;

	/**
	 * pressTicks counts held ticks before a drag can start. releaseTicks counts ticks since the
	 * last release and stops at 6.
	 */
	public static short pressTicks;
	public static short releaseTicks;
	public static boolean doubleTapped;
	/**
	 * Amount the drag rectangle grows on each side per held tick. It starts at 3, and each tick
	 * raises it by one before it is applied, up to 9.
	 */
	public static int dragStep;

	/**
	 * Hit box for findTarget. draw and the drag growth in handleInput treat the entries as left,
	 * top, right, bottom.
	 */
	public static int[] bounds = new int[4];
	/**
	 * Id of the hovered entity, or -1. The selection code compares its low 16 bits with the slot
	 * ranges: 0-63 units, 64-159 buildings, 160-415 other entities.
	 */
	public static int targetId;
	public static int frame;
	public static int frameTimer;
	public static int currentAnimId;
	/**
	 * Id of the last selected type 5 unit in slot order, or -1. resolveAction uses it for range
	 * checks.
	 */
	public static int rangedUnitId;
	/**
	 * Bitwise OR of the abilities of every living selected unit, rebuilt each tick by
	 * recomputeFlags.
	 */
	public static int actionFlags;
	public static boolean inputLocked;
	public static boolean dragBlocked;
	/**
	 * 2 when every selected unit is in category 2, otherwise 1. draw uses it to swap the cursor
	 * animations for actions 2, 3 and 4.
	 */
	public static int mode;

	/**
	 * Puts the cursor at the screen centre with no velocity, no target, no drag and no selection,
	 * and restarts the cursor animation.
	 */
	public static final void reset()
	{
		cameraX = Draw.SCREEN_WIDTH / 2;
		cameraY = Draw.SCREEN_HEIGHT / 2;
		scrollVelocityX = 0;
		scrollVelocityY = 0;
		dragStep = 0;
		targetId = -1;
		pressTicks = 0;
		releaseTicks = 6;
		doubleTapped = false;

		hasSelection = false;
		// An 8 by 8 box centred on the cursor: for example, a cursor at (160,120) gives left 156
		// and top 116.
		bounds = Rect.set(bounds, cameraX - 4, cameraY - 4, 8, 8);
		frame = 0;
		frameTimer = 0;
		currentAnimId = -1;
		rangedUnitId = -1;
		actionFlags = 0;
		inputLocked = false;
		dragBlocked = false;
		mode = 1;
	}

	public static final void update()
	{
		// The cursor does not scroll during a drag, so the growing rectangle stays anchored where
		// the drag began.
		if (!dragging)
		{
			scroll();
		}

		findTarget();

		if (!inputLocked)
		{
			handleInput();
		}

		// Runs after handleInput, so orders issued this tick were chosen with last tick's flags.
		recomputeFlags();
	}

	public static final void draw(final Painter painter)
	{
		// Converts world coordinates to screen coordinates by removing the viewport origin and
		// adding the screen offset.
		final int x = Draw.SCREEN_OFFSET_X + cameraX - Viewport.x;
		final int y = Draw.SCREEN_OFFSET_Y + cameraY - Viewport.y;

		// While dragging, the rectangle is drawn instead of an animated cursor, and the animation
		// state is left untouched.
		if (dragging)
		{
			painter.setColor(0xff00);
			painter.drawLine(x, y, x, y);
			// The width and height passed are right minus left and bottom minus top.
			painter.drawRect(bounds[0] - Viewport.x + Draw.SCREEN_OFFSET_X, bounds[1] - Viewport.y + Draw.SCREEN_OFFSET_Y, bounds[2] - bounds[0], bounds[3] - bounds[1]);
			return;
		}

		// Each action code selects one animation in set 13. In mode 2, actions 2, 3 and 4 use
		// other ids: for example, action 3 gives 6 in mode 1 and 0x20 in mode 2.
		final int action = resolveAction();
		final Animation anim = Assets.animations[13];
		int animId = 4;

		switch (action)
		{
			case 0:
				animId = 4;
				break;
			case 1:
				animId = 5;
				break;
			case 2:
				if (mode == 2)
				{
					animId = 0x22;
				}
				else
				{
					animId = 8;
				}
				break;
			case 3:
				if (mode == 2)
				{
					animId = 0x20;
				}
				else
				{
					animId = 6;
				}
				break;
			case 4:
				if (mode == 2)
				{
					animId = 0x21;
				}
				else
				{
					animId = 7;
				}
				break;
			case 5:
				animId = 9;
				break;
			case 13:
			case 6:
				animId = 0xd;
				break;
			case 7:
				animId = 0xc;
				break;
			case 8:
				// Placement actions pick their cursor from the menu's placement type, with 0xe as
				// the fallback.
				switch (Menu.placementType)
				{
					case 1:
						animId = 0x10;
						break;
					case 2:
						animId = 0xf;
						break;
					case 3:
						animId = 0x11;
						break;
					case 4:
						animId = 0x13;
						break;
					case 5:
						animId = 0x12;
						break;
					default:
						animId = 0xe;
						break;
				}
				break;
			case 9:
				animId = 0xa;
				break;
			case 10:
				animId = 0xa;
				break;
			case 11:
				animId = 0xe;
				if (Menu.placementType == 4)
				{
					animId = 0x14;
				}
				break;
			case 12:
				animId = 0xb;
				break;
			case 17:
				animId = 0xb;
				break;
			case 14:
				animId = 2;
				break;
			case 15:
				animId = 3;
				break;
			case 16:
				animId = 0x15;
				break;
			case 18:
				animId = 0x23;
				break;
		}

		// currentAnimId starts at -1, which forces a restart on the first draw. The frame advances
		// after frameDuration ticks and wraps using frameCount.
		if (animId != currentAnimId)
		{
			currentAnimId = animId;
			frame = 0;
			frameTimer = 0;
		}
		else
		{
			frameTimer++;

			// frameDuration is per frame, so each frame can stay on screen for a different number
			// of ticks.
			if (frameTimer >= anim.frameDuration(currentAnimId, frame))
			{
				// Wraps to the first frame: frame 3 of a 4-frame animation becomes 0.
				frame = (frame + 1) % anim.frameCount(currentAnimId);
				frameTimer = 0;
			}
		}

		if (animId >= 0)
		{
			anim.draw(currentAnimId, frame, x, y, 0);
		}
	}

	/**
	 * Each axis works the same way. Holding a direction adds 3 per tick, but speed in the opposite
	 * direction is halved first. With nothing held, the speed halves, and integer division drives
	 * it to zero: 26, 13, 6, 3, 1, 0.
	 */
	public static final void scroll()
	{
		if (Input.isHeld(2052))
		{
			if (scrollVelocityX > 0)
			{
				scrollVelocityX /= 2;
			}

			// Reversal example: a speed of 10 becomes 5 and then 2 on the first tick, and 1 and
			// then -2 on the next.
			scrollVelocityX -= 3;

			if (scrollVelocityX < -26)
			{
				scrollVelocityX = -26;
			}
		}
		else if (Input.isHeld(8200))
		{
			if (scrollVelocityX < 0)
			{
				scrollVelocityX /= 2;
			}

			scrollVelocityX += 3;

			if (scrollVelocityX > 26)
			{
				scrollVelocityX = 26;
			}
		}
		else
		{
			scrollVelocityX /= 2;
		}

		if (Input.isHeld(513))
		{
			if (scrollVelocityY > 0)
			{
				scrollVelocityY /= 2;
			}

			scrollVelocityY -= 3;

			if (scrollVelocityY < -26)
			{
				scrollVelocityY = -26;
			}
		}
		else if (Input.isHeld(32770))
		{
			if (scrollVelocityY < 0)
			{
				scrollVelocityY /= 2;
			}

			scrollVelocityY += 3;

			if (scrollVelocityY > 26)
			{
				scrollVelocityY = 26;
			}
		}
		else
		{
			scrollVelocityY /= 2;
		}

		// Each clamp applies only on the side the cursor is moving toward.
		if (scrollVelocityX > 0)
		{
			cameraX += scrollVelocityX;

			if (cameraX > Terrain.width)
			{
				cameraX = Terrain.width;
			}
		}
		else if (scrollVelocityX < 0)
		{
			cameraX += scrollVelocityX;

			if (cameraX < 0)
			{
				cameraX = 0;
			}
		}

		if (scrollVelocityY > 0)
		{
			cameraY += scrollVelocityY;

			if (cameraY > Terrain.height)
			{
				cameraY = Terrain.height;
			}
		}
		else if (scrollVelocityY < 0)
		{
			cameraY += scrollVelocityY;

			// The upper limit is the viewport top plus Draw.TOP_MARGIN, not 0, so the cursor
			// cannot move above that line.
			if (cameraY < Viewport.y + Draw.TOP_MARGIN)
			{
				cameraY = Viewport.y + Draw.TOP_MARGIN;
			}
		}
	}

	/**
	 * Searches in priority order and stops at the first pass that finds something. The passes are
	 * controllable units, then kind 7 or 9 entities, then controllable buildings, all only on
	 * revealed ground, then kind 10, 11 or 13 entities whatever the fog. Within a pass, the entity
	 * nearest the cursor by Manhattan distance wins, and the strict comparison keeps the earlier
	 * slot on ties.
	 */
	public static final void findTarget()
	{
		Entity entity;

		if (!dragging)
		{
			// During a drag, bounds already holds the drag rectangle, so the search covers the
			// whole rectangle.
			bounds = Rect.set(bounds, cameraX - 4, cameraY - 4, 8, 8);
		}

		int bestDistance = -1;
		targetId = -1;

		boolean revealed = true;
		if (Draw.FOG_ENABLED)
		{
			revealed = World.isRevealed(cameraX, cameraY);
		}

		if (revealed)
		{
			for (int slot = 0; slot < 0x40; slot++)
			{
				if (World.slotState[slot] != 1)
				{
					continue;
				}

				entity = World.entities[slot];
				Unit unit;

				if (!(unit = (Unit) entity).isControllable(!hasSelection))
				{
					continue;
				}

				if (Rect.intersects(unit.hitbox, bounds) && unit.visible)
				{
					// Example: a unit at (105,98) with the cursor at (100,100) has distance 5 + 2
					// = 7.
					final int distance = Math.abs(unit.posX - cameraX) + Math.abs(unit.posY - cameraY);

					if (bestDistance < 0 || bestDistance > distance)
					{
						bestDistance = distance;
						targetId = unit.getId();
					}
				}
			}

			if (targetId >= 0)
			{
				// Only the winning entity gets hovered set here.
				World.byId(targetId).hovered = true;
			}

			if (targetId < 0)
			{
				for (int slot = 160; slot < 416; slot++)
				{
					if (World.slotState[slot] != 1)
					{
						continue;
					}

					entity = World.entities[slot];

					// Entities with flag bit 0x400 or 0x10 set cannot be hovered.
					if ((entity.flags & 0x400) != 0 || (entity.flags & 0x10) != 0)
					{
						continue;
					}

					if (entity.kind != 7 && entity.kind != 9)
					{
						continue;
					}

					if (!Rect.intersects(entity.getBounds(), bounds))
					{
						continue;
					}

					{
						final int distance = Math.abs(entity.posX - cameraX) + Math.abs(entity.posY - cameraY);

						if (bestDistance < 0 || bestDistance > distance)
						{
							bestDistance = distance;
							targetId = entity.getId();
						}
					}

					if (targetId >= 0)
					{
						entity = World.byId(targetId);

						if (entity != null && entity.kind == 13)
						{
							entity.state[4] = 1;
						}
					}
				}
			}

			if (targetId < 0)
			{
				for (int slot = 0x40; slot < 160; slot++)
				{
					if (World.slotState[slot] != 1)
					{
						continue;
					}

					entity = World.entities[slot];
					Building building;

					if (!(building = (Building) entity).isControllable(!hasSelection))
					{
						continue;
					}

					if (Rect.intersects(building.hitbox, bounds) && building.visible)
					{
						final int distance = Math.abs(building.posX - cameraX) + Math.abs(building.posY - cameraY);

						if (bestDistance < 0 || bestDistance > distance)
						{
							bestDistance = distance;
							targetId = building.getId();
						}
					}
				}

				if (targetId >= 0)
				{
					World.byId(targetId).hovered = true;
				}
			}
		}

		// This pass runs even when the first three were skipped because the cursor is on
		// unrevealed ground.
		if (targetId < 0)
		{
			for (int slot = 160; slot < 416; slot++)
			{
				if (World.slotState[slot] != 1)
				{
					continue;
				}

				entity = World.entities[slot];

				if ((entity.flags & 0x400) != 0 || (entity.flags & 0x10) != 0)
				{
					continue;
				}

				if (entity.kind != 11 && entity.kind != 13 && entity.kind != 10)
				{
					continue;
				}

				if (!Rect.intersects(entity.getBounds(), bounds))
				{
					continue;
				}

				{
					final int distance = Math.abs(entity.posX - cameraX) + Math.abs(entity.posY - cameraY);

					if (bestDistance < 0 || bestDistance > distance)
					{
						bestDistance = distance;
						targetId = entity.getId();
					}
				}
			}

			if (targetId >= 0)
			{
				entity = World.byId(targetId);

				if (entity != null && entity.kind == 13)
				{
					entity.state[4] = 1;
				}
			}
		}
	}

	public static final void handleInput()
	{
		// A press that comes fewer than 6 ticks after the previous press was released counts as a
		// double tap. It selects by type and sets doubleTapped, which suppresses both drag start
		// and the release action. reset sets releaseTicks to 6, so the first press is never a
		// double tap.
		if (Input.isPressed(4112))
		{
			pressTicks = 0;

			if (releaseTicks < 6)
			{
				selectGroup();
				doubleTapped = true;
			}

			releaseTicks = 0;
		}

		// After more than 6 held ticks, a drag starts with dragStep 3 and no growth that tick. On
		// each later tick, dragStep rises and every side moves outward by it, clamped to the
		// terrain. Six ticks move each side by 4+5+6+7+8+9 = 39.
		if (Input.isHeld(4112))
		{
			if (dragging)
			{
				dragStep++;

				if (dragStep > 9)
				{
					dragStep = 9;
				}

				bounds[1] -= dragStep;

				if (bounds[1] < 0)
				{
					bounds[1] = 0;
				}

				bounds[0] -= dragStep;

				if (bounds[0] < 0)
				{
					bounds[0] = 0;
				}

				bounds[3] += dragStep;

				if (bounds[3] > Terrain.height)
				{
					bounds[3] = Terrain.height;
				}

				bounds[2] += dragStep;

				if (bounds[2] > Terrain.width)
				{
					bounds[2] = Terrain.width;
				}
			}
			else
			{
				pressTicks++;

				if (!doubleTapped && pressTicks > 6 && !dragBlocked)
				{
					dragging = true;
					dragStep = 3;
				}
			}
		}
		else
		{
			releaseTicks++;

			if (releaseTicks > 6)
			{
				releaseTicks = 6;
			}
		}

		// Release calls the order method chosen by resolveAction. Codes 0, 2, 8, 11, 16 and 18 do
		// nothing here. After a drag, resolveAction returns 1, so the release box-selects.
		if (Input.isReleased(4112))
		{
			if (!doubleTapped)
			{
				switch (resolveAction())
				{
					case 0:
						break;
					case 1:
						selectOnTap();
						break;
					case 3:
						orderMove();
						break;
					case 4:
						orderAttack();
						break;
					case 6:
						orderRepair();
						break;
					case 5:
						orderAction();
						break;
					case 7:
						orderRepair();
						break;
					case 9:
						activateTarget();
						break;
					case 10:
						orderSpecial();
						break;
					case 12:
						orderAction();
						break;
					case 13:
						orderAction();
						break;
					case 14:
						orderAttack();
						break;
					case 15:
						orderAttack();
						break;
					case 11:
						break;
					case 8:
						break;
					case 2:
						break;
					case 16:
						break;
					case 17:
						orderGather();
						break;
					case 18:
						break;
				}
			}

			// These are cleared after the dispatch because the order methods return early while
			// dragging is true, and selectOnTap uses it to choose box selection.
			doubleTapped = false;
			pressTicks = 0;
			dragging = false;
		}
	}

	/**
	 * Double-tap selection: selects every controllable unit whose type matches the hovered unit
	 * and deselects the other controllable units. It runs only when the target is a unit slot
	 * owned by owner 0.
	 */
	public static final void selectGroup()
	{
		int id;

		// The mask makes id non-negative, so targetId -1 becomes 65535 and fails the upper bound.
		if ((id = targetId & 0xffff) < 0 || id >= 0x40)
		{
			return;
		}

		final Entity entity = World.byId(targetId);

		if (entity == null)
		{
			return;
		}

		if (entity.owner != 0)
		{
			return;
		}

		for (int slot = 0; slot < 0x40; slot++)
		{
			Unit unit;

			if (World.slotState[slot] != 1)
			{
				continue;
			}

			if (!(unit = (Unit) World.entities[slot]).isControllable(true))
			{
				continue;
			}

			if (unit.type != entity.type)
			{
				unit.selected = false;
				continue;
			}

			unit.selected = true;
			hasSelection = true;
			World.selectedGroup = 0;
		}
	}

	/**
	 * Handles three cases. After a drag, the rectangle replaces the selection. A tapped unit
	 * becomes the only selected unit. A tapped building opens menu 2 on a page chosen by the
	 * building's type, and other building types do nothing.
	 */
	public static final void selectOnTap()
	{
		if (dragging)
		{
			World.selectedGroup = 0;

			for (int slot = 0; slot < 0x40; slot++)
			{
				if (World.slotState[slot] != 1)
				{
					continue;
				}

				Unit unit;

				if ((unit = (Unit) World.entities[slot]).isControllable(true) && Rect.intersects(unit.hitbox, bounds))
				{
					unit.selected = true;
					hasSelection = true;
				}
				else
				{
					// Units that are not controllable are deselected as well, so the box result
					// fully replaces the old selection.
					unit.selected = false;
				}
			}

			return;
		}

		Entity entity;
		int id;

		// With targetId -1, id is 65535, so neither branch runs.
		if ((id = targetId & 0xffff) < 0x40)
		{
			for (int slot = 0; slot < 0x40; slot++)
			{
				if (World.slotState[slot] == 1)
				{
					((Unit) World.entities[slot]).selected = false;
				}
			}

			if ((entity = World.byId(targetId)) != null)
			{
				((Unit) entity).selected = true;
				hasSelection = true;
				World.selectedGroup = 0;
			}
		}
		else if (id < 160 && (entity = World.byId(targetId)) != null)
		{
			switch (entity.type)
			{
				case 0:
					Menu.open(2, true);
					Menu.page = 0;
					break;
				case 3:
				case 4:
					Menu.open(2, true);
					Menu.page = 1;
					break;
				case 7:
				case 8:
				case 9:
					Menu.open(2, true);
					Menu.page = 2;
					break;
			}
		}
	}

	/**
	 * Sends each selected unit to the cursor while keeping its offset from the selection centre.
	 * The offset is halved until its Manhattan length is at most 64: for example, (100,-40)
	 * becomes (50,-20) and then (25,-10).
	 */
	public static final void orderMove()
	{
		if (dragging)
		{
			return;
		}

		World.computeSelectionCenter(-1, 0);

		for (int slot = 0; slot < 0x40; slot++)
		{
			Unit unit;

			if (World.slotState[slot] != 1)
			{
				continue;
			}

			if (!(unit = (Unit) World.entities[slot]).selected)
			{
				continue;
			}

			int offsetX = unit.posX - World.selectionCenterX;
			int offsetY = unit.posY - World.selectionCenterY;

			while (Math.abs(offsetX) + Math.abs(offsetY) > 0x40)
			{
				// An arithmetic shift rounds negative values down, so -5 becomes -3.
				offsetX >>= 1;
				offsetY >>= 1;
			}

			unit.order(2, -1, offsetX + cameraX, offsetY + cameraY);
			// The destination is the cursor itself, while the order carries the offset position.
			unit.setDestination(cameraX, cameraY);
			unit.ordered = true;
		}
	}

	/**
	 * Gives the gather order only to the first selected type 4 unit in slot order, and only when
	 * the target is kind 6.
	 */
	public static final void orderGather()
	{
		if (dragging)
		{
			return;
		}

		if (World.byId(targetId).kind != 6)
		{
			return;
		}

		for (int slot = 0; slot < 0x40; slot++)
		{
			Unit unit;

			if (World.slotState[slot] != 1)
			{
				continue;
			}

			if (!(unit = (Unit) World.entities[slot]).selected)
			{
				continue;
			}

			if (unit.type == 4)
			{
				unit.order(4, targetId, -1, -1);
				return;
			}
		}
	}

	public static final void orderAction()
	{
		if (dragging)
		{
			return;
		}

		final Entity entity = World.byId(targetId);

		if (entity == null)
		{
			return;
		}

		// Kinds 9 and 13 take one unit, the first selected type 4 unit. Kind 11 takes every
		// selected unit that passes both canEnter and canAccept.
		if (entity.kind == 9 || entity.kind == 13)
		{
			for (int slot = 0; slot < 0x40; slot++)
			{
				Unit unit;

				if (World.slotState[slot] != 1)
				{
					continue;
				}

				if (!(unit = (Unit) World.entities[slot]).selected)
				{
					continue;
				}

				if (unit.type == 4)
				{
					unit.order(4, targetId, -1, -1);
					return;
				}
			}
		}
		else if (entity.kind == 11)
		{
			for (int slot = 0; slot < 0x40; slot++)
			{
				Unit unit;

				if (World.slotState[slot] != 1)
				{
					continue;
				}

				if (!(unit = (Unit) World.entities[slot]).selected)
				{
					continue;
				}

				if (unit.canEnter() && entity.canAccept())
				{
					unit.order(4, targetId, -1, -1);
				}
			}
		}
	}

	public static final void activateTarget()
	{
		if (dragging)
		{
			return;
		}

		final Entity entity = World.byId(targetId);

		if (entity == null)
		{
			return;
		}

		// Only kind 11 targets can be activated.
		if (entity.kind == 11)
		{
			entity.activate();
		}
	}

	public static final void orderRepair()
	{
		if (dragging)
		{
			return;
		}

		final Entity entity = World.byId(targetId);

		if (entity == null)
		{
			return;
		}

		// When the selection has flag 4, only selected type 6 units are considered. Otherwise,
		// flag 8 allows selected type 4 or 5 units. In either case, only the first match in slot
		// order is ordered.
		if (entity.kind == 6)
		{
			for (int slot = 0; slot < 0x40; slot++)
			{
				if (World.slotState[slot] != 1)
				{
					continue;
				}

				Unit unit = (Unit) World.entities[slot];

				if (hasFlag(4))
				{
					if (unit.selected && unit.type == 6)
					{
						unit.order(6, targetId, -1, -1);
						return;
					}

					continue;
				}

				if (hasFlag(8) && unit.selected && (unit.type == 5 || unit.type == 4))
				{
					unit.order(6, targetId, -1, -1);
					return;
				}
			}
		}
	}

	/**
	 * Uses the same offset shrinking as orderMove, but gives order 3 with the target id and sets
	 * no destination.
	 */
	public static final void orderAttack()
	{
		if (dragging)
		{
			return;
		}

		World.computeSelectionCenter(-1, 0);

		for (int slot = 0; slot < 0x40; slot++)
		{
			Unit unit;

			if (World.slotState[slot] != 1)
			{
				continue;
			}

			if (!(unit = (Unit) World.entities[slot]).selected)
			{
				continue;
			}

			int offsetX = unit.posX - World.selectionCenterX;
			int offsetY = unit.posY - World.selectionCenterY;

			while (Math.abs(offsetX) + Math.abs(offsetY) > 0x40)
			{
				offsetX >>= 1;
				offsetY >>= 1;
			}

			unit.order(3, targetId, offsetX + cameraX, offsetY + cameraY);
			unit.ordered = true;
		}
	}

	public static final void flushSelection()
	{
		// Stores the current selection under the current group number.
		World.saveGroup(World.selectedGroup);
	}

	public static final void orderSpecial()
	{
		if (dragging)
		{
			return;
		}

		final Entity entity = World.byId(targetId);

		if (entity == null)
		{
			return;
		}

		// Every selected owner-0 unit of type 10 receives order 7 against a kind 11 target.
		if (entity.kind == 11)
		{
			for (int slot = 0; slot < 0x40; slot++)
			{
				Unit unit;

				if (World.slotState[slot] != 1)
				{
					continue;
				}

				if ((unit = (Unit) World.entities[slot]).type == 10 && unit.selected && unit.owner == 0)
				{
					unit.order(7, targetId, -1, -1);
				}
			}
		}
	}

	// Picks the cursor action for the current target and the abilities of the selection.
	public static final int resolveAction()
	{
		// Checks run in a fixed order: drag, then the menu placement states, then no selection,
		// then fog, then an empty target, then the target's kind. Code 2 is the result whenever
		// the cursor cell is rejected, and it has no release action.
		if (dragging)
		{
			return 1;
		}

		if (Menu.state == 2)
		{
			if (Menu.subState == 5)
			{
				final Entity entity = World.byId(targetId);

				if (entity != null && entity.kind == 6)
				{
					final Building building = (Building) entity;

					if (building.type != 0 && building.owner == 0)
					{
						return 16;
					}
				}

				// In menu substate 5, only a player-owned building of a type other than 0 gives
				// 16. Anything else gives 18.
				return 18;
			}

			if (Menu.subState == 3)
			{
				if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3 && Menu.placementType == 4)
				{
					return 2;
				}

				if (Draw.FOG_ENABLED && !World.isRevealed(cameraX, cameraY))
				{
					return 2;
				}

				return 8;
			}

			if (Menu.subState == 4)
			{
				if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3 && Menu.placementType == 4)
				{
					return 2;
				}

				if (Draw.FOG_ENABLED && !World.isRevealed(cameraX, cameraY))
				{
					return 2;
				}

				// Terrain types above 4, and type 3 when World.restricted is set, are rejected
				// here and in most later branches.
				if (Terrain.typeAt(cameraX, cameraY) > 4)
				{
					return 2;
				}

				return 11;
			}
		}

		// With nothing selected, the result is 1 (select) when something is hovered and 0
		// otherwise.
		if (!hasSelection)
		{
			if (Draw.FOG_ENABLED && !World.isRevealed(cameraX, cameraY))
			{
				return 2;
			}

			if (targetId >= 0)
			{
				return 1;
			}

			return 0;
		}

		if (Draw.FOG_ENABLED && !World.isRevealed(cameraX, cameraY))
		{
			if (Terrain.typeAt(cameraX, cameraY) > 4)
			{
				return 2;
			}

			if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
			{
				return 2;
			}

			return 3;
		}

		// World.byId returns null for targetId -1 here, which leads to the plain move result 3.
		Entity entity = World.byId(targetId);

		if (entity == null)
		{
			if (Terrain.typeAt(cameraX, cameraY) > 4)
			{
				return 2;
			}

			if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
			{
				return 2;
			}

			return 3;
		}

		Unit unit;
		Building building;

		switch (entity.kind)
		{
			case 5:
				// Owner 0 units are selected on tap. Owner 2 units are moved onto rather than
				// attacked.
				if ((unit = (Unit) entity).owner == 0)
				{
					return 1;
				}

				if (unit.owner == 2)
				{
					if (Terrain.typeAt(cameraX, cameraY) > 4)
					{
						return 2;
					}

					return 3;
				}

				if ((unit.abilities & 0x100) != 0)
				{
					if (hasFlag(2))
					{
						if (World.restricted)
						{
							return 2;
						}

						return 4;
					}

					if (Terrain.typeAt(cameraX, cameraY) > 4)
					{
						return 2;
					}

					if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
					{
						return 2;
					}

					return 3;
				}

				// rangedUnitId is the last selected type 5 unit found by recomputeFlags. This branch
				// needs it to name a live unit, because the result is used without a null check.
				if (hasFlag(512))
				{
					final Unit rangedUnit = (Unit) World.byId(rangedUnitId);

					final int dist = Math.abs(rangedUnit.posX - unit.posX) + Math.abs(rangedUnit.posY - unit.posY);

					// Example: a ranged unit at (0,0) with range 80 and a target at (30,40) gives
					// distance 70. That is in range, so the result is 14, or 15 when the ranged
					// unit already targets it.
					if (dist < rangedUnit.range && Terrain.hasClearPath(rangedUnit, entity, 10))
					{
						if (rangedUnit.targetId == entity.getId())
						{
							return 15;
						}

						return 14;
					}

					return 4;
				}

				if (hasFlag(1))
				{
					if (World.restricted)
					{
						return 2;
					}

					return 4;
				}

				if (Terrain.typeAt(cameraX, cameraY) > 4)
				{
					return 2;
				}

				if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
				{
					return 2;
				}

				return 3;
			case 6:
				if ((building = (Building) entity).owner == 0)
				{
					// Own buildings accept a gather order (17) when the selection has flag 128,
					// the building has room, and its type is not 5 or 6.
					if (hasFlag(128) && building.stored < building.capacity && building.type != 5 && building.type != 6)
					{
						return 17;
					}

					return 1;
				}

				if (building.owner == 2)
				{
					return 0;
				}

				// Buildings of other owners give 6 with flag 4, or 7 with flag 8 when
				// buildingCounts[1] holds no building of that type.
				if (building.type != 5 && building.type != 6)
				{
					if (hasFlag(4))
					{
						return 6;
					}

					if (hasFlag(8) && World.buildingCounts[1][building.type] == 0)
					{
						return 7;
					}
				}

				if (hasFlag(2))
				{
					return 4;
				}

				if (Terrain.typeAt(cameraX, cameraY) > 4)
				{
					return 2;
				}

				if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
				{
					return 2;
				}

				return 3;
			case 9:
				if (hasFlag(128))
				{
					if (entity.getStage() == 1)
					{
						return 12;
					}

					return 13;
				}

				return 2;
			case 13:
				// state[1] decides the result: 1 gives attack, 0 gives the rejected code, and
				// other values give code 5 when the selection has flag 128.
				final short allegiance = entity.state[1];

				if (allegiance == 1)
				{
					return 4;
				}

				if (allegiance == 0)
				{
					return 2;
				}

				if (hasFlag(128))
				{
					return 5;
				}

				return 2;
			case 11:
				// Player-owned kind 11 entities give 5 when they can accept a unit from a
				// selection with flag 64, otherwise 9 when they can be activated.
				if (entity.isOwnedBy(0))
				{
					if (hasFlag(64) && entity.canAccept())
					{
						return 5;
					}

					if (entity.canActivate())
					{
						return 9;
					}

					return 2;
				}

				if (hasFlag(1024) && entity.canActivate())
				{
					return 10;
				}

				if (hasFlag(32))
				{
					return 4;
				}

				if (Terrain.typeAt(cameraX, cameraY) > 4)
				{
					return 2;
				}

				return 3;
			case 7:
				if (hasFlag(16))
				{
					return 4;
				}

				if (Terrain.typeAt(cameraX, cameraY) > 4)
				{
					return 2;
				}

				if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
				{
					return 2;
				}

				return 3;
			default:
				if (Terrain.typeAt(cameraX, cameraY) > 4)
				{
					return 2;
				}

				if (World.restricted && Terrain.typeAt(cameraX, cameraY) == 3)
				{
					return 2;
				}

				return 3;
		}

	}

	public static final void updateSelectionHighlight()
	{
		// Takes hasSelection from the saved group. The highlight effect is spawned only for groups
		// other than 0 and -1 whose leader still exists, with 71 + group - 1 as a parameter: group
		// 3 gives 73.
		hasSelection = World.hasGroup(World.selectedGroup);

		if (World.selectedGroup == 0 || World.selectedGroup == -1 || World.byId(World.groupLeader(World.selectedGroup)) == null)
		{
			return;
		}

		World.spawnEffect(0, cameraX, cameraY, 20, 71 + World.selectedGroup - 1, 33);
	}

	/**
	 * Rebuilds actionFlags, rangedUnitId and mode from the living selected units. It can set
	 * hasSelection but never clears it.
	 */
	public static final void recomputeFlags()
	{
		actionFlags = 0;
		rangedUnitId = -1;

		int categoryPresence = 0;

		Entity entity;

		for (int slot = 0; slot < 0x40; slot++)
		{
			if (World.slotState[slot] != 1)
			{
				continue;
			}

			if ((entity = World.atSlot(slot)) == null)
			{
				continue;
			}

			final Unit unit;

			if ((unit = (Unit) entity).health <= 0 || !unit.selected)
			{
				continue;
			}

			actionFlags |= unit.abilities;

			if (unit.type == 5)
			{
				rangedUnitId = unit.getId();
			}

			// Each unit sets one bit per category. Only bits 0 to 2 are counted below.
			categoryPresence |= 1 << unit.category;
			hasSelection = true;
		}

		if (World.restricted)
		{
			// When World.restricted is set, ability bits 2 and 4 are removed, so the actions that
			// test them cannot be chosen.
			actionFlags &= ~2;
			actionFlags &= ~4;
		}

		int categoryCount = 0;

		for (int category = 0; category < 3; category++)
		{
			if ((categoryPresence & 1 << category) != 0)
			{
				categoryCount++;
			}
		}

		// A presence of 4, meaning category 2 only, gives mode 2. A presence of 5, meaning
		// categories 0 and 2, gives a count of 2 and mode 1.
		if (categoryCount == 1 && (categoryPresence & 4) != 0)
		{
			mode = 2;
		}
		else
		{
			mode = 1;
		}
	}

	/**
	 * True when any bit of mask is set in actionFlags.
	 */
	public static final boolean hasFlag(final int mask)
	{
		if ((actionFlags & mask) != 0)
		{
			return true;
		}

		return false;
	}
}
