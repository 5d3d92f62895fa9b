/*
 * Checks Actor's static actor list: creation from per-type value arrays, the chain each bucket
 * holds, lookups by id, phase and tag, resorting after a move, setParam, and one frame of tick and
 * render. The clear method empties that shared list after each test, so actors made in one test
 * never show up in another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;


public class ActorTest
{

	// Type 1 values: id, x, y, layer, group, sprite, animation, phase, visible, size, swing
	
	private static Actor person(int id, int x, int y, int group, int phase, int size)
	{
		return Actor.create(1, new int[] {id, x, y, 0, group, 3, 0, phase, 1, size, 0});
	}
	
	@After
	public void clear()
	{
		Actor.removeAll();
	}
	
	@Test
	public void createdActorsAreKeptSortedAndFound()
	{
		Actor a = person(1, 10, 20, 1, 2, 1);
		Actor b = person(2, 30, 5, 0, 1, 0);
		Actor area = Actor.create(2, new int[] {3, 0, 0, 0, 16, 8, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0});
		Actor mover = Actor.create(6, new int[] {4, 12, 34, 2, 2, 0});
		
		// Pixel positions are stored shifted left by 8, so x 10 becomes 2560; type 6 keeps its
		// moving position in param[2] and param[3] the same way.
		assertEquals(10 << 8, a.x);
		assertEquals(2, a.param[3]);
		assertEquals(4, a.flags & 12);
		assertEquals(16 << 8, area.param[0]);
		assertEquals(1, area.param[5]);
		assertEquals(1, area.param[17]);
		assertEquals(12 << 8, mover.param[2]);
		assertEquals(34 << 8, mover.param[3]);
		
		assertSame(area, Actor.buckets[1]);
		assertSame(b, area.next);
		assertSame(mover, b.next);
		assertSame(a, mover.next);
		
		assertSame(mover, Actor.findById(4));
		assertSame(a, Actor.findByPhase(2));
		assertSame(area, Actor.findByTag(16 << 8));
		assertNull(Actor.findById(9));
		
		// Moving b down to y 40 and resorting bucket 1 puts b behind mover, while area stays at
		// the head and a at the tail.
		b.y = 40 << 8;
		Actor.resort(1);
		assertSame(mover, area.next);
		assertSame(b, mover.next);
		assertSame(a, b.next);
		
		assertTrue(Actor.setParam(area, 3, 0));
		assertEquals(0, area.param[3]);
		assertFalse(Actor.setParam(a, 0, 5));
		assertEquals(3, a.param[0]);
		
		Actor.removeAll();
		assertNull(Actor.buckets[1]);
	}
	
	@Test
	public void frameMovesActorsStartsQueuedAnimationsAndDrawsThem()
	{
		// Phase 1 matches a's phase value; the second person has phase 2.
		BinaryReader.currentPhase = 1;
		Actor a = person(1, 10, 20, 0, 1, 1);
		person(2, 30, 40, 0, 2, 0);
		Actor.initSprites();
		
		a.setTarget(12 << 8, 20 << 8);
		a.setVelocity(20 << 8, 0);
		// Animation 1 starts now and animation 2 is queued, so the sixth tick switches to 2 and
		// param[2] then reads -1.
		a.setSpriteAt(1, 1, 2);
		for (int i = 0; i < 5; i++)
			Actor.tick();
		assertEquals(12 << 8, a.x);
		assertEquals(0, a.flags & 32);
		assertEquals(1, a.sprite.state);
		
		Actor.tick();
		assertEquals(2, a.sprite.state);
		assertEquals(-1, a.param[2]);
		
		BinaryReader.activatedKeys = 0xFFFF;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			Actor.render();
		}
		finally
		{
			System.setOut(out);
		}
		// One line only, for a: placeholder sheets have 3 frames per animation, so animation 2
		// frame 0 is frame 2*3+0 = 6.
		assertEquals("draw frame 6 at 12,20 dir 2", printed.toString().trim());
		// Render clears the bits of 0x1de0 and leaves the rest set.
		assertEquals(0xFFFF & ~0x1de0, BinaryReader.activatedKeys);
	}
	
	@Test
	public void typeThirteenBuildsItsSprite()
	{
		Actor actor = Actor.create(13, new int[] {5, 1, 2, 0, 0, 4, 1, 0, 1, 0});
		Actor.initSprites();
		
		assertEquals(1, actor.sprite.state);
	}
	
}
