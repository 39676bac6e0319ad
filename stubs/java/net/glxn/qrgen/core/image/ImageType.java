package net.glxn.qrgen.core.image;

/**
 * Stand-in for QRGen's image types (QRGen for Android is not served): only the type the app asks for.
 */
public enum ImageType {
    JPG
}
