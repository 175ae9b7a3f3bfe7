/*
 * Records how one ad request ended, for code that polls it: onAdLoaded sets loaded and
 * onAdFailedToLoad stores the reported error, while the close, open and leave callbacks do
 * nothing. Neither field is reset after construction, so a reused instance keeps the earlier
 * result.
 */
package com.welleza.app.model;

import com.google.android.gms.ads.AdListener;

// AdStatusListener checks the status of current ad (loaded or errored)
public class AdStatusListener extends AdListener {
   
   public boolean loaded;
   public int errorCode;
   
   
   public AdStatusListener(){
      loaded = false;
      // -1 means no failure has been reported yet.
      errorCode = -1;
   }
   
   /*
    * Code to be executed when an ad request fails.
    */
   @Override
   public void onAdFailedToLoad(int error) {
      errorCode = error;
   }
   
   @Override
   public void onAdClosed() {
   }
   
   /*
    * Code to be executed when an ad finishes loading.
    */
   @Override
   public void onAdLoaded() {
      loaded = true;
   }
   
   /*
    * Code to be executed when an ad opens an overlay that covers the screen.
    */
   @Override
   public void onAdOpened() {
   }
   
   /*
    * Code to be executed when the user has left the app.
    */
   @Override
   public void onAdLeftApplication() {
   }
}
