package com.ixdelor.weather;

public final class BuildFlags {
	
   /**
    * parseBoolean is not a constant expression, so these values are read at run time, not inlined.
    */
   public static final boolean firstFlag = Boolean.parseBoolean("false");
   
   public static final boolean secondFlag = Boolean.parseBoolean("true");
   
   public static final boolean thirdFlag = Boolean.parseBoolean("false");

   public static final boolean proVersion = firstFlag, isFullVersion = firstFlag;

   public static final boolean adsEnabled = secondFlag, showAds = secondFlag;

   public static final boolean testAds = thirdFlag;

}
