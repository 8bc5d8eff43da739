/*
 * Holds one promoted item and parses the marker-delimited server string that describes promotions.
 * parseEntries splits records on "#@$" and cuts each into eight fields using "#1$" to "#8$". It
 * keeps an "apk" entry only when its package is not in the shared InstalledApp cache, and keeps
 * entries of other formats in every case. parseTitle, parseSummary and parseRating read single
 * fields out of one record using the same markers, and isNonHttpUrl classifies a URL string.
 */
package com.velnelio.dawdlermenu.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PromoEntry
    {
      public String title = null;
      public String format = null; // "apk" for application packages
      public String summary = null;
      public String iconUrl = null;
      public String category = null;
      /**
       * Kept as the text exactly as received; parseRating reads the same field from a raw record.
       */
      public String rating = null;
      public String packageName = null;
      public String downloadUrl = null;
      
      public PromoEntry(){}
      
      public PromoEntry( Context context, String aTitle, String aFormat, String aSummary, String aIconUrl, String aCategory, String aRating, String aPackageName, String aDownloadUrl )
        {
          title = aTitle;
          format = aFormat;
          summary = aSummary;
          iconUrl = aIconUrl;
          category = aCategory;
          rating = aRating;
          packageName = aPackageName;
          downloadUrl = aDownloadUrl;
        }    
      
      /**
       * Returns the text before the first "#1$", which is the title field, or null when the marker
       * is missing or at position 0. Example: "T#1$apk#2$" gives "T". resStr must not be null.
       */
      public static String parseTitle( String resStr )
        {
          String titleString = null;
          
          final int firstDelim = resStr.indexOf( "#1$" );
          
          if( firstDelim != -1 && firstDelim > 0 )
            {
              titleString = resStr.substring( 0, firstDelim );
              if( titleString == null || titleString.length() <= 0 )
                  titleString = null;
            }
          
          return titleString;
        }    
      
      public static List parseEntries( Context context, String resStr )
        {
          List entryList = null;
          
          // A null context, or input shorter than 20 characters, returns null; otherwise the
          // result is a list, possibly empty.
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
                        // The fields are, in order, title, format, summary, icon URL, category,
                        // rating, package name and download URL, each ended by the next marker
                        // from "#1$" to "#8$". Example: "T#1$apk#2$S#3$I#4$C#5$4#6$p.q#7$U#8$#@$"
                        // gives format "apk", rating "4" and package "p.q". A record missing any
                        // marker is skipped.
                        final int sep1 = itemString.indexOf( "#1$" );
                        final int sep2 = itemString.indexOf( "#2$", sep1 + 3 );
                        final int sep3 = itemString.indexOf( "#3$", sep2 + 3 );
                        final int sep4 = itemString.indexOf( "#4$", sep3 + 3 );
                        final int sep5 = itemString.indexOf( "#5$", sep4 + 3 );
                        final int sep6 = itemString.indexOf( "#6$", sep5 + 3 );
                        final int sep7 = itemString.indexOf( "#7$", sep6 + 3 );
                        final int sep8 = itemString.indexOf( "#8$", sep7 + 3 );
                                              
                        if( sep1 != -1 && sep2 != -1 && sep3 != -1 && sep4 != -1 && sep5 != -1 && sep6 != -1 && sep7 != -1 && sep8 != -1 )
                          {
                            PromoEntry promoEntry = new PromoEntry( context, itemString.substring( 0, sep1 ), itemString.substring( sep1 + 3, sep2 ), itemString.substring( sep2 + 3, sep3 ), itemString.substring( sep3 + 3, sep4 ), itemString.substring( sep4 + 3, sep5 ), itemString.substring( sep5 + 3, sep6 ), itemString.substring( sep6 + 3, sep7 ), itemString.substring( sep7 + 3, sep8 ) );
                            
                            // Only apk entries are filtered against installed packages; entries of
                            // other formats are kept even if their packageName matches an
                            // installed app.
                            if( insApps != null && promoEntry.isApk() )
                              {
                                // Compare the package name of the entry against the list of installed applications
                                int appIndex = 0;
                                
                                for( appIndex = 0; appIndex < insApps.size(); appIndex++ )
                                  {
                                    if( ((InstalledApp) insApps.get( appIndex ) ).matchesPackage( promoEntry.packageName ) )
                                        break;
                                  }
                                
                                // Only add the entry to the list, if the package name does not correspond with one of the installed applications
                                if( appIndex >= insApps.size() )
                                    entryList.add( promoEntry );
                              }
                            else
                              {                              
                                entryList.add( promoEntry );
                              }
                          }
                      }                     
                    
                    // Steps over the three-character "#@$"; text after the last terminator is
                    // ignored.
                    lastPos = headerPos + 3;
                  } while( lastPos < resStr.length() );            
              
              
            }
          
          return entryList;
        }
      
      /**
       * Returns the summary field, the text between "#2$" and "#3$", or null when either is absent
       * or the field is empty. Example: "T#1$apk#2$S#3$" gives "S".
       */
      public static String parseSummary( String resStr )
        {
          String summaryString = null;
          
          final int firstDelim = resStr.indexOf( "#2$" );
          // If "#2$" is missing, the search for "#3$" starts at index 2 and the check below still
          // returns null.
          final int lastDelim = resStr.indexOf( "#3$", firstDelim + 3 );
          
          if( firstDelim != -1 && lastDelim != -1 )
            {
              summaryString = resStr.substring( firstDelim + 3, lastDelim );
              if( summaryString == null || summaryString.length() <= 0 )
                  summaryString = null;
            }
          
          return summaryString;
        } 
      
      /**
       * Returns the rating field, the text between "#5$" and "#6$", or null when either is absent
       * or the field is empty.
       */
      public static String parseRating( String resStr )
        {
          String ratingString = null;
          
          final int firstDelim = resStr.indexOf( "#5$" );
          // These are the same markers that parseEntries uses for the rating field, so a record
          // containing "C#5$4#6$p.q" gives "4".
          final int lastDelim = resStr.indexOf( "#6$", firstDelim + 3 );
          
          if( firstDelim != -1 && lastDelim != -1 )
            {
              ratingString = resStr.substring( firstDelim + 3, lastDelim );
              if( ratingString == null || ratingString.length() <= 0 )
                  ratingString = null;
            }
          
          return ratingString;
        }       
      
      public static boolean isNonHttpUrl( String urlStr )
        {
          boolean result = true;
          
          if( urlStr != null && urlStr.length() > 0 )
            {
              urlStr = urlStr.toLowerCase();
              
              if( urlStr.compareTo( "null" ) != 0 && urlStr.indexOf( "http://" ) >= 0 )
                  result = false;
            }
          
          return result;
        }      
      
      public boolean isApk()
        {
          // Case-sensitive: "APK" does not count, so such entries skip the installed-app filter in
          // parseEntries.
          return ( this.format != null && this.format.compareTo( "apk" ) == 0 );
        }
    }
