/*
 * Fixed build switches turn ads on and test ads off, and both version flags copy firstFlag, which
 * is false.
 */
package com.ixdelor.weather;

public final class BuildFlags {
	
   public static final boolean firstFlag = Boolean.parseBoolean("false");
   
   public static final boolean adsEnabled = Boolean.parseBoolean("true");
   
   public static final boolean testAds = Boolean.parseBoolean("false");

   public static final boolean proVersion = firstFlag, isFullVersion = firstFlag;

}
