/*
 * Stand-in for the maker's GIF view's image type (lib.kuaibao.widget.gifview.GifImageType): how a
 * GifView shows an image while it decodes.
 */
package lib.kuaibao.widget.gifview;

public enum GifImageType {
	/** 解码时先显示第一帧 */
	COVER
}
