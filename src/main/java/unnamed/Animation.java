package unnamed;

import java.util.List;

// A set of animations, each a run of frames shown for some ticks each. The art is missing, so a
// frame is drawn as a blank placeholder: an outline box centred on its point.
public final class Animation
{
	/** [anim][frame]: how many ticks the frame shows. */
	private final int[][] durations;

	/** One line an animation: the tick duration of each of its frames. */
	public Animation(final List<String> lines)
	{
		durations = new int[lines.size()][];

		for (int anim = 0; anim < durations.length; anim++)
		{
			final String[] fields = lines.get(anim).trim().split("\\s+");
			durations[anim] = new int[fields.length];

			for (int frame = 0; frame < fields.length; frame++)
			{
				durations[anim][frame] = Integer.parseInt(fields[frame]);
			}
		}
	}

	public final int frameCount(final int anim)
	{
		return durations[anim].length;
	}

	public final int frameDuration(final int anim, final int frame)
	{
		return durations[anim][frame];
	}

	/** Draws on the Painter of the frame being drawn. A blank box looks the same under any flags. */
	public final void draw(final int anim, final int frame, final int x, final int y, final int flags)
	{
		Painter.current.setColor(0xffffff);
		Painter.current.drawRect(x - 6, y - 6, 12, 12);
	}
}
