// Stand-in for BGABanner's BGALocalImageSize (not served): the size range local banner images are shown at.
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    public final int maxWidth, maxHeight, minWidth, minHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minWidth = (int) minWidth;
        this.minHeight = (int) minHeight;
    }
}
