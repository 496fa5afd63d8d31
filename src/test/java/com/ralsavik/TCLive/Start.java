package com.ralsavik.TCLive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServerRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): the manifest's Application, then its launcher activity, inside Robolectric.
 * -Dtaps=a,b,... taps each in turn on the screen in front (a view id name, or a text it shows, or the start of one:
 * a dialog button, a list's row), follows
 * the activities they start, and after each step prints the texts shown and writes target/screens/NN.png.
 * Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "w360dp-h640dp-xhdpi" )
public class Start
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	private int step;

	/**
	 * The activities under the one in front, each with the intent that started the one above it.
	 */
	private final Deque<Activity> below = new ArrayDeque<>();
	private final Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();

	@Test
	public void start() throws Exception
	{
		// The manifest's content providers start before the launcher, as Android starts them.
		new com.ralsavik.login.LoginScreensTest().startProviders();
		// The microphone gives sound at its own pace, as a device's does (Robolectric's answers at once).
		OverlayViewControllerTest.pacedMicrophone();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( RuntimeEnvironment.getApplication().getPackageName() );
		Activity front = open( launch );
		front = follow( front );
		show( front );
		for( String tap : System.getProperty( "taps", "" ).split( "," ) )
		{
			if( tap.trim().isEmpty() )
			{
				continue;
			}
			System.out.println( "== tap " + tap.trim() );
			tap( front, tap.trim() );
			settle();
			Activity next = follow( front );
			// A screen it opens asks for its own data too.
			if( next != front )
			{
				settle();
				next = follow( next );
			}
			front = next;
			show( front );
		}
	}

	/**
	 * The app's requests run on worker threads: two seconds for them to answer, and for the screen to draw what
	 * they brought (its clock goes on with them).
	 */
	private static void settle() throws InterruptedException
	{
		for( int i = 0; i < 20; i++ )
		{
			shadowOf( Looper.getMainLooper() ).idleFor( java.time.Duration.ofMillis( 100 ) );
			Thread.sleep( 100 );
		}
	}

	/**
	 * Opens what the activity in front started; when it has finished, goes back to the one below
	 * and hands it the result.
	 */
	private Activity follow( Activity front ) throws ClassNotFoundException
	{
		while( true )
		{
			ShadowActivity.IntentForResult next = shadowOf( front ).getNextStartedActivityForResult();
			if( next != null && next.intent.getComponent() != null )
			{
				System.out.println( "== opens " + next.intent.getComponent().getShortClassName() );
				if( !front.isFinishing() )
				{
					below.push( front );
					started.push( next );
				}
				front = open( next.intent );
			}
			else if( next != null )
			{
				System.out.println( "== starts outside the app: " + next.intent );
			}
			else if( front.isFinishing() && !below.isEmpty() )
			{
				ShadowActivity.IntentForResult request = started.pop();
				Activity back = below.pop();
				if( request.requestCode >= 0 )
				{
					shadowOf( back ).receiveResult( request.intent, shadowOf( front ).getResultCode(), shadowOf( front ).getResultIntent() );
				}
				front = back;
				shadowOf( Looper.getMainLooper() ).idle();
			}
			else
			{
				return front;
			}
		}
	}

	@SuppressWarnings( "unchecked" )
	private static Activity open( Intent intent ) throws ClassNotFoundException
	{
		Class<? extends Activity> type = ( Class<? extends Activity> ) Class.forName( intent.getComponent().getClassName() );
		Activity activity = Robolectric.buildActivity( type, intent ).setup().visible().get();
		shadowOf( Looper.getMainLooper() ).idle();
		return activity;
	}

	private static Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void tap( Activity front, String tap )
	{
		Dialog dialog = dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
		// "back" leaves the screen in front, as the back key does.
		if( tap.equals( "back" ) )
		{
			front.onBackPressed();
			return;
		}
		// "id=text" types the text into the field of that id name.
		if( tap.contains( "=" ) )
		{
			String[] field = tap.split( "=", 2 );
			( (TextView) root.findViewById( front.getResources().getIdentifier( field[0], "id", front.getPackageName() ) ) ).setText( field[1] );
			return;
		}
		int id = front.getResources().getIdentifier( tap, "id", front.getPackageName() );
		View view = id != 0 ? root.findViewById( id ) : null;
		if( view == null && id != 0 )
		{
			view = front.getWindow().getDecorView().findViewById( id );
		}
		if( view == null )
		{
			view = byText( root, tap, false );
		}
		// A text may be named by its start (a comma in -Dtaps splits it).
		if( view == null )
		{
			view = byText( root, tap, true );
		}
		if( view == null )
		{
			throw new IllegalArgumentException( "nothing to tap: " + tap );
		}
		// A list's row is tapped as a row: its list hears it, or the row's own listener in a RecyclerView.
		for( View row = view; row.getParent() instanceof View; row = (View) row.getParent() )
		{
			if( row.getParent() instanceof RecyclerView )
			{
				row.performClick();
				return;
			}
			if( row.getParent() instanceof AdapterView )
			{
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView( row );
				list.performItemClick( row, position, list.getItemIdAtPosition( position ) );
				return;
			}
		}
		// A label is tapped through the row that holds it.
		while( !view.isClickable() && view.getParent() instanceof View )
		{
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View byText( View view, String text, boolean start )
	{
		String shown = view instanceof TextView && view.isShown() ? String.valueOf( ( ( TextView ) view ).getText() ).toLowerCase() : null;
		if( shown != null && ( start ? shown.startsWith( text.toLowerCase() ) : shown.equals( text.toLowerCase() ) ) )
		{
			return view;
		}
		if( view instanceof ViewGroup )
		{
			for( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ )
			{
				View found = byText( ( ( ViewGroup ) view ).getChildAt( i ), text, start );
				if( found != null )
				{
					return found;
				}
			}
		}
		return null;
	}

	private void show( Activity front ) throws Exception
	{
		System.out.println( "== screen " + front.getClass().getSimpleName() + ( front.isFinishing() ? " (finished)" : "" ) );
		shot( front.getWindow().getDecorView(), front.getClass().getSimpleName() );
		Dialog dialog = dialog();
		if( dialog != null )
		{
			System.out.println( "== dialog" );
			shot( dialog.getWindow().getDecorView(), "dialog" );
		}
	}

	private void shot( View root, String name ) throws Exception
	{
		print( root );
		if( root.getWidth() == 0 || root.getHeight() == 0 )
		{
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		File file = new File( "target/screens", String.format( "%02d-%s.png", step++, name ) );
		file.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "   (picture: " + file + ")" );
	}

	private static void print( View view )
	{
		if( !view.isShown() )
		{
			return;
		}
		if( view instanceof TextView && ( ( TextView ) view ).getText().length() > 0 )
		{
			System.out.println( "   " + ( ( TextView ) view ).getText() );
		}
		if( view instanceof ViewGroup )
		{
			for( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ )
			{
				print( ( ( ViewGroup ) view ).getChildAt( i ) );
			}
		}
	}
}
