/*
 * Apache HTTP client that sends a User-Agent built from the app version, Android release, and
 * device manufacturer and model. For example, it reads "TCLive/<version> (android; <release>;
 * <manufacturer>/<model>)". It uses a redirect handler that tells the given callback about each
 * response checked for redirection before the default handler decides.
 */
package com.ralsavik.Utility;

import android.os.Build;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HttpContext;

public class TCHttpClient  extends DefaultHttpClient
{
    private HTTPConnect.Callback mDelegate = null;


    @Override
  protected RedirectHandler createRedirectHandler()
    {
        // The handler is given the delegate stored in the constructor. A null delegate just
        // disables the notification.
        return new TCRedirectHander(mDelegate);
    }
    public TCHttpClient(HTTPConnect.Callback inDelegate) {
        this.mDelegate = inDelegate;
        
        String useragent;
        String deviceName;
        String platformVersion;
        String tclive_version;
        
        tclive_version = Stdlib.getVersion();
        platformVersion = Build.VERSION.RELEASE;
        deviceName = Build.MANUFACTURER + "/" + Build.MODEL;
        useragent = "TCLive/" + tclive_version
                + " (android; " + platformVersion + "; " + deviceName + ")";
          
        this.getParams().setParameter(CoreProtocolPNames.USER_AGENT, useragent);
    }


    public class TCRedirectHander extends DefaultRedirectHandler  {

        private HTTPConnect.Callback mDelegate = null;

    
        public TCRedirectHander(HTTPConnect.Callback inDelegate) {
                super();

                mDelegate = inDelegate;
        }
      
      
        /**
         * The callback is informed for every response checked, including ones that turn out not to
         * be redirects. The return value comes unchanged from DefaultRedirectHandler.
         */
        @Override public boolean isRedirectRequested(HttpResponse response, HttpContext context)
        {
                if (mDelegate != null) {
                        mDelegate.connectionWillRedirect(context, response);
                }

                return super.isRedirectRequested(response, context);
        }   
    }    	
}
