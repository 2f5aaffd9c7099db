package scannerselectandmove;

import com.ixrozo.norvano.ui.prinoZa.scannerSelectAndMove.ScannerSelectAndMoveFragment;

/**
 * Injects the camera scan-to-move fragment; the fragment component implements it.
 */
public interface ScannerSelectAndMoveInjector {
  void inject(ScannerSelectAndMoveFragment fragment);
}
