// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: how a picked image is cropped.
package org.devio.takephoto.model;

/**
 * The crop is centred: to outputX x outputY (scaled) when both are set, otherwise to the largest part of
 * aspectX:aspectY when both are set, otherwise the image is kept whole.
 */
public class CropOptions {
    private int outputX;
    private int outputY;
    private int aspectX;
    private int aspectY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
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

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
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
