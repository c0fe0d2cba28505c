/*
 * A bottom popup for choosing a size and colour, setting a quantity and confirming one order line;
 * this view is itself the popup's content. The caller fills it through setOrderDetail,
 * setDynamicData, setSkuInfo and optionally setSizeTableHashMap, then calls showAtLocation. Each
 * grid tap stores the chosen value, marks options in the other grid that have no SKU for it, and
 * looks up skuId and stock from the colour+size key. Confirm writes the chosen SKU and quantity
 * into the shared OrderDetail and passes it to JoinCallBackListener. Dismissal brings the host
 * window's alpha back to 1.
 */
package com.elnerel.jinxiang.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.util.ToastUtil;
import com.elnerel.jinxiang.goodthings.adapter.GoodsDynamicAttrListAdp;
import com.elnerel.jinxiang.goodthings.bean.SizeTable;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.goodthings.ui.SizeTableAty;
import com.elnerel.jinxiang.shopcart.ui.ShopCartAty;
import com.elnerel.jinxiang.user.bluebox.ui.BlueBoxChooseActivity;
import com.elnerel.jinxiang.user.order.bean.OrderDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for both grids, the click listener for its buttons, and the
 * dismiss listener for its own popup.
 */
public class NewJoinShopCartView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, PopupWindow.OnDismissListener {
    private PopupWindow popupWindow;
    private ImageView headImage;
    private TextView name, price, number;
    private TableRow row1, row2;
    private View sizeTableText;
    private HeaderGridView chooseSize, chooseColor;
    private GoodsDynamicAttrListAdp sizeAdapter, colorAdapter;
    private TextView add, reduction;
    private Button windowConfirm;
    private ImageView cancelImage;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * skuMap maps a colour string followed by a size string to a SKU id, and skuStock maps that
     * SKU id to its stock count.
     */
    JSONObject skuMap, skuStock;
    Context context;
    String skuId;
    /**
     * These stay null until the user taps a grid item, and confirm refuses to proceed while either
     * is null.
     */
    String selectColor, selectSize;
    ArrayList<String> sizes, colors;
    /**
     * count is the quantity shown, seeded from the order's quantity; stock is the stock for the
     * current colour+size and caps count.
     */
    int stock, count;
    JoinCallBackListener listener;
    OrderDetail orderDetail;
    HashMap<String, SizeTable> sizeTableHashMap;
    /**
     * false表示加入购物车，true表示立即付款
     */
    boolean payOrAddToShopcart;

    public NewJoinShopCartView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public NewJoinShopCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public NewJoinShopCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
        // Only this constructor disables child clipping and sets a transparent background.
        setClipChildren(false);
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    void init(Context context) {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the lookups below search both inflated layouts.
        View view = LayoutInflater.from(context).inflate(R.layout.newjoininshopcartview, this);
        View headlayout = LayoutInflater.from(context).inflate(R.layout.shopcar_headimage, this);
        View layout = view.findViewById(R.id.rl);
        name = (TextView) view.findViewById(R.id.name);
        price = (TextView) view.findViewById(R.id.price);
        row1 = (TableRow) view.findViewById(R.id.row1);
        row2 = (TableRow) view.findViewById(R.id.row2);
        sizeTableText = view.findViewById(R.id.sizeTableText);

        headImage = (ImageView) headlayout.findViewById(R.id.headImage);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Sizes follow the display width W: the head image is W/4 square, and the info block is
        // W/4-25 high with a left margin of W/4+30 so it sits beside the image; for W=1080 that
        // gives 270, 245 and 300.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, wm.getDefaultDisplay().getWidth() / 4 - 25);
        lp.setMargins(wm.getDefaultDisplay().getWidth() / 4 + 30, 0, 0, 0);
        layout.setLayoutParams(lp);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(wm.getDefaultDisplay().getWidth() / 4, wm.getDefaultDisplay().getWidth() / 4);
        headImage.setLayoutParams(lp1);

        chooseSize = (HeaderGridView) view.findViewById(R.id.chooseSizeGrid);
        chooseColor = (HeaderGridView) view.findViewById(R.id.chooseColorGrid);
        number = (TextView) view.findViewById(R.id.windowNumber);
        reduction = (TextView) view.findViewById(R.id.windowReduction);
        add = (TextView) view.findViewById(R.id.windowAdd);
        windowConfirm = (Button) view.findViewById(R.id.windowConfirm);
        cancelImage = (ImageView) view.findViewById(R.id.cancleImage);


        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.empty)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.failed)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();

        // The popup spans the full display width and four fifths of its height, for example 1536
        // of 1920 pixels.
        popupWindow = new PopupWindow(NewJoinShopCartView.this, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight() * 4 / 5);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.PopAlphaAnim);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // The dismiss listener is what undoes the dimming that showAtLocation(View) applies to the
        // host window.
        popupWindow.setOnDismissListener(this);
        setListener();
    }

    void initGrid(GridView grid, ArrayList<String> data) {
        // DataUtil works out the column count from the list data, and the same spacing dimension
        // is used horizontally and vertically.
        int size = DataUtil.getArraMaxLen(data);
        int num = DataUtil.getGridNumColumns(size);
        grid.setNumColumns(num);
        grid.setHorizontalSpacing((int) getResources()
                .getDimension(R.dimen.choose_tag_margin));
        grid.setVerticalSpacing((int) getResources()
                .getDimension(R.dimen.choose_tag_margin));
    }

    void setListener() {
        chooseSize.setOnItemClickListener(this);
        chooseColor.setOnItemClickListener(this);
        cancelImage.setOnClickListener(this);
        add.setOnClickListener(this);
        reduction.setOnClickListener(this);
        windowConfirm.setOnClickListener(this);
        sizeTableText.setOnClickListener(this);
    }

    /**
     * Must be called before confirm, because onClick reads and changes this OrderDetail. If
     * getting the cover URL throws, purl stays empty and the loader shows its empty-URI image.
     * count is reset to the order's quantity.
     */
    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        String purl = "";
        String pname = orderDetail.getProductSku().getProduct().getName();
        try {
            purl = orderDetail.getProductSku().getProduct().getCover().getAbsoluteMediaUrl().replace("dev", "prd");
        } catch (Exception e) {
        }

        this.name.setText(TextUtils.isEmpty(pname) ? "" : pname);
        imageLoader.displayImage(purl, headImage, options);
        double pPrice = orderDetail.getPrice();
        price.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(pPrice));
        count = orderDetail.getQuantity();
        number.setText(String.valueOf(count) + getResources().getString(R.string.piece));
    }

    /**
     * A null or empty list leaves that grid without a new adapter, but the list is still stored.
     * onItemClick refreshes both adapters, so both lists need items before any tap.
     */
    public void setDynamicData(ArrayList<String> size, ArrayList<String> colors) {
        if (size != null && size.size() > 0) {
            initGrid(chooseSize, size);
            sizeAdapter = new GoodsDynamicAttrListAdp(getContext(), size);
            chooseSize.setAdapter(sizeAdapter);
        }

        if (colors != null && colors.size() > 0) {
            initGrid(chooseColor, colors);
            colorAdapter = new GoodsDynamicAttrListAdp(getContext(), colors);
            chooseColor.setAdapter(colorAdapter);
        }
        sizes = size;
        this.colors = colors;
    }

    /**
     * Looks skuId and stock up again for the current selection. With nothing selected yet, the key
     * becomes "nullnull", which normally finds no entry, so skuId is "" and stock is 0.
     */
    public void setSkuInfo(JSONObject map, JSONObject skuStock) {
        skuMap = map;
        this.skuStock = skuStock;
        skuId = getSkuProductId(selectColor, selectSize);
        stock = getStock(selectColor, selectSize);
    }

    /**
     * Returns 0 when skuStock is null or the id has no integer entry; the JSONException is caught
     * and logged.
     */
    int getStock(String color, String size) {
        int stock = 0;
        try {
            String id = getSkuProductId(color, size);
            if (skuStock != null) {
                stock = skuStock.getInt(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stock;
    }

    /**
     * The key is the colour followed directly by the size, so "Red" and "M" look up "RedM". A null
     * map or a missing key gives "".
     */
    String getSkuProductId(String color, String size) {
        String id = "";
        try {
            String key = color + size;
            id = skuMap == null ? "" : skuMap.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions the adapter lists as having no SKU are ignored, so an unavailable option can't
        // become the selection.
        GoodsDynamicAttrListAdp adp = (GoodsDynamicAttrListAdp) parent.getAdapter();
        ArrayList<Integer> index = adp.getNoSkuList();
        if (index != null && index.size() > 0) {
            if (index.contains(position)) {
                return;
            }
        }

        // Picking a size recomputes the unavailable colours for that size and redraws the size
        // table; picking a colour recomputes the unavailable sizes.
        if (parent.getId() == chooseSize.getId()) {
            selectSize = (String) adp.getDataSource().get(position);
            colorAdapter.setNoSkuList(getNoSKUIndex(true));
            changeSizeTable(position);
        } else {
            selectColor = (String) adp.getDataSource().get(position);
            sizeAdapter.setNoSkuList(getNoSKUIndex(false));
        }
        // The tapped position becomes the adapter's selected index, then the SKU and stock are
        // looked up for the new pair.
        adp.setIndex(position);
        skuId = getSkuProductId(selectColor, selectSize);
        stock = getStock(selectColor, selectSize);
        colorAdapter.notifyDataSetChanged();
        sizeAdapter.notifyDataSetChanged();
    }

    /**
     * The argument is a position in sizes, not a size value. Keys fill row1 and values fill row2,
     * one cell each. A size with no table entry leaves both rows as they were.
     */
    void changeSizeTable(int size) {
        if (sizeTableHashMap == null || sizeTableHashMap.size() == 0) {
            return;
        }

        if (sizeTableHashMap.containsKey(sizes.get(size))) {
            row1.removeAllViews();
            row2.removeAllViews();
            SizeTable table = sizeTableHashMap.get(sizes.get(size));
            for (int i = 0; i < table.getKeys().size(); i++) {
                EndLineTextView view = new EndLineTextView(context);
                view.setBackgroundColor(getResources().getColor(R.color.white));
                view.setPadding(30, 10, 30, 10);
                view.setText(table.getKeys().get(i));
                view.setTextSize(12);
                row1.addView(view);
            }

            for (int i = 0; i < table.getValues().size(); i++) {
                EndLineTextView view = new EndLineTextView(context);
                view.setBackgroundColor(getResources().getColor(R.color.white));
                view.setPadding(30, 10, 30, 10);
                view.setText(table.getValues().get(i));
                view.setTextSize(12);
                row2.addView(view);
            }
        }
    }


    public void setJoinCallBackListener(JoinCallBackListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // Reduction keeps count at 1 or more. Add keeps it at or below stock: with stock 3, count
        // stops at 3. If stock is 0, add does nothing.
        switch (v.getId()) {
            case R.id.cancleImage:
                popupWindow.dismiss();
                break;
            case R.id.sizeTableText:
                context.startActivity(new Intent(context, SizeTableAty.class));
                break;
            case R.id.windowReduction:
                if (count > 1) {
                    count--;
                    number.setText(String.valueOf(count) + getResources().getString(R.string.piece));
                }
                break;
            case R.id.windowAdd:
                if (count < stock) {
                    count++;
                    number.setText(String.valueOf(count) + getResources().getString(R.string.piece));
                }
                break;
            case R.id.windowConfirm:
                // Both a size and a colour must be picked before confirm can go further.
                if (selectSize == null || selectColor == null) {
                    ToastUtil.showShort(context, context.getString(R.string.nochoosesizeorcolor));
                } else {
                    // A positive stock covering the quantity and a resolved sku id are both required.
                    if (stock <= 0 || count > stock || TextUtils.isEmpty(skuId)) {
                        ToastUtil.showShort(context, context.getString(R.string.nostock));
                    } else {
                        // The OrderDetail given to setOrderDetail and its SKU are changed in
                        // place, so the listener receives that same object with the new id,
                        // colour, size and quantity.
                        OrderDetail orderDetail = this.orderDetail;
                        MallProduct product = this.orderDetail.getProductSku().getProduct();
                        MallProductSku sku = this.orderDetail.getProductSku();
                        sku.setId(skuId);
                        sku.setBaseColor(selectColor);
                        sku.setSize(selectSize);
                        orderDetail.setProductSku(sku);
                        sku.setProduct(product);
                        orderDetail.setQuantity(count);

                        if (listener != null) {
                            listener.joinInfo(orderDetail);
                        }
                        // Dismissing fires onDismiss, which brings the host window back to full
                        // opacity.
                        popupWindow.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Reads the platform's config_showNavigationBar flag and, when it is true, lifts the popup by
     * the navigation bar height so it sits above the bar. It then dims the host window to alpha
     * 0.5. The context must be GoodsDetailAty, BlueBoxChooseActivity or ShopCartAty, because the
     * last branch casts to ShopCartAty.
     */
    public void showAtLocation(View parent) {

        //获取当前有没有navigationBar（虚拟键盘）
        Resources res = context.getResources();
        int navigation_bar_height = 0;
        boolean hasNavigationBar = false;
        int rid = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid > 0) {
            // Check if the device really has a navigation bar
            hasNavigationBar = res.getBoolean(rid);
        }

        if (hasNavigationBar) {
            rid = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (rid > 0) {
                // Get the actual navigation bar height for the device.
                navigation_bar_height = res.getDimensionPixelSize(rid);
            }
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, navigation_bar_height);
        if (context instanceof GoodsDetailAty) {
            GoodsDetailAty aty = (GoodsDetailAty) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = (float) 0.5;
            aty.getWindow().setAttributes(lp);
        } else if (context instanceof BlueBoxChooseActivity) {
            BlueBoxChooseActivity aty = (BlueBoxChooseActivity) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = (float) 0.5;
            aty.getWindow().setAttributes(lp);
        } else {
            ShopCartAty aty = (ShopCartAty) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = (float) 0.5;
            aty.getWindow().setAttributes(lp);
        }

    }

    /**
     * This overload shows the popup without dimming the host, but dismissal still sets alpha to 1.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);

    }

    /**
     * Mirrors the dimming in showAtLocation(View) and uses the same three activity types.
     */
    @Override
    public void onDismiss() {
        if (context instanceof GoodsDetailAty) {
            GoodsDetailAty aty = (GoodsDetailAty) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = (float) 1;
            aty.getWindow().setAttributes(lp);
        } else if (context instanceof BlueBoxChooseActivity) {
            BlueBoxChooseActivity aty = (BlueBoxChooseActivity) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = (float) 1;
            aty.getWindow().setAttributes(lp);
        } else {
            ShopCartAty aty = (ShopCartAty) context;
            WindowManager.LayoutParams lp = aty.getWindow().getAttributes();
            lp.alpha = (float) 1;
            aty.getWindow().setAttributes(lp);
        }
    }

    /**
     * Returns the flag set by changeWindowConfirmText, where true means pay now.
     */
    public boolean getIsaddtoshopcart() {
        return payOrAddToShopcart;
    }

    /**
     * Sets the confirm label and stores the mode flag together, so the label and
     * getIsaddtoshopcart agree.
     */
    public void changeWindowConfirmText(boolean b) {
        if (b)
            windowConfirm.setText(getResources().getString(R.string.paynow));
        else
            windowConfirm.setText(getResources().getString(R.string.join_in_shopping_cart));
        payOrAddToShopcart = b;
    }

    /**
     * Changes only the label and leaves payOrAddToShopcart as it was.
     */
    public void blueBox() {
        windowConfirm.setText(context.getString(R.string.addtobluebox));
    }

    /**
     * Receives the updated OrderDetail when the user confirms a valid selection.
     */
    public interface JoinCallBackListener {
        void joinInfo(OrderDetail orderDetail);
    }

    /**
     * 返回没有sku商品尺码或是颜色的index
     */
    ArrayList<Integer> getNoSKUIndex(boolean isSize) {
        // For isSize it keeps the selected size and scans colours; otherwise it keeps the selected
        // colour and scans sizes. For example, with colours [Red, Blue], size M, and only "RedM"
        // in skuMap, the result is [1].
        ArrayList<Integer> lis = new ArrayList<>();
        if (isSize) {
            for (int i = 0; i < colors.size(); i++) {
                getSkuProductId(colors.get(i), selectSize);
                if (TextUtils.isEmpty(getSkuProductId(colors.get(i), selectSize))) {
                    lis.add(i);
                }
            }
        } else {
            for (int i = 0; i < sizes.size(); i++) {
                if (TextUtils.isEmpty(getSkuProductId(selectColor, sizes.get(i)))) {
                    lis.add(i);
                }
            }
        }

        return lis;
    }

    /**
     * Keys are size labels that match entries of sizes, because changeSizeTable looks tables up by
     * sizes.get(position).
     */
    public void setSizeTableHashMap(HashMap<String, SizeTable> sizeTableHashMap) {
        this.sizeTableHashMap = sizeTableHashMap;
    }
}
