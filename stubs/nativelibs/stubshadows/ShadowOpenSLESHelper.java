package stubshadows;

import com.obvinor.TCCodec.opensl.OpenSLESHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native TCCodecOpenSL library's set-up (not to be had here), as a Robolectric shadow named
 * in robolectric.properties: the class loads without the library; the players are ShadowSLAudioPlayer.
 */
@Implements( OpenSLESHelper.class )
public class ShadowOpenSLESHelper
{
	@Implementation
	protected static void __staticInitializer__()
	{
	}
}
