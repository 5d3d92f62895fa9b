/*
 * The game's sprite player and its sound.
 * Stand-ins: refresh() prints the frame it would draw instead of drawing it on a screen, and
 * play() and stop() print the sound they would play or stop instead of using a speaker.
 */


final class SoundPlayer
{

	SpriteSheet frames;
	
	int state = -1;		// animation playing, -1 for none
	int frameIndex;		// position of the frame within the animation
	
	int posX;
	int posY;
	
	private int loops;		// plays left, -1 for ever
	private int time;		// time spent on the current frame
	private int direction;
	
	
	
	
	SoundPlayer(SpriteSheet frames, int x, int y)
	{
		this.frames = frames;
		posX = x;
		posY = y;
	}
	
	// Starts the animation at its first frame; -1 loops repeats it for ever, n plays it n times
	
	final void setAnim(int anim, int loops)
	{
		state = anim;
		frameIndex = 0;
		time = 0;
		this.loops = loops;
	}
	
	// Moves on one frame each 100 time units
	
	final void advance(int time)
	{
		// A finished or unset animation no longer moves, and no time is stored for it.
		if (isFinished())
			return;
		
		// Leftover time carries into the next call: 250 units moves two frames and keeps 50.
		for (this.time += time; this.time >= 100; this.time -= 100)
		{
			// loops -1 never counts down. With loops 1 the decrement reaches 0, so the sprite
			// holds its last frame and isFinished turns true.
			if (frameIndex + 1 < frames.getLength(state))
				frameIndex++;
			else if (loops < 0 || --loops > 0)
				frameIndex = 0;		// next play
			else
				return;		// stays on the last frame
		}
	}
	
	final boolean isFinished()
	{
		// setAnim with loops 0 is finished at once.
		return (state == -1) || (loops == 0);
	}
	
	final void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	final void refresh()
	{
		if (state != -1)
			System.out.println("draw frame " + frames.getFrameAt(state, frameIndex) + " at " + posX + "," + posY + " dir " + direction);
	}
	
	static boolean play(int id)
	{
		// A negative id plays nothing and reports false.
		if (id < 0)
			return false;
		
		System.out.println("sound " + id);
		return true;
	}
	
	static void stop(int id)
	{
		System.out.println("stop sound " + id);
	}
	
}
