// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: how a picked image is cropped.
package org.devio.takephoto.model;

/**
 * The crop is centred: to outputX x outputY (scaled) when both are set, otherwise the image is kept whole.
 */
public class CropOptions {
    private int outputX;
    private int outputY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /** Own crop screen or a crop app: here the crop is always done in process, without a screen. */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
