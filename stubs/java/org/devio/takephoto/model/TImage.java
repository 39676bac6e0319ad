// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: the image a pick produced.
package org.devio.takephoto.model;

public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The file of the compressed result, or null when compression was not enabled. */
    public String getCompressPath() {
        return compressPath;
    }
}
