/*
 * Application subclass that, when the process starts, stores the application context in a static
 * field, resets the shared location and builds the NetworkManager that other classes reach through
 * ElriVan.mNetManager.
 */
package com.elrivan.sjsolutionz;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.elrivan.sjsolutionz.network.NetworkManager;

public class ElriVan extends Application
{
  public static Context mAppContext;
  /**
   * LoginActivity submits its login request through this; it is set in onCreate, which Android
   * runs before any activity starts.
   */
  public static NetworkManager mNetManager;
  public static Location mCurrentLocation;

  public ElriVan()
  {

  }

  public void onCreate()
  {
    super.onCreate();
    initApplication(getApplicationContext());
  }

  private void initApplication(Context context)
  {
    ElriVan.mAppContext = context;
    ElriVan.mCurrentLocation = null;
    mNetManager = NetworkManager.getInstance(ElriVan.mAppContext,
            NetworkManager.REQUEST_TIMEOUT,
            NetworkManager.RETRY_COUNT);
  }
}
