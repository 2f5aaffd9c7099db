package selectlocation;

import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationFragment;

/**
 * Injects the select-location fragment; the fragment component implements it.
 */
public interface SelectLocationInjector {
  void inject(SelectLocationFragment fragment);
}
