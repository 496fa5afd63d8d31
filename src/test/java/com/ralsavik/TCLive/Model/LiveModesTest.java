package com.ralsavik.TCLive.Model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.OverlayViewControllerTest;
import com.ralsavik.domainmodule.infra.live.LiveMode;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live modes of the stub's v3 API (GET /livemodes on iapi.streaming.example, fetched by
 * ApiV3LiveModeHolder with solreza=1) become what LiveModeManager.createStreamConfig gives for the chosen id.
 */
@RunWith( RobolectricTestRunner.class )
public class LiveModesTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void aServedModeIsTheStreamConfigOfItsId() throws Exception
	{
		BaseApplication app = OverlayViewControllerTest.signIn( "gina", "7007", "Gina" );
		LiveModeManager modes = app.getLiveState();

		// Fetches the legacy list (livemode command) and the v3 modes; the user then picks "hq".
		modes.fetchLiveModeList( new Handler( Looper.getMainLooper() ) );
		waitFor( () -> "vbr".equals( modes.createStreamConfig( false ).getVideo().getH264EncodeMode() )
				&& !app.getSharedPreferences( "TCViewer", Context.MODE_PRIVATE ).getString( "pref_key_live_mode_list", "" ).isEmpty() );
		assertEquals( "Auto", modes.createStreamConfig( false ).getName() ); // the default id, now as served
		modes.selectLiveMode( "hq" );
		LiveMode hq = modes.createStreamConfig( false );
		boolean threeG = app.isNetworkConnected(); // the manager's choice of the 3G parameters
		assertEquals( "hq", hq.getLiveCode() );
		assertEquals( "High quality", hq.getName() );
		assertEquals( "vbr", hq.getVideo().getH264EncodeMode() );
		assertEquals( threeG ? 500000 : 800000, hq.getVideo().getH264BitRate() );
		assertEquals( 480, hq.getImage().getWidth() );
		assertTrue( hq.getUseCamera() );

		// A group-live mode (served only with solreza=1), stored as the current mode as the app stores a pick.
		app.getSharedPreferences( "TCViewer", Context.MODE_PRIVATE ).edit()
				.putString( "pref_key_current_live_mode",
						"group.solreza,R3JvdXA=,R3JvdXA=,R3JvdXA=,10,10,16,16,0,0,5716,4891,1,1,0,0,320,320,180,180,1,1,1,1,0" )
				.commit();
		LiveMode group = modes.createStreamConfig( false );
		assertEquals( "group.solreza", group.getLiveCode() );
		assertEquals( "Group live", group.getName() );
		assertEquals( threeG ? 250000 : 400000, group.getVideo().getH264BitRate() );
		assertTrue( modes.isSolreza() );
	}
}
