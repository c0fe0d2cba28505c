/*
 * Feeds a grid of blue-box goods. getCount is the larger of the goods count and slots, so
 * positions past the last detail become empty "add" cells, and bind is never called for them. For
 * a real detail, getView fills the picture, name, size and colour from the SKU's product and the
 * price from the detail itself. It then passes the mark and delete views to bind, which here hides
 * both; subclasses extend bind after calling super. Subclasses set slots, and it stays 0 unless
 * they do.
 */
package com.elnerel.jinxiang.bluebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The goods of a blue box as grid cells: picture, name, price, size and colour. Subclasses set
 * the mark and the delete button of a cell. A grid with more slots than goods shows the free
 * slots as empty cells to add to.
 */
public abstract class BlueBoxGoodsAdp extends BaseAdapter {
    protected final Context context;
    protected final ArrayList<BlueBoxDetail> details;
    /**
     * The least number of cells the grid shows; 0 means only the goods show.
     */
    protected int slots;

    protected BlueBoxGoodsAdp(Context context, ArrayList<BlueBoxDetail> details) {
        this.context = context;
        // A null list is replaced by an empty one, so the size() and get calls below never meet
        // null.
        this.details = details == null ? new ArrayList<BlueBoxDetail>() : details;
    }

    @Override
    public int getCount() {
        // With 2 goods and 5 slots the grid has 5 cells, 3 of them empty; with 4 goods and 0 slots
        // it has 4.
        return Math.max(details.size(), slots);
    }

    @Override
    public BlueBoxDetail getItem(int position) {
        // Free-slot positions have no detail, so they give null instead of an out-of-range error.
        return position < details.size() ? details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so each branch below resets every view it touches; otherwise
        // an empty slot could keep the text or picture of an earlier cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bluebox_goods_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.blueBoxGoodsImage);
        TextView name = (TextView) convertView.findViewById(R.id.blueBoxGoodsName);
        TextView price = (TextView) convertView.findViewById(R.id.blueBoxGoodsPrice);
        TextView size = (TextView) convertView.findViewById(R.id.blueBoxGoodsSize);
        // A free slot is cleared and labelled as a place to add goods. Its mark and delete are
        // hidden here because bind is only reached for real goods.
        if (position >= details.size()) {
            image.setImageDrawable(null);
            name.setText(R.string.addtobluebox);
            price.setText("");
            size.setText("");
            convertView.findViewById(R.id.blueBoxGoodsMark).setVisibility(View.GONE);
            convertView.findViewById(R.id.blueBoxGoodsDelete).setVisibility(View.GONE);
            return convertView;
        }
        BlueBoxDetail detail = details.get(position);
        // Without a SKU or product, the text is blanked and the loader gets a null address, so a
        // recycled cell does not keep its old name.
        if (detail.getMallProductSku() != null && detail.getMallProductSku().getProduct() != null) {
            name.setText(detail.getMallProductSku().getProduct().getName());
            size.setText(join(detail.getMallProductSku().getSize(), detail.getMallProductSku().getBaseColor()));
            // A missing cover also passes null to the loader.
            ImageLoader.getInstance().displayImage(detail.getMallProductSku().getProduct().getCover() != null
                    ? detail.getMallProductSku().getProduct().getCover().getAbsoluteMediaUrl() : null, image);
        } else {
            name.setText("");
            size.setText("");
            ImageLoader.getInstance().displayImage(null, image);
        }
        // The price comes from the detail, not the product's sale price, and is shown after the
        // currency string.
        price.setText(context.getString(R.string.rmb) + DataUtil.formatDouble(detail.getPrice()));
        bind(position, detail, (TextView) convertView.findViewById(R.id.blueBoxGoodsMark),
                (Button) convertView.findViewById(R.id.blueBoxGoodsDelete));
        return convertView;
    }

    /** A slot count from a quantity text; 0 when there is none. */
    protected static int slots(String quantity) {
        try {
            // Null, empty or non-numeric text all throw NumberFormatException and give 0. A
            // negative number passes through, and since it is below any list size it adds no
            // cells.
            return Integer.parseInt(quantity);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String join(String a, String b) {
        // Size and colour are joined with one space only when both are present: "M" and "red" give
        // "M red", "M" and null give "M", and null and null give "".
        return (a == null ? "" : a) + (a != null && b != null ? " " : "") + (b == null ? "" : b);
    }

    /**
     * Shows or hides the cell's mark and delete button; both are hidden unless set here.
     */
    protected void bind(int position, BlueBoxDetail detail, TextView mark, Button delete) {
        // Both are reset on every call because cells are recycled; subclasses call super first,
        // then show what they need.
        mark.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
    }
}
