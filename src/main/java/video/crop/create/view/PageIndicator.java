/*
 * Contract for an indicator bound to a ViewPager: it receives the pager's page changes, can
 * forward them to another listener and refreshes on notifyDataSetChanged.
 */
package video.crop.create.view;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
