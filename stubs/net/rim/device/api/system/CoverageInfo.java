// Stand-in for the BlackBerry CoverageInfo: the emulated phone has direct network coverage only.
package net.rim.device.api.system;

public class CoverageInfo {
    public static final int COVERAGE_MDS = 4;
    public static final int COVERAGE_BIS_B = 2;

    public static boolean isOutOfCoverage() {
        return false;
    }

    public static boolean isCoverageSufficient(int type) {
        return false;
    }
}
