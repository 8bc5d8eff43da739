/*
 * Describes menu slots, each with a label, a drawable id and a key, built from a delimited string
 * by parseItems. loadDetails uses a slot's key as a prefix to look up its string resources by name
 * and fill a StepPanel, so resource names must follow the key-plus-suffix pattern.
 */
package com.velnelio.dawdlermenu.ads;

import android.content.Context;

import com.velnelio.dawdlermenu.d.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AdSlot
    {
      public String label = null;
      public int iconId = -1;
      public String key = null;
      
      public AdSlot(){}
      
      public AdSlot( Context context, String aLabel, String iconRef, String aKey )
        {
          label = aLabel;
          iconId = AppUtils.getDrawableId( context, iconRef );
          key = aKey;
        }
      
      // Items end with "@#@", fields are separated by "#@#": icon, key, label
      public static List parseItems( Context context, String itemsString )
        {
          // Example: "ic#@#k#@#L@#@" gives icon "ic", key "k" and label "L". The key is everything
          // between the first and last "#@#", so extra separators stay inside it. Text after the
          // final "@#@" is ignored. Null is returned for a null context or for null or empty
          // input; otherwise the result is a list, which may be empty.
          int lastPos = 0;
          int headerPos = -1;
          
          List itemList = null;
          
          if( context != null && itemsString != null && itemsString.length() > 0 )  
            {           
              itemList = new ArrayList( 32 );
              
              do {
                    headerPos = itemsString.indexOf( "@#@", lastPos );
                    if( headerPos == -1 ) // Could not find any more delimiters      
                        break;            
                    final String itemString = itemsString.substring( lastPos, headerPos );
                    
                    final int firstDelimPos = itemString.indexOf( "#@#" );
                    final int lastDelimPos = itemString.lastIndexOf( "#@#" );
                    
                    final String iconRes = itemString.substring( 0, firstDelimPos );
                    final String labelString = itemString.substring( lastDelimPos + 3 );
                    final String keyString = itemString.substring( firstDelimPos + 3, lastDelimPos );
                    
                    itemList.add( new AdSlot( context, labelString, iconRes, keyString ) );                        
                    
                    // Skips the three characters of "@#@" so that the next item starts right after
                    // it.
                    lastPos = headerPos + 3;
                  } while( lastPos < itemsString.length() );            
            }
          
          return itemList;
        }
      
      public static StepPanel loadDetails( Context context, AdSlot item )
      {
        StepPanel details = null;
        
        if( context != null )
          {
            if( item != null )
              {
                // A slot without a key yields null rather than an empty panel.
                if( item.key != null && item.key.length() > 0 )
                  {
                    details = new StepPanel();
                    
                    details.titleResId = AppUtils.getStringId( context, item.key + "_title" );
                    details.noteResId = AppUtils.getStringId( context, item.key + "_summary" );
                    details.materialResId = AppUtils.getStringId( context, item.key + "_material" );
                    details.methodResId = AppUtils.getStringId( context, item.key + "_steps" );
                    details.attentionResId = AppUtils.getStringId( context, item.key + "_attention" );
                    
                    // The summary image is looked up indirectly: a string resource named key +
                    // "_summary_image" holds the name of a drawable, which getDrawableId then
                    // resolves; a -1 from getStringId is treated as not found.
                    int summaryImgId = AppUtils.getStringId( context, item.key + "_summary_image" );
                    
                    if( summaryImgId == -1 ) // Could not find it
                        details.iconResId = -1;
                    else
                      {
                        try
                          {
                            String summaryImgStr = context.getString( summaryImgId );

                            if( summaryImgStr != null && summaryImgStr.length() > 0 )
                                details.iconResId = AppUtils.getDrawableId( context, summaryImgStr );
                            else
                              details.iconResId = -1;
                          }
                        catch( Exception e )
                          {
                            // Any failure reading that string leaves the panel without an icon
                            // (-1) instead of failing the whole lookup.
                            details.iconResId = -1;
                          }                        
                      }
                  }
              }
          }
        
        return details;
      }
    }
