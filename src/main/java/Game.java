/*
 * Starts the game on a data file: loads its DIA book and level, then runs the conversation from
 * an entry point, one frame a step, with the player's choices read from standard input.
 *
 * java -cp target/classes Game FILE ENTRY
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;


public final class Game
{

	/**
	 * args[0] is the data file and args[1] the entry point. A missing argument throws before
	 * anything runs.
	 */
	public static void main(String[] args) throws Exception
	{
		BinaryReader.open(args[0]);
		
		DialogScript script = new DialogScript();
		// The level data follows the book in the file, so the book must be read first to leave the
		// reader at the actor count.
		script.load(0);
		
		
		// Level: the actors follow the book
		
		int count = BinaryReader.readUnsignedByte();
		
		for (int i = 0; i < count; i++)
		{
			int type = BinaryReader.readUnsignedByte();
			int[] values = new int[BinaryReader.readUnsignedByte()];
			
			for (int j = 0; j < values.length; j++)
				values[j] = (short)BinaryReader.readShort();
			
			Actor.create(type, values);
		}
		
		// Sprites are set up only once every actor exists.
		Actor.initSprites();
		
		
		// Conversation
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		script.jump(Integer.parseInt(args[1]), true);
		
		talk:
		while (!BinaryReader.done && script.next())
		{
			// The rule's commands have already run, so anything they print comes before this line.
			System.out.println("rule " + script.getCurrentId() + " text " + script.getSelection());
			// One frame for each rule shown, before its options are printed.
			frame();
			
			if (script.getCount() > 0)
			{
				int[] options = script.collectAllValues(script.getCurrentId());
				boolean[] flags = script.getFlags();
				StringBuffer line = new StringBuffer("options");
				
				for (int i = 0; i < options.length; i++)
					line.append(' ').append(options[i]);
				
				line.append("\nflags");
				
				for (int i = 0; i < flags.length; i++)
					line.append(' ').append(flags[i]);
				
				System.out.println(line);
				
				// The player's choice: a child index
				
				while (true)
				{
					String choice = in.readLine();
					
					// End of input ends the conversation, but the final state is still printed.
					if (choice == null)
						break talk;		// end of input
					
					try
					{
						// A non-number, or an index with no child, prints the message and asks
						// again.
						if (script.selectChild(Integer.parseInt(choice.trim())))
							break;
					}
					catch (NumberFormatException e)
					{
					}
					
					System.out.println("no such option");
				}
			}
		}
		
		
		// State that the commands wrote
		
		System.out.println("phase " + BinaryReader.currentPhase + " map " + BinaryReader.currentMap
			+ " level " + BinaryReader.levels[BinaryReader.index] + " state " + BinaryReader.states[BinaryReader.index]
			+ " id " + BinaryReader.ids[BinaryReader.index] + " value " + BinaryReader.value
			+ " flag " + BinaryReader.flag + " flagB " + BinaryReader.flagB + " counter " + BinaryReader.counter
			+ " mode " + BinaryReader.mode + " event " + BinaryReader.event + " result " + BinaryReader.result
			+ " target " + BinaryReader.target + " option " + BinaryReader.targetOption + " done " + BinaryReader.done);
	}
	
	// One frame: the clock, then the actors
	
	static void frame()
	{
		if (BinaryReader.isClockRunning)
			BinaryReader.timerValue += BinaryReader.frameTime;
		
		Actor.tick();
		Actor.render();
	}
	
}
