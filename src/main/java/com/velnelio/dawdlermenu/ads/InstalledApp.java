/*
 * Keeps a shared static list of the package names of user-installed apps, which the offer parsers
 * use to leave out apps already on the device. refreshInstalledApps rebuilds the list from
 * PackageManager. getInstalledApps builds it on first use and then returns the same list object,
 * so a later refresh empties and refills the list that callers already hold.
 */
package com.velnelio.dawdlermenu.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class InstalledApp
  {
    private static ArrayList cache = null;
    public String packageName = null;
    
    public static void refreshInstalledApps( Context context )
      {
        if( cache != null )
            cache.clear();
        else
            cache = new ArrayList( 32 );
        
        // An exception anywhere in the scan is swallowed, keeping the entries added before it.
        try {
              PackageManager pkgManager = context.getPackageManager();
              List packageList = pkgManager.getInstalledPackages( 0 );
              
              for( int appIndex = 0; appIndex < packageList.size(); appIndex++ )
              {
                PackageInfo pkgInfo = (PackageInfo) packageList.get( appIndex );
                
                // Skip system applications and updated system applications
                if( ( pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 0 && ( pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) == 0 )
                  {
                    InstalledApp app = new InstalledApp();
                    app.packageName = pkgInfo.packageName;
                    cache.add( app );
                  }
              }
            } catch( Exception e ) {}
      }
    
    public static List getInstalledApps( Context ctx )
      {
        if( cache == null )
            refreshInstalledApps( ctx );
        return cache;
      }
    
    public boolean matchesPackage( String otherPackageName )
      {
        if( otherPackageName != null && packageName != null )
          {
            // Exact, case-sensitive comparison; a null on either side means no match.
            return ( packageName.compareTo( otherPackageName ) == 0 );
          }
        else
          return false;
      }
  }
