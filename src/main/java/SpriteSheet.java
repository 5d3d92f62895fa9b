/*
 * A sprite's animations and frames.
 * The game's art is missing, so every sheet is a blank placeholder: a few animations of a few
 * empty frames, each with frame data 0.
 */


final class SpriteSheet
{

	private int[][] animations;	// frame numbers of each animation
	private int[] frameData;
	
	
	
	
	SpriteSheet(int animationCount, int length)
	{
		animations = new int[animationCount][length];
		// One data entry per frame number, all 0.
		frameData = new int[animationCount * length];
		
		// Frame numbers run on across animations: frame i of animation a is a * length + i. On a 4
		// by 3 sheet, animation 2 starts at frame 6.
		for (int a = 0; a < animationCount; a++)
			for (int i = 0; i < length; i++)
				animations[a][i] = a * length + i;
	}
	
	// Number of animations
	
	final int frameCount()
	{
		return animations.length;
	}
	
	final int getLength(int anim)
	{
		return animations[anim].length;
	}
	
	final int getFrameAt(int anim, int index)
	{
		return animations[anim][index];
	}
	
	final int getFrameData(int frame)
	{
		return frameData[frame];
	}
	
}
