/*
 * Tests UnitCommander through the path the game uses: keys go down and up, Input advances, then
 * UnitCommander.update runs, once a tick. Assets and the map load once; before each test every
 * slot is freed and restriction, group, menu, input and commander state are reset. Helpers place
 * units and map objects and tap fire at a point; many expected numbers rest on the loaded map and
 * cursor frames.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UnitCommanderTest
{
	@BeforeAll
	static void load() throws IOException
	{
		Assets.load();
		Terrain.load();
	}

	@BeforeEach
	void clear()
	{
		// Freeing every slot makes World.add fill each range from its start again, so the first
		// map object or effect takes slot 160.
		Arrays.fill(World.slotState, 0);
		World.restricted = false;
		World.selectedGroup = -1;
		Menu.state = 0;
		// All keys are let go and Input advances twice: the first publishes the releases, the
		// second flushes a late release from a quick tap, so no bit carries into the test.
		Input.keyUp(~0);
		Input.advance();
		Input.advance();
		UnitCommander.dragging = false;
		UnitCommander.reset();
	}

	static void tick(final int down, final int up)
	{
		// Keys go down before up, so a bit in both is a tap inside one tick: pressed and held now,
		// released on the next.
		Input.keyDown(down);
		Input.keyUp(up);
		Input.advance();
		UnitCommander.update();
	}

	/** Moves the cursor, lets a double tap lapse, then presses and lets go of fire. */
	static void tapAt(final int x, final int y)
	{
		UnitCommander.cameraX = x;
		UnitCommander.cameraY = y;

		for (int i = 0; i < 6; i++)
		{
			tick(0, 0);
		}

		tick(Input.FIRE, 0);
		tick(0, Input.FIRE);
	}

	static Unit unit(final int type, final int owner, final int x, final int y)
	{
		// Null once all 64 unit slots are taken.
		return (Unit) World.add(new Unit(type, owner, x, y));
	}

	static Entity object(final int kind, final int owner, final int x, final int y)
	{
		return World.add(new Entity(kind, owner, x, y, 16));
	}

	static void select(final Unit... units)
	{
		// Every other live unit is deselected; contains uses equals, which Entity does not
		// override, so it matches by identity.
		for (int slot = 0; slot < 0x40; slot++)
		{
			if (World.slotState[slot] == 1)
			{
				((Unit) World.entities[slot]).selected = Arrays.asList(units).contains(World.entities[slot]);
			}
		}
	}

	@Test
	void scrollingAcceleratesToItsCapAndStopsAtTheEdges()
	{
		tick(Input.RIGHT, 0);
		tick(0, 0);
		// Two ticks with right held put the cursor at 129; ten more reach the map's right edge
		// with the speed at its cap of 26.
		assertEquals(129, UnitCommander.cameraX);

		for (int i = 0; i < 10; i++)
		{
			tick(0, 0);
		}

		assertEquals(Terrain.width, UnitCommander.cameraX);
		assertEquals(26, UnitCommander.scrollVelocityX);
		// Digit 2 goes down as right goes up in one tick; the horizontal speed is expected to
		// halve to 13, and twenty ticks later the cursor rests at the top bar's edge.
		tick(1 << 9, Input.RIGHT);
		assertEquals(13, UnitCommander.scrollVelocityX);

		for (int i = 0; i < 20; i++)
		{
			tick(0, 0);
		}

		assertEquals(Draw.TOP_MARGIN, UnitCommander.cameraY);
	}

	@Test
	void hoverPrefersUnitsThenObjectsThenBuildingsAndTriesKinds10To13UnderFog()
	{
		// Kinds 10 to 13 are tried first; this kind 10 carries 0x10 and may not be targeted, so
		// the marker wins over the nearer kind 7 and gets its hover mark.
		object(10, 2, 121, 160).flags = 0x10;
		final Entity marker = object(13, 2, 124, 160);
		final Entity tree = object(7, 2, 120, 160);
		UnitCommander.update();
		assertEquals(marker.getId(), UnitCommander.targetId);
		assertEquals(1, marker.state[4]);
		// The mark is cleared by hand, as paintComponent would; a kind 11 added next takes the
		// target and the marker stays unmarked.
		marker.state[4] = 0;
		final Entity gate = object(11, 2, 122, 160);
		UnitCommander.update();
		assertEquals(gate.getId(), UnitCommander.targetId);
		assertEquals(0, marker.state[4]);

		// With the player's building here, the nearest object, the kind 7, is expected to win over
		// both the kind 11 and the building.
		final Building building = (Building) World.add(new Building(3, 0, 120, 160, 0, 0));
		UnitCommander.update();
		assertEquals(tree.getId(), UnitCommander.targetId);

		// Of the two units the one at 123 is nearer the cursor and alone is flagged hovered.
		final Unit far = unit(0, 0, 114, 160);
		final Unit nearest = unit(0, 0, 123, 160);
		UnitCommander.update();
		assertEquals(nearest.getId(), UnitCommander.targetId);
		assertTrue(nearest.hovered);
		assertFalse(far.hovered);
		assertFalse(building.hovered);
	}

	@Test
	void tapSelectsTheUnitUnderTheCursorAlone()
	{
		final Unit tapped = unit(4, 0, 120, 160);
		final Unit other = unit(4, 0, 160, 160);
		other.selected = true;
		tapAt(120, 160);
		assertTrue(tapped.selected);
		assertFalse(other.selected);
		assertTrue(UnitCommander.hasSelection);
	}

	@Test
	void doubleTapSelectsEveryUnitOfTheType()
	{
		final Unit tapped = unit(4, 0, 120, 160);
		final Unit sameType = unit(4, 0, 200, 250);
		final Unit otherType = unit(5, 0, 160, 160);
		final Unit enemy = unit(4, 1, 60, 160);
		otherType.selected = true;
		tapAt(120, 160);
		// This second tap falls inside the double-tap window; only the player's type 4 units end
		// up selected.
		tick(Input.FIRE, 0);
		tick(0, Input.FIRE);
		assertTrue(tapped.selected);
		assertTrue(sameType.selected);
		assertFalse(otherType.selected);
		assertFalse(enemy.selected);
	}

	@Test
	void holdingFireDragsABoxAndLettingGoSelectsThePlayersUnitsInIt()
	{
		final Unit inside = unit(4, 0, 150, 160);
		final Unit outside = unit(4, 0, 200, 250);
		final Unit enemy = unit(0, 1, 130, 170);

		// Twelve held ticks grow the box to a left of 86 and a bottom of 194, taking in the unit
		// at 150, 160 but not the one at 200, 250; the enemy inside stays unselected.
		for (int i = 0; i < 12; i++)
		{
			tick(Input.FIRE, 0);
		}

		assertTrue(UnitCommander.dragging);
		assertEquals(86, UnitCommander.bounds[0]);
		assertEquals(194, UnitCommander.bounds[3]);
		tick(0, Input.FIRE);
		assertFalse(UnitCommander.dragging);
		assertTrue(inside.selected);
		assertFalse(outside.selected);
		assertFalse(enemy.selected);
	}

	@Test
	void moveKeepsTheFormationPackedNearTheCursorAndNeverOntoBlockedTiles()
	{
		final Unit left = unit(0, 0, 20, 150);
		final Unit right = unit(0, 0, 220, 150);
		select(left, right);
		// The units, 200 apart, are sent to 70 and 170, 50 either side of the tap at x 120, with
		// command 2 and the tap as shared destination.
		tapAt(120, 300);
		assertEquals(2, left.command);
		assertEquals(70, left.orderX);
		assertEquals(170, right.orderX);
		assertEquals(300, right.orderY);
		assertEquals(120, right.destinationX);
		assertTrue(left.ordered);

		// The tap at 20, 200 still reads as a move, yet right's command stays 0: no order goes to
		// that spot.
		right.command = 0;
		tapAt(20, 200);
		assertEquals(2, UnitCommander.resolveAction());
		assertEquals(0, right.command);
	}

	@Test
	void releaseOrdersTheSelectionByTarget()
	{
		// Type 4 has bits 8, 64 and 128; type 0 has 1, 16, 32 and 64; type 6 has 4 and 64; type 10
		// has only 1024.
		final Unit worker = unit(4, 0, 120, 60);
		final Unit soldier = unit(0, 0, 120, 95);
		final Unit engineer = unit(6, 0, 120, 130);
		final Unit mage = unit(10, 0, 120, 165);
		final Entity field = object(9, 2, 150, 30);
		field.stage = 1;
		final Building depot = (Building) World.add(new Building(0, 0, 150, 60, 0, 10));
		final Unit enemy = unit(0, 1, 150, 95);
		final Building enemyBuilding = (Building) World.add(new Building(3, 1, 150, 130, 0, 0));
		final Entity enemyTower = object(11, 1, 150, 165);
		final Entity tower = object(11, 0, 150, 200);
		tower.capacity = 1;

		select(worker);
		tapAt(150, 30);
		assertEquals(field.getId(), worker.targetId);
		// Tapping its own depot gives the gatherer command 4 with the depot as target.
		tapAt(150, 60);
		assertEquals(4, worker.command);
		assertEquals(depot.getId(), worker.targetId);

		select(soldier);
		tapAt(150, 95);
		assertEquals(3, soldier.command);
		assertEquals(enemy.getId(), soldier.targetId);

		select(engineer);
		tapAt(150, 130);
		assertEquals(6, engineer.command);
		assertEquals(enemyBuilding.getId(), engineer.targetId);

		select(worker, soldier);
		// Both units have bit 64, so both are sent to the tower, though its capacity is 1.
		tapAt(150, 200);
		assertEquals(tower.getId(), worker.targetId);
		assertEquals(tower.getId(), soldier.targetId);

		select(mage);
		// The special caster switches its own idle tower on; on the enemy's tower it gets command
		// 7.
		tapAt(150, 200);
		assertTrue(tower.active);
		tapAt(150, 165);
		assertEquals(7, mage.command);
		assertEquals(enemyTower.getId(), mage.targetId);

		// Capture: a selection with flag 8 and not 4 sends its first worker.
		select(worker);
		// The update lets the commander see the new selection before its target is set by hand.
		UnitCommander.update();
		UnitCommander.targetId = enemyBuilding.getId();
		UnitCommander.orderRepair();
		assertEquals(6, worker.command);
		assertEquals(enemyBuilding.getId(), worker.targetId);
	}

	@Test
	void tapOnThePlayersBuildingOpensItsMenuPage()
	{
		World.add(new Building(3, 0, 120, 160, 0, 0));
		tapAt(120, 160);
		assertEquals(2, Menu.state);
		assertEquals(1, Menu.page);
	}

	@Test
	void cursorAnimationFollowsActionAndModeAndItsFramesWrap()
	{
		final Painter painter = new Painter(new BufferedImage(Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT, BufferedImage.TYPE_INT_RGB).getGraphics());
		final Unit flyer = unit(3, 0, 120, 200);
		UnitCommander.update();
		UnitCommander.draw(painter);
		// With nothing selected the cursor uses animation 4; each draw advances the frame, which
		// is 1 after the next four draws and wraps to 0 after four more.
		assertEquals(4, UnitCommander.currentAnimId);

		for (int i = 0; i < 4; i++)
		{
			UnitCommander.draw(painter);
		}

		assertEquals(1, UnitCommander.frame);

		for (int i = 0; i < 4; i++)
		{
			UnitCommander.draw(painter);
		}

		assertEquals(0, UnitCommander.frame);

		flyer.selected = true;
		UnitCommander.update();
		UnitCommander.draw(painter);
		// A lone category 2 flyer gives animation 0x20; adding a category 0 unit gives 6.
		assertEquals(0x20, UnitCommander.currentAnimId);
		unit(0, 0, 60, 200).selected = true;
		UnitCommander.update();
		UnitCommander.draw(painter);
		assertEquals(6, UnitCommander.currentAnimId);
	}

	@Test
	void dragBoxIsDrawnWithItsOwnWidthAndHeight()
	{
		UnitCommander.cameraX = 10;

		for (int i = 0; i < 12; i++)
		{
			tick(Input.FIRE, 0);
		}

		final int[] box = UnitCommander.bounds;
		assertEquals(0, box[0]);
		final BufferedImage image = new BufferedImage(Draw.SCREEN_WIDTH, Draw.SCREEN_HEIGHT, BufferedImage.TYPE_INT_RGB);
		UnitCommander.draw(new Painter(image.getGraphics()));
		// These corners are green only if the box is drawn with width right minus left and height
		// bottom minus top.
		assertEquals(0xff00, image.getRGB(box[2], box[1]) & 0xffffff);
		assertEquals(0xff00, image.getRGB(box[0], box[3]) & 0xffffff);
	}

	@Test
	void flushSelectionSavesTheGroupThatTheHighlightMarks()
	{
		final Unit unit = unit(0, 0, 60, 200);
		unit.selected = true;
		// Group 3, saved from the selection, keeps hasSelection on after the unit is deselected;
		// the highlight effect lands in slot 160 with animation 73.
		World.selectedGroup = 3;
		UnitCommander.flushSelection();
		unit.selected = false;
		UnitCommander.updateSelectionHighlight();
		assertTrue(UnitCommander.hasSelection);
		assertEquals(73, World.entities[160].state[2]);

		// Group 0 means the live selection, now empty, so there is no selection and no second
		// effect in slot 161.
		World.selectedGroup = 0;
		UnitCommander.updateSelectionHighlight();
		assertFalse(UnitCommander.hasSelection);
		assertEquals(0, World.slotState[161]);
	}

	@Test
	void keysCountAsPressedAndHeldOnOneTickAndReleasedOnTheNext()
	{
		Input.keyDown(Input.FIRE);
		Input.keyUp(Input.FIRE);
		Input.advance();
		// 4112 is fire or digit 5 and 513 is up or digit 2; a tap inside one tick is pressed and
		// held, then released on the next, when fire is no longer held.
		assertTrue(Input.isPressed(4112) && Input.isHeld(4112));
		assertFalse(Input.isReleased(4112));
		Input.keyDown(Input.UP);
		Input.advance();
		assertTrue(Input.isReleased(4112) && Input.isHeld(513));
		assertFalse(Input.isHeld(4112));
		Input.advance();
		assertTrue(Input.isHeld(513));
		assertFalse(Input.isPressed(513) || Input.isReleased(4112));
	}

	@Test
	void restrictionForbidsFlags2And4AndTerrainType3()
	{
		World.restricted = true;
		final Unit engineer = unit(6, 0, 150, 220);
		final Unit soldier = unit(0, 0, 150, 200);
		World.add(new Building(3, 1, 190, 220, 0, 0));
		final Unit enemy = unit(0, 1, 120, 220);
		select(engineer);
		UnitCommander.cameraX = 190;
		UnitCommander.cameraY = 220;
		UnitCommander.update();
		UnitCommander.update();
		assertEquals(3, UnitCommander.resolveAction());
		UnitCommander.cameraY = 250;
		UnitCommander.update();
		// Off the building at 190, 250 the action reads 2 while restricted and 3 once not, by the
		// loaded map's tile there.
		assertEquals(2, UnitCommander.resolveAction());
		World.restricted = false;
		UnitCommander.update();
		assertEquals(3, UnitCommander.resolveAction());

		World.restricted = true;
		select(soldier);
		UnitCommander.cameraX = enemy.posX;
		UnitCommander.cameraY = enemy.posY;
		UnitCommander.update();
		UnitCommander.update();
		assertEquals(2, UnitCommander.resolveAction());
	}

	@Test
	void rangedUnitsShootOnlyOverAClearPath()
	{
		// Type 5 has bits 2, 8 and 512 and a range of 128.
		final Unit catapult = unit(5, 0, 200, 90);
		unit(0, 0, 160, 20);
		final Unit blocked = unit(0, 1, 200, 20);
		final Unit clear = unit(0, 1, 160, 90);
		select(catapult);
		UnitCommander.cameraX = 160;
		UnitCommander.cameraY = 90;
		UnitCommander.update();
		UnitCommander.update();
		// Over the clear enemy the catapult reads 14, and 15 once that enemy is its target; over
		// the enemy at 200, 20 it reads 4.
		assertEquals(14, UnitCommander.resolveAction());
		catapult.targetId = clear.getId();
		assertEquals(15, UnitCommander.resolveAction());
		UnitCommander.cameraX = blocked.posX;
		UnitCommander.cameraY = blocked.posY;
		UnitCommander.update();
		assertEquals(4, UnitCommander.resolveAction());
	}
}
