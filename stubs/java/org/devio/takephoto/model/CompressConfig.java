// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: how a result is compressed.
package org.devio.takephoto.model;

/**
 * The result is scaled down to maxPixel on its longer side and saved as JPEG within maxSize KB (as far as
 * the JPEG quality allows); 0 means no limit.
 */
public class CompressConfig {
    private int maxSize;
    private int maxPixel;
    private boolean reserveRaw;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    /** Whether the raw file the camera wrote is kept after the result is made. */
    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        /** The largest size of the result in KB. */
        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            config.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
