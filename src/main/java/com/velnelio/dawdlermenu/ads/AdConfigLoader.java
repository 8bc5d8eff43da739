/*
 * Runs the ad config refresh on a background thread started by AdManager.init. After short pauses
 * it reloads the installed app list. When AppUtils.loadVersion and UpdateService.hasVersionChanged
 * both return true, it fetches the remote config and applies it through AdManager.parseConfig,
 * records the version under "c1", and asks FetchManager for the app list and, when enabled, the
 * notice list.
 */
package com.velnelio.dawdlermenu.ads;

import com.velnelio.dawdlermenu.net.FetchManager;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.velnelio.dawdlermenu.sevices.UpdateService;
import com.jbx.AppConnect;

// Fetch the config values asynchronously
class AdConfigLoader extends Thread
  {
    @Override
    public void run()
      {
        // Nap for 3 seconds first
        try
          {
            Thread.sleep( 3000 );
          }
        catch( Exception e ) {} // Do nothing
        
        // AppEntry and PromoEntry filter their offers against this shared cache, so it is rebuilt
        // before any new lists are requested.
        InstalledApp.refreshInstalledApps( AdManager.appContext ); // Reload installed applications
        
        try
          {
            Thread.sleep( 1000 );
          }
        catch( Exception e ) {} // Do nothing
        
        if( AppUtils.loadVersion( AdManager.appContext ) )
          {
            if( UpdateService.hasVersionChanged( AdManager.appContext ) )
              {
                AppConnect appConnect = null;
                
                if( AdManager.appContext != null )
                   appConnect = AppConnect.getInstance( AdManager.appContext );
            
                if( appConnect != null )
                  {
                    String result = appConnect.getConfig_Sync( "Dawdler_AdSets" ); // a1, a2, a3, a4, c3, a7, c6
                    AdManager.parseConfig( AdManager.appContext, result );
                    
                    // The version is recorded only for a non-empty reply, so a failed or empty
                    // fetch leaves "c1" as it was.
                    if( result != null && result.length() > 0 )
                        Prefs.putString( AdManager.appContext, "c1", AppUtils.getVersion() );
                    
                    final FetchManager fetchMgr = FetchManager.getInstance( AdManager.appContext );
                    fetchMgr.requestApps();
                    
                    // This reads "a7", which parseConfig has just written above, so whether
                    // notices are requested follows the freshly fetched setting.
                    if( AdManager.isSecondaryEnabled( AdManager.appContext ) )
                        fetchMgr.requestNotices();                
                  }
              }
          }
      }
  }
