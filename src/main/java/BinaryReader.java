/*
 * The game's data reader and the game state that the dialog commands and the actors share.
 * Stand-in: beginSpecialPass() prints that it starts the screen's special pass instead of
 * drawing it. The sprite sheets are blank placeholders, see SpriteSheet.
 */

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;


/**
 * Holds the whole data file in memory with one read position. It also holds the game state that
 * the dialog commands and the actors share, all static.
 */
final class BinaryReader
{

	// Data file
	
	private static byte[] data;
	private static int position;
	
	
	// State written and read by the dialog commands
	
	static int counter;
	static boolean[] loopFlags = new boolean[16];
	static boolean flag;
	static boolean flagB;
	static int value;
	static boolean dirty;
	static boolean dirtyB;
	static boolean dirtyC;
	static int properties;
	static int[] states = new int[16];
	static int[] levels = new int[16];
	static int[] ids = new int[16];
	static int index;
	static int[] slotValues = new int[16];
	private static int[] slotIds = new int[16];
	private static int slotCount;
	static int[] tables = new int[16];
	static int compare;
	static int mode;
	static boolean done;
	static int target;
	static int targetOption;
	static int event = -1;		// event the game is asked to run, -1 for none
	static boolean result;
	
	
	// State read by the actors
	
	static SpriteSheet[] spriteTable = new SpriteSheet[35];
	static int currentPhase;
	static int currentMap;
	static int frameTime = 50;		// time one frame covers
	static int viewOffset = 256;	// one pixel in the 8-bit fixed point of positions
	static int offsetX;
	static int offsetY;
	static int cameraX;
	static int cameraY;
	static int mapWidth;			// 0: no wrapping
	static boolean isClockRunning;
	static int[] timers = new int[16];
	static int timerIndex;
	static int timerValue;
	static int queueIndex;
	static int[] modeTable = new int[16];
	static int[][] hudRows = new int[9][6];
	static int[] hudValues = new int[16];
	static boolean isPaused;
	static int activatedKeys;
	static Actor focusActor;
	
	static
	{
		for (int i = 0; i < spriteTable.length; i++)
			spriteTable[i] = new SpriteSheet(4, 3);	// placeholder
	}
	
	
	
	
	// Reads a whole data file into memory
	
	static void open(String fileName) throws IOException
	{
		File file = new File(fileName);
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		
		try
		{
			// The whole file is read in one call. readFully throws rather than return a short
			// array, and position is reset only once the bytes are in.
			data = new byte[(int)file.length()];
			in.readFully(data);
			position = 0;
		}
		finally
		{
			// Closed in finally, so a failed read does not leave the file open.
			in.close();
		}
	}
	
	static void seek(int offset)
	{
		position = offset;
	}
	
	static int readUnsignedByte()
	{
		// The mask turns the signed byte into 0..255, so 0xFF reads as 255, not -1. Reading past
		// the end throws ArrayIndexOutOfBoundsException.
		return data[position++] & 0xFF;
	}
	
	// Two bytes big-endian, 0..65535
	
	static int readShort()
	{
		// Java evaluates the left operand first, so the first byte is the high byte: 0x12 0x34
		// gives 0x1234.
		return (readUnsignedByte() << 8) | readUnsignedByte();
	}
	
	static int readInt()
	{
		// The high half reaches the sign bit, so a first short of 0x8000 or more gives a negative
		// int: FF FF FF FF reads as -1.
		return (readShort() << 16) | readShort();
	}
	
	
	//
	// Dialog commands
	//
	
	static void invoke(int id)
	{
		event = id;
	}
	
	static void setResult(boolean r)
	{
		result = r;
	}
	
	static void setPhase(int phase)
	{
		currentPhase = phase;
	}
	
	static void setLevel(int map)
	{
		currentMap = map;
	}
	
	static void applyValue(int v)
	{
		compare = v;
	}
	
	// Index of the slot that holds the id, or -1
	
	static int findSlot(int id)
	{
		// Only the first slotCount entries are live. Later entries of slotIds are never searched.
		for (int i = 0; i < slotCount; i++)
		{
			if (slotIds[i] == id)
				return i;
		}
		
		return -1;
	}
	
	static void setSlot(int id, int v)
	{
		int slot = findSlot(id);
		
		if (slot < 0)
		{
			// A new id takes the next free slot, in first-use order. The arrays hold 16, so a 17th
			// distinct id throws.
			slot = slotCount++;
			slotIds[slot] = id;
		}
		
		// An id already present keeps its slot and has its value replaced.
		slotValues[slot] = v;
	}
	
	static void copyArray(int[] from, int fromIndex, int[] to, int toIndex, int length)
	{
		System.arraycopy(from, fromIndex, to, toIndex, length);
	}
	
	
	//
	// Actors
	//
	
	static int scaleByTime(int rate, int time)
	{
		// rate is per 1000 time units and is multiplied before dividing, so small rates are not
		// cut to 0. For example, 5120 at time 50 gives 256, one pixel. Large products overflow
		// int.
		return rate * time / 1000;
	}
	
	// Share of to - from that time covers of period
	
	static int dampedStep(int from, int to, int time, int period)
	{
		// The sign follows to - from, and period 0 throws ArithmeticException. From 0 to 100 with
		// time 50 of period 200 gives 25.
		return (to - from) * time / period;
	}
	
	static void startTimer(int i, int t)
	{
		timerIndex = i;
		timers[i] = t;
		// The clock counts up from 0. Game.frame adds frameTime each frame while isClockRunning is
		// set.
		timerValue = 0;
		isClockRunning = true;
	}
	
	static void holdActor(Actor a)
	{
		focusActor = a;
	}
	
	static void releaseActor(Actor a)
	{
		// Releasing an actor that is not the held one leaves the focus as it is.
		if (focusActor == a)
			focusActor = null;
	}
	
	static int focusIndex()
	{
		return (focusActor == null ? -1 : focusActor.id);
	}
	
	// A type 6 actor's position follows its moving position
	
	static void stepActor(Actor a)
	{
		a.x = a.param[2];
		a.y = a.param[3];
	}
	
	// With a map width, x moved by whole map widths to the copy nearest cameraX
	
	static int wrapCoord(int x, int cameraX, int mapWidth, int focus, int layer)
	{
		if (mapWidth <= 0)
			return x;
		
		// The result ends within half a width of cameraX. With width 1000 and cameraX 0, x 900
		// gives -100 and x 1600 gives -400.
		while (x - cameraX > mapWidth / 2)
			x -= mapWidth;
		
		while (cameraX - x > mapWidth / 2)
			x += mapWidth;
		
		return x;
	}
	
	static int lookupGroup(int layer, boolean b)
	{
		return layer;
	}
	
	static void showHudRow(int row, boolean b)
	{
		hudRows[row][0] = 1;
	}
	
	static void hideHudRow(int row, boolean b)
	{
		hudRows[row][0] = 0;
	}
	
	static void beginSpecialPass()
	{
		System.out.println("special pass");
	}
	
}
