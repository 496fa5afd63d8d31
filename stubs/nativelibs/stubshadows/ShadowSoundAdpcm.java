package stubshadows;

import com.ralsavik.Utility.SoundAdpcm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library SoundAdpcm (not to be had here), as a Robolectric shadow named in
 * robolectric.properties: the class loads without the library, and the sound level that the live
 * screens read is measured on the 16-bit little-endian samples as they come.
 */
@Implements( SoundAdpcm.class )
public class ShadowSoundAdpcm
{
	private static int levelMax;

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static int getPCMMaxValue( byte[] pcm )
	{
		int max = 0;
		for( int i = 0; i + 1 < pcm.length; i += 2 )
		{
			max = Math.max( max, Math.abs( ( short ) ( ( pcm[ i ] & 0xff ) | ( pcm[ i + 1 ] << 8 ) ) ) );
		}
		levelMax = Math.max( levelMax, max );
		return max;
	}

	@Implementation
	protected static int getLevelMax()
	{
		return levelMax;
	}

	@Implementation
	protected static void resetPCMValues()
	{
		levelMax = 0;
	}
}
