/*
 * Callback pair that reports whether a scroll moved down or up.
 */
package video.crop.create.view;

public interface ScrollDirectionListener {
	public void onScrollDown();

	public void onScrollUp();
}
