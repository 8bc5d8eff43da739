/*
 * Keeps ad and site settings in Prefs and answers queries about them for the rest of the app. init
 * stores the application context in appContext and starts AdConfigLoader. AdConfigLoader passes
 * the fetched '|'-separated string to parseConfig, which hands each value to applyConfigValue, one
 * preference key per position. The other methods read those keys back, often together with the
 * market identifier from the waps_app_pid string resource, to decide whether ads and secondary
 * features are on and which site domain to use. appContext is shared static state, so init must
 * run before any config is applied.
 */
package com.velnelio.dawdlermenu.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnelio.dawdlermenu.MyApplication;
import com.velnelio.dawdlermenu.R;
import com.jbx.AdView;

import java.util.ArrayList;

public class AdManager
  {
    /**
     * Market identifiers that isKnownMarket compares against the lowercased waps_app_pid resource;
     * all entries are lowercase, so the resource's case does not matter.
     */
    public static ArrayList markets = null;
    /**
     * Set only by init, to the application context; AdConfigLoader and applyConfigValue both use
     * it, so both depend on init having run.
     */
    static Context appContext = null;
    private static LayoutInflater inflater = null;
    
    static
      {
        markets = new ArrayList( 10 );
        markets.add( "hiapk" );
        markets.add( "nduo" );
        markets.add( "appchina" );
        markets.add( "anzhi" );
        markets.add( "lenovo" );
        markets.add( "baidu" );
        markets.add( "huawei" );
        markets.add( "samsung" );
      }
    
    /**
     * Inflates spc_layout with attachToRoot false, so the parent supplies only layout parameters
     * and the caller must add the returned layout to a view itself; an AdView wraps the layout and
     * DisplayAd is called before returning.
     */
    public static LinearLayout inflateAdLayout( Context context, ViewGroup parent )
      {
        LinearLayout adLayout = null;
        
        // The inflater is fetched from the caller's context and reused while the context stays the
        // same.
        if( inflater == null || inflater.getContext() != context )
          inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        adLayout = (LinearLayout) inflater.inflate( R.layout.spc_layout, parent, false );
        AdView adView = new AdView( context, adLayout ); 
        adView.DisplayAd();
          
        return adLayout;
      }
    
    /**
     * Stores one remote config value. fieldNumber is the 1-based position of the value in the '|'
     * list: 1 a1, 2 a2, 3 a3, 4 a4, 5 c3, 6 a7, 7 c6. Positions above 7 are ignored.
     */
    public static void applyConfigValue( Context context, int fieldNumber, String resString )
      {
        // Values are written through appContext from init. Null or empty values and positions
        // below 1 change nothing, so an empty field leaves the stored setting as it was.
        if( context != null )
          {
            if( fieldNumber >= 1 ) 
              {
                if( resString != null )
                  {
                    if( resString.length() > 0 )
                      {
                        switch( fieldNumber )
                          {
                            case 1: // a1
                                // Only the exact text "1" enables; any other non-empty text, such
                                // as "true" or "01", stores false.
                                if( resString.compareTo( "1" ) == 0 ) // Enabled
                                    Prefs.putBoolean( appContext, "a1", true );
                                else
                                  Prefs.putBoolean( appContext, "a1", false ); // Disabled
                                break;
                                
                            case 2: // a2
                                // The value must be a decimal integer; for any other text
                                // Integer.valueOf throws NumberFormatException, which propagates
                                // out of this method.
                                Prefs.putInt( appContext, "a2", Integer.valueOf( resString ).intValue() ); 
                                break;
 
                            case 3: // a3
                                if( resString.compareTo( "1" ) == 0 ) // Enabled
                                    Prefs.putBoolean( appContext, "a3", true );
                                else
                                  Prefs.putBoolean( appContext, "a3", false ); // Disabled
                                break;                                
                            case 4: // a4, Ad features
                                if( resString.compareTo( "1" ) == 0 ) // Enabled
                                    Prefs.putBoolean( appContext, "a4", true );
                                else
                                  Prefs.putBoolean( appContext, "a4", false ); // Disabled
                                break;
                                
                            case 5: // c3
                              Prefs.putString( appContext, "c3", resString ); 
                              break;
                              
                            case 6: // a7, Secondary features
                                if( resString.compareTo( "1" ) == 0 ) // Enabled
                                    Prefs.putBoolean( appContext, "a7", true );
                                else
                                  Prefs.putBoolean( appContext, "a7", false ); // Disabled
                                break;
                              
                            case 7: // c6, Preferred site domain
                              Prefs.putString( appContext, "c6", resString ); 
                              break;
                              
                            default:
                                break;
                          }
                      }
                  }
              }
          }
      }
    
    // Values are separated by '|', the position of each value selects its setting
    public static void parseConfig( Context context, String resStr )
      {
        if( resStr != null )
          {
            if( resStr.length() > 0 )
              {
                // Each value must be followed by '|', and text after the last '|' is not applied.
                // Example: "1|5|0|1|x|1|d|" sets a1 true, a2 5, a3 false, a4 true, c3 "x", a7 true
                // and c6 "d". By contrast, "1||0" applies only a1: the empty second field is
                // skipped but still counts as position 2, and "0" has no closing '|'.
                int startPos = 0;
                int endPos;
                int parseCount = 0;
                String resString;
                
                do {
                      endPos = resStr.indexOf( '|', startPos );
                      if( endPos == -1 )
                          return;
                      resString = resStr.substring( startPos, endPos );
                      parseCount += 1;
                      applyConfigValue( context, parseCount, resString );
                      startPos = endPos + 1;
                    } while( startPos < resStr.length() );
                
              }
          }
        
      }    

    /**
     * True when waps_app_pid, lowercased, equals one of the markets entries; a null or empty
     * resource gives false.
     */
    public static boolean isKnownMarket( Context context ) 
      {
        boolean result = false;
        String marketString = context.getString(R.string.waps_app_pid );
        
        if( marketString != null )
          {
            if( marketString.length() > 0 )
              {
                marketString = marketString.toLowerCase();
                
                for( int mktIndex = 0; mktIndex < markets.size(); mktIndex++ )
                  {
                    if( marketString.compareTo( (String) markets.get( mktIndex ) ) == 0 )
                      {
                        result = true;
                        break;
                      }
                  }
              }
          }
        
        return result;
      }
    
    /**
     * App lists shorter than 20 characters are dropped, and any list already stored under "a5"
     * stays.
     */
    public static void saveApps( Context context, String apps )
      {
        if( apps != null )
          {
            if( apps.length() >= 20 ) // At least 20 characters
                Prefs.putString( context, "a5", apps );
          }
      }
    
    public static boolean isAdEnabled( Context context )
      {
        // Known markets depend on the fetched "a4" flag, which defaults to false before any config
        // is stored. Other markets ignore "a4" and are enabled for the "waps" identifier or when
        // MyApplication.getUseDays() is above 1.
        if( isKnownMarket( context ) )
          {
          return Prefs.getBoolean( context, "a4", false );          
          }
        else
          {
            return ( context.getString( R.string.waps_app_pid ).toLowerCase().compareTo( "waps" ) == 0 || MyApplication.getUseDays() > 1 );
          }
      }    

    /**
     * Same 20-character minimum as saveApps, stored under "a6".
     */
    public static void saveNotices( Context context, String notices )
      {
        if( notices != null )
          {
            if( notices.length() >= 20 ) // At least 20 characters
                Prefs.putString( context, "a6", notices );
          }
      }  
    
    public static boolean isSamsung( Context context )
      {
        String marketString = context.getString(R.string.waps_app_pid );        
        // The comparison is exact after lowercasing, so "Samsung" also counts.
        return ( marketString != null && marketString.length() > 0 && marketString.toLowerCase().compareTo( "samsung" ) == 0 );
      }
    
    public static boolean isMeizu( Context context )
      {
        String marketString = context.getString(R.string.waps_app_pid );        
        // "meizu" is not in markets, so isKnownMarket is false for it and isAdEnabled takes its
        // other branch.
        return ( marketString != null && marketString.length() > 0 && marketString.toLowerCase().compareTo( "meizu" ) == 0 );
      }   
    
    public static boolean isSecondaryEnabled( Context context )
      {
        // Defaults to false until a config with a non-empty sixth field has been applied.
        return Prefs.getBoolean( context, "a7", false );
      }
    
    public static String getAppId( Context context )
      {
        return context.getString( R.string.waps_app_id );
      }
    
    public static String getAppPid( Context context )
      {
        return context.getString( R.string.waps_app_pid );
      }   
    
    public static boolean isFeatureA1Enabled( Context context )
      {
        // Unlike the other flags this defaults to true, so "a1" stays on until a config sets it to
        // anything other than "1".
        return Prefs.getBoolean( context, "a1", true );
      }
    
    public static String getOfficialSiteUrl( Context context )
      {
        String siteDomain = Prefs.getString( context, "c6", "" ); // Check for a preferred site domain name first
        
        if( siteDomain == null || siteDomain.length() <= 0 )
            siteDomain = context.getString( R.string.official_site_url_domain ); // Default domain name
        
        return "http://" + siteDomain + context.getString( R.string.official_site_url_path );
      }
    
    public static String getOfficialSiteDomain( Context context )
      {
        String siteDomain = Prefs.getString( context, "c6", "" ); // Check for a preferred site domain name first
        
        if( siteDomain == null || siteDomain.length() <= 0 )
            siteDomain = context.getString( R.string.official_site_url_domain ); // Default domain name        
        
        // Same domain choice as getOfficialSiteUrl, without the path.
        return "http://" + siteDomain;
      }
    
    public static void init( Context context ) // Fetch the config values asynchronously
      {
        // The application context is stored rather than the caller's context, so the shared field
        // is not tied to the caller's lifetime; each call starts another AdConfigLoader thread.
        appContext = context.getApplicationContext();
        
        AdConfigLoader adLoader = new AdConfigLoader();
        adLoader.start();
      }
  }
