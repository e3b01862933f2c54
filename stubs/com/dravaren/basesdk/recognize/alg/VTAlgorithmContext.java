// Stand-in for the upload decision of the native K12SDK library (not available as a package).
// Plain Java: the upload target 0 none, 1 page, 2 finger, 3 page and finger, from the detector,
// device and book states.
package com.dravaren.basesdk.recognize.alg;

public class VTAlgorithmContext {
    /** Whether the last page request found a page; finger positions need its location data. */
    private boolean pageKnown;

    /**
     * @param dState      VTStateDetector state
     * @param deviceState 1 normal, 2 the detector was reset (recognize again)
     * @param brsState    1 no news, 2 the last page request failed, 4 it found a page
     */
    public int a(int dState, int deviceState, int brsState) {
        if (brsState == 4) {
            pageKnown = true;
        } else if (brsState == 2) {
            pageKnown = false;
        }
        if (deviceState == 2) {
            pageKnown = false;
            return 1;
        }
        if (dState == VTStateDetector.STATE_STEADY) {
            return pageKnown ? 3 : 1;
        }
        return 0;
    }
}
