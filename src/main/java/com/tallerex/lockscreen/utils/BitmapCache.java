/*
 * Keeps one process-wide LRU cache of bitmaps, sized in kilobytes to one eighth of the VM's
 * maximum heap. getBitmap(packageName, resourceId) loads a drawable from another installed
 * package's resources. It caches and returns it only when it is a BitmapDrawable, under the key
 * "package#id".
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class BitmapCache {
	 /**
	  * Created on the first getInstance call; later calls ignore their context argument.
	  */
	 private static BitmapCache instance = null;

	 
     private LruCache<String, Bitmap> cache;
     private Context context;
     
     
     private BitmapCache(Context context) {
         //Get the maximum available memory
         this.context = context;
         // For example, a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
         int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

         //Use 1/8 of the available memory for this memory cache.
         int cacheSize = maxMemory / 8;

         cache = new LruCache<String, Bitmap>(cacheSize){

             // For example, a 100x100 ARGB_8888 bitmap takes 40000 bytes and counts as 39.
             @Override
             protected int sizeOf(String key, Bitmap bitmap) {
                     //The cache size will be measured in kilobytes rather than
                     //number of items.
                 return bitmap.getByteCount() / 1024;
             }

         };

     }

   public static BitmapCache getInstance(Context context) {
         if (instance == null)  {
             instance = new BitmapCache(context);
         }

         return instance;
     }

   public void putBitmap(String key, Bitmap bitmap) {
         cache.put(key, bitmap);
     }

   public Bitmap getBitmap(String key) {
         return cache.get(key);
     }
   
   /**
    * A resourceId of 0 returns null without any lookup. A package that is not installed also gives
    * null, silently. Drawables that are not BitmapDrawables are neither returned nor cached, so
    * each call loads them again.
    */
   public Bitmap getBitmap(String packageName, int resourceId) {
	   Bitmap bitmap = null;
	   if (resourceId != 0) {
		   String key = packageName +"#" + resourceId;
		   if (this.cache.get(key) != null) {
			   bitmap = this.cache.get(key); 
		   } else {
			   try {
				   Class<BitmapDrawable> c = BitmapDrawable.class;
				   Resources res = context.getPackageManager().getResourcesForApplication(packageName);
				   Drawable icon = res.getDrawable(resourceId);
				   if (c.isInstance(icon)) {
					   bitmap =((BitmapDrawable)icon).getBitmap();
					   cache.put(key, bitmap);
				   }
			   }catch (PackageManager.NameNotFoundException nameEx) {
				   
			   } catch (Exception e) {
				e.printStackTrace();
			   }
			 
		   }
	   }
	   return bitmap;
	 }
}
