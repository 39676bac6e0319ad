// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: the result of a pick.
package org.devio.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
