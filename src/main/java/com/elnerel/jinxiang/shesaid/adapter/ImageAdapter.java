/*
 * Feeds a ViewPager with pages built from a single StoryDetail. Position 0 is a title page, and
 * each later position maps to the detail at index position - 1. Each page is inflated fresh, added
 * to the container and returned as its own key, then removed on destroy. Button taps call back
 * into StoryDetailAty, so the context passed in must be that activity, or the cast fails on the
 * first tap.
 */
package com.elnerel.jinxiang.shesaid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.shesaid.bean.StoryDetail;
import com.elnerel.jinxiang.shesaid.bean.StoryMallSaleDetail;
import com.elnerel.jinxiang.shesaid.ui.StoryDetailAty;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The pages of a story: first its title page (name, description, "more"), then one page per
 * picture with its text and, when it shows a product, a buy button.
 */
public class ImageAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The details list is read on every count and page build, so changes to it need
     * notifyDataSetChanged before the pager shows them.
     */
    private final StoryDetail storyDetail;

    public ImageAdapter(Context context, StoryDetail storyDetail) {
        this.context = context;
        this.storyDetail = storyDetail;
    }

    @Override
    public int getCount() {
        // There is one page more than the number of details, for the title page: 3 details give 4
        // pages. details must not be null.
        return storyDetail.getDetails().size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, which is what instantiateItem returns, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly before it is
        // returned.
        View page = LayoutInflater.from(context).inflate(R.layout.story_detail_page, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.storyPageImage);
        TextView text = (TextView) page.findViewById(R.id.storyPageText);
        TextView button = (TextView) page.findViewById(R.id.storyPageButton);
        if (position == 0) {
            image.setVisibility(View.GONE);
            text.setText(storyDetail.getName() + "\n" + storyDetail.getDescribe());
            button.setText("更多");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StoryDetailAty) context).more();
                }
            });
        } else {
            // Position 2, for example, shows the detail at index 1.
            final StoryMallSaleDetail detail = storyDetail.getDetails().get(position - 1);
            // A detail without an image leaves the freshly inflated ImageView empty; no stale
            // picture can appear, because pages are never recycled.
            if (detail.getImage() != null) {
                ImageLoader.getInstance().displayImage(detail.getImage().getAbsoluteMediaUrl(), image);
            }
            text.setText(detail.getDescribe());
            // Without a product id the buy button is hidden, so only product pages offer a
            // purchase.
            if (detail.getMallProductId() == null) {
                button.setVisibility(View.GONE);
            } else {
                button.setText("购买");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StoryDetailAty) context).buy(detail.getMallProductId());
                    }
                });
            }
        }
        // The page must be added here, because destroyItem removes exactly the object returned.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
