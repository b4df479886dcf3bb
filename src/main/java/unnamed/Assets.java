package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

// The game's data, loaded once when it starts.
public final class Assets
{
	/** [13] is the cursor's. */
	public static final Animation[] animations = new Animation[14];

	public static final void load() throws IOException
	{
		animations[13] = new Animation(lines("/cursor.txt"));
	}

	/** The lines of a plain text resource. */
	static final List<String> lines(final String name) throws IOException
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(Assets.class.getResourceAsStream(name), StandardCharsets.UTF_8)))
		{
			return reader.lines().collect(Collectors.toList());
		}
	}
}
