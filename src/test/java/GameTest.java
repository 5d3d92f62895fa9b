/*
 * Runs Game.main on the sample data file with the player's input fed through System.in and checks
 * the printed lines, then drives an area actor through Game.frame. Actors and the running clock
 * are static, so clear resets both after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;


public class GameTest
{

	@After
	public void clear()
	{
		Actor.removeAll();
		BinaryReader.isClockRunning = false;
	}
	
	@Test
	public void mainRunsTheSampleConversationWithThePlayersChoices() throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// 5 is not a child index, so main prints no such option and reads again; 0 then chooses
		// the first child.
		System.setIn(new ByteArrayInputStream("5\n0\n".getBytes()));
		System.setOut(new PrintStream(printed, true));
		try
		{
			Game.main(new String[] {"data/sample.dat", "1"});
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		
		String[] lines = printed.toString().split("\n");
		assertEquals("sound 5", lines[0]);
		assertEquals("rule 102 text 7", lines[1]);
		assertEquals("special pass", lines[2]);
		// Frame 3 is animation 1, frame 0, of a 3-frame placeholder sheet: 1*3+0.
		assertEquals("draw frame 3 at 10,20 dir 0", lines[3]);
		assertEquals("draw frame 0 at 40,30 dir 2", lines[4]);
		assertEquals("options 1 2", lines[5]);
		assertEquals("flags true false", lines[6]);
		assertEquals("no such option", lines[7]);
		assertEquals("rule 105 text 7", lines[8]);
		// The last line is main's summary of the state the commands wrote.
		assertEquals("phase 1 map 2 level 100 state 0 id 0 value 0 flag false flagB false counter 0 mode 0"
			+ " event -1 result false target 0 option 0 done false", lines[lines.length - 1]);
	}
	
	@Test
	public void areaStartsWhenItsTimerElapsesAndActivatesItsLinkedActor()
	{
		BinaryReader.currentPhase = 1;
		Actor person = Actor.create(1, new int[] {1, 10, 20, 0, 0, 3, 0, 1, 1, 0, 0});
		Actor area = Actor.create(2, new int[] {4, 0, 0, 0, 16, 16, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0});
		Actor.initSprites();
		int animations = area.sprite.frames.frameCount();
		// Placeholder sheets have 4 animations, so this queues animation 2.
		BinaryReader.queueIndex = animations - 2;
		
		area.advanceCounter();
		Game.frame();
		// One frame after advanceCounter, the area plays the queued animation and its linked
		// person's param[4] turns to 1.
		assertEquals(animations - 2, area.sprite.state);
		assertEquals(1, person.param[4]);
		assertTrue(BinaryReader.queueIndex < animations);
		
		for (int i = 0; i < 4; i++)
			Game.frame();
		assertEquals(10000, BinaryReader.hudRows[8][2]);
		assertEquals(0x00FFFFCC, BinaryReader.hudRows[8][3]);
		assertEquals(1, BinaryReader.hudRows[8][5]);
	}
	
	@Test
	public void areaActivatesALinkedActorThatHasNoSprite()
	{
		BinaryReader.currentPhase = 1;
		// Sprite value -1 gives the person no sprite, yet the area still activates it within three
		// frames.
		Actor person = Actor.create(1, new int[] {1, 10, 20, 0, 0, -1, 0, 1, 1, 0, 0});
		Actor area = Actor.create(2, new int[] {4, 0, 0, 0, 16, 16, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0});
		Actor.initSprites();
		
		area.advanceCounter();
		for (int i = 0; i < 3; i++)
			Game.frame();
		assertEquals(1, person.param[4]);
	}
	
}
