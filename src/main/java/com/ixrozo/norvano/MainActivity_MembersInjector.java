package com.ixrozo.norvano;

import com.ixrozo.norvano.activity.MainActivity;

import usecases.GetVesselDataUseCase;

/** Sets the main screen's members that DaggerAppComponent injects and no field setter covers. */
public final class MainActivity_MembersInjector {
  private MainActivity_MembersInjector() {
  }

  public static void injectGetVesselDataUseCase(MainActivity instance, GetVesselDataUseCase getVesselDataUseCase) {
    instance.getVesselDataUseCase = getVesselDataUseCase;
  }
}
