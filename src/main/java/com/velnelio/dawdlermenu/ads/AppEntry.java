/*
 * Holds one app offer and turns a marker-delimited server string into a list of offers, leaving
 * out apps that are already installed. parseAppList splits records on "#@$" and cuts each record
 * into seven fields using the markers "#1$" to "#7$". It then builds an AppEntry for the record
 * and compares its package name with the shared InstalledApp cache.
 */
package com.velnelio.dawdlermenu.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velnelio.dawdlermenu.R;

import java.util.ArrayList;
import java.util.List;

public class AppEntry
    {
      public String title = null;
      public String summary = null;
      public String description = null;
      public String iconUrl = null;
      public String downloadUrl = null;
      /**
       * The full constructor sets this to slider_icon_myapp when iconUrl is empty, null or the
       * text "null"; otherwise it stays -1.
       */
      public int iconRes = -1;
      public Drawable icon = null;
      public boolean iconLoading = false;
      /**
       * The full constructor clears this when downloadUrl does not contain ".apk"; a null
       * downloadUrl keeps it true.
       */
      public boolean downloadable = true;
      public String packageName = null;
      public String linkUrl = null;
      
      public AppEntry()
        { 
          super();
        }
      
      public AppEntry( Context context, String aTitle, String aSummary, String aDescription, String aIconUrl, String aDownloadUrl, String aPackageName, String aLinkUrl )
        {
          super();
          title = aTitle;
          summary = aSummary;
          description = aDescription;
          iconUrl = aIconUrl;
          downloadUrl = aDownloadUrl;
          iconRes = -1;
          icon = null;
          iconLoading = false;
          downloadable = true;
          packageName = aPackageName;
          linkUrl = aLinkUrl;
          
          // The literal text "null" is treated the same as a missing URL.
          if( iconUrl == null || iconUrl.length() <= 0 || iconUrl.compareTo( "null" ) == 0 )
              iconRes = R.drawable.slider_icon_myapp;
          
          if( this.downloadUrl != null )
            {
              if( this.downloadUrl.indexOf( ".apk" ) < 0 )
                  downloadable = false;
            }            
        }
      
      // #1$ = Title, #2$ = Remark, #3$ = Description, #4$ = Icon URL, #5$ = Download URL, #6$ = Package Name, #7$ = Link URL, #@$ = Record termination
      public static List parseAppList( Context context, String resStr )
        {
          List entryList = null;
          
          // A null context, or input shorter than 20 characters, returns null rather than an empty
          // list.
          if( context != null && resStr != null && resStr.length() >= 20 ) // At least 20 characters
            {
              List insApps = InstalledApp.getInstalledApps( context ); // List of installed applications
            
              entryList = new ArrayList( 6 );
              
              int lastPos = 0;
              int headerPos = -1;
              
              do {
                    headerPos = resStr.indexOf( "#@$", lastPos );
                    if( headerPos == -1 ) // Could not find any more delimiters      
                        break;            
                    final String itemString = resStr.substring( lastPos, headerPos );
                    
                    if( itemString != null && itemString.length() > 0 )
                      {
                        // Each marker ends the field before it: the title comes before "#1$", the
                        // summary before "#2$", and so on up to the link URL before "#7$"; text
                        // between "#7$" and "#@$" is dropped. Searching for each marker from just
                        // after the previous one keeps them in order. Example:
                        // "T#1$S#2$D#3$I#4$U.apk#5$p.q#6$L#7$#@$" gives title "T", download URL
                        // "U.apk" (downloadable), package "p.q" and link "L".
                        final int sep1 = itemString.indexOf( "#1$" );
                        final int sep2 = itemString.indexOf( "#2$", sep1 + 3 );
                        final int sep3 = itemString.indexOf( "#3$", sep2 + 3 );
                        final int sep4 = itemString.indexOf( "#4$", sep3 + 3 );
                        final int sep5 = itemString.indexOf( "#5$", sep4 + 3 );
                        final int sep6 = itemString.indexOf( "#6$", sep5 + 3 );
                        final int sep7 = itemString.indexOf( "#7$", sep6 + 3 );
                                              
                        // A record missing any marker is skipped without error.
                        if( sep1 != -1 && sep2 != -1 && sep3 != -1 && sep4 != -1 && sep5 != -1 && sep6 != -1 && sep7 != -1 )
                          {
                            AppEntry appEntry = new AppEntry( context, itemString.substring( 0, sep1 ), itemString.substring( sep1 + 3, sep2 ), itemString.substring( sep2 + 3, sep3 ), itemString.substring( sep3 + 3, sep4 ), itemString.substring( sep4 + 3, sep5 ), itemString.substring( sep5 + 3, sep6 ), itemString.substring( sep6 + 3, sep7 ) );
                            
                            if( insApps != null )
                              {
                                // Compare the package name of the entry against the list of installed applications
                                int appIndex = 0;
                                
                                String testPackageName = itemString.substring( sep5 + 3, sep6 );
                                
                                // Matching is exact and case-sensitive, through matchesPackage.
                                for( appIndex = 0; appIndex < insApps.size(); appIndex++ )
                                  {
                                    if( ((InstalledApp) insApps.get( appIndex ) ).matchesPackage( testPackageName ) )
                                        break;
                                  }
                                
                                // Only add the entry to the list, if the package name does not correspond with one of the installed applications
                                if( appIndex >= insApps.size() )
                                    entryList.add( appEntry );
                              }
                            else
                              {                              
                                entryList.add( appEntry );
                              }
                          }
                      }                     
                    
                    // Moves past the three-character "#@$"; the loop also stops when the
                    // terminator is the last thing in the string.
                    lastPos = headerPos + 3;
                  } while( lastPos < resStr.length() );            
              
              
            }
          
          return entryList;
        }      
    }
