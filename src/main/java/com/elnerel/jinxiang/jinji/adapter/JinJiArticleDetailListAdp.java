/*
 * Renders the body of an article as a mixed list of two row kinds. Picture rows carry an optional
 * title, caption and link; product rows carry a cover, name, price, discount and stock badges and
 * a buy button. The row kind depends only on whether the item has a product id, and getView pairs
 * each kind with its own layout and with a holder kept in the row's tag. Picture rows whose URL
 * ends in gif, from the sixth row on, are fetched by MyAsyncTask, which marks itself in the
 * GifView's tag so only the latest request for a row applies its result. A GIF larger than 600 KB
 * is shown as a still bitmap, and a tap on it hands the raw bytes to the MClickCallBack given to
 * the constructor.
 */
package com.elnerel.jinxiang.jinji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ant.liao.GifView;
import com.elnerel.jinxiang.R;
import com.elnerel.jinxiang.common.adapter.AbsListAdapter;
import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.ui.SchemeAty;
import com.elnerel.jinxiang.common.util.AppUtil;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.common.view.animbar.ThemeUtil;
import com.elnerel.jinxiang.goodthings.ui.GoodsDetailAty;
import com.elnerel.jinxiang.jinji.bean.MallSaleDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class JinJiArticleDetailListAdp extends AbsListAdapter<MallSaleDetail> {

    /**
     * Screen width read once at construction; all row image sizes are derived from it.
     */
    int screenWidth;
    DisplayImageOptions options;
    RequestQueue queue;
    /**
     * Shared by all rows and replaced with new params on every bind, so a params object already
     * set on a view is not changed afterwards.
     */
    RelativeLayout.LayoutParams picParams;
    LinearLayout.LayoutParams layoutParams;
    /**
     * View type ids must lie between 0 and getViewTypeCount() - 1, which is why they are 0 and 1
     * with a count of 2.
     */
    final int TYPE_IMAGE=0;
    final int TYPE_PRODUCT=1;


    MClickCallBack callBack;

    public JinJiArticleDetailListAdp(Context context, List<MallSaleDetail> dataSource,RequestQueue queue,MClickCallBack clickCallBack) {
        super(context, dataSource);
        this.queue=queue;
        screenWidth= AppUtil.getWindowWidth(context);
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        callBack=clickCallBack;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle picture rows only into picture rows and product rows only
        // into product rows, so the holder cast in getView matches the tag.
        return 2;
    }


    @Override
    public int getItemViewType(int position) {
        // An empty or null product id makes the row a picture row; anything else makes it a
        // product row.
        String productid=getDataSource().get(position).getMallProductId();
       return    (TextUtils.isEmpty(productid) ? TYPE_IMAGE : TYPE_PRODUCT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder imageHolder=null;
        ProductHolder productHolder=null;
        int type=getItemViewType(position);
        // A new row gets its holder built once and stored in the tag; a recycled row, already of
        // the same type, reuses that holder.
        if(convertView==null){
            switch (type){
                case TYPE_IMAGE:
                    convertView=getInflater().inflate(R.layout.activity_jin_ji_detail_list_item_img,null);
                    imageHolder=new ImageHolder(convertView);
                    convertView.setTag(imageHolder);
                    break;
                case TYPE_PRODUCT:
                    convertView=getInflater().inflate(R.layout.activity_jinji_article_detail_listitem_product,null);
                    productHolder=new ProductHolder(convertView);
                    convertView.setTag(productHolder);
                    break;
            }
        }else{
            switch (type){
                case TYPE_IMAGE:
                    imageHolder= (ImageHolder) convertView.getTag();
                    break;
                case TYPE_PRODUCT:
                    productHolder= (ProductHolder) convertView.getTag();
                    break;
            }
        }
        // Binding happens for new and recycled rows alike. Every view that update touches must
        // therefore be set on every path, or it keeps the previous row's value.
        switch (type){
            case TYPE_IMAGE:
                imageHolder.update(getDataSource().get(position),position);
                break;
            case TYPE_PRODUCT:
                productHolder.update(getDataSource().get(position));
                break;
        }
        return convertView;
    }

    /**
     * 管理商品
     */
    class ProductHolder{
        ImageView jinJiDetailItemProductImg;
        TextView jinJiDetailItemProductName;
        TextView jinJiDetailItemProductPrice;
        View articleImage;
        View buy;
        ImageView noStockImage;
        TextView oldPrice;

        public ProductHolder(View view){
            jinJiDetailItemProductImg= (ImageView) view.findViewById(R.id.jinJiDetailItemProductImg);
            jinJiDetailItemProductName= (TextView) view.findViewById(R.id.jinJiDetailItemProductName);
            jinJiDetailItemProductPrice= (TextView) view.findViewById(R.id.jinJiDetailItemProductPrice);
            noStockImage= (ImageView) view.findViewById(R.id.noStockImage);
            oldPrice= (TextView) view.findViewById(R.id.oldPrice);

            articleImage= view.findViewById(R.id.articlell);
            buy=view.findViewById(R.id.buy);
        }

        public void update(final MallSaleDetail detail){

            // With an empty stock string the sold-out badge is hidden. A value that fails to parse
            // hides it too.
            String stock=detail.getMallProduct().getMallProductSkuStock();
            if(!TextUtils.isEmpty(stock)){
                try {
                    int realStock=Integer.parseInt(stock);
                    // A stock of "0" or "-2" shows the sold-out badge; "5" hides it.
                    if(realStock<=0){
                        noStockImage.setVisibility(View.VISIBLE);
                    }else{
                        noStockImage.setVisibility(View.GONE);
                    }

                }catch (Exception e){
                    noStockImage.setVisibility(View.GONE);
                }
            }else{
                noStockImage.setVisibility(View.GONE);
            }


            // The old price shows only for a discount over 5%. Original 100 with sale 94 gives
            // 0.06, so it is shown; sale 96 gives 0.04, so it is hidden. The shown value is cut to
            // an int. An original of 0 gives -Infinity or NaN, both of which hide it. A null
            // original or a parse error hides it too.
            if(detail.getMallProduct().getOriginalPrice()!=null){
                try {
                    double reallPrice=detail.getMallProduct().getSalePrice();
                    double oldPrice=Double.parseDouble(detail.getMallProduct().getOriginalPrice());
                    boolean sale=(oldPrice-reallPrice)/oldPrice>0.05;
                    if(sale){
                        this.oldPrice.setVisibility(View.VISIBLE);
                        this.oldPrice.setText(getResources()
                                .getString(R.string.rmb) + ((int) oldPrice));

                        // The strike-through flag is OR-ed in, keeping the view's other paint
                        // flags.
                        this.oldPrice.setPaintFlags(this.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        this.oldPrice.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    this.oldPrice.setVisibility(View.GONE);
                }
            }else{
                this.oldPrice.setVisibility(View.GONE);
            }

            Cover image=detail.getMallProduct().getCover();

            if (image != null) {

                if (TextUtils.isEmpty(image.getMediaWidth())) {
                    // Without a media width the cover is a square a quarter of the screen wide.
                    layoutParams = new LinearLayout.LayoutParams(screenWidth/4, screenWidth/4);
                } else {
                    int picHeight = Integer.parseInt(image.getMediaHeight());
                    int picWidth = Integer.parseInt(image.getMediaWidth());
                    // Keeps the cover's aspect ratio at a quarter of the screen width. With
                    // screenWidth 1080 and a 400 by 300 media size, 270 * 300 / 400 gives 202
                    // after integer division. The multiplication comes before the division so the
                    // ratio is not cut to a whole number first.
                    int showHeight = (screenWidth/4)* picHeight / picWidth;

                    layoutParams = new LinearLayout.LayoutParams(screenWidth/4,showHeight);
                }
                jinJiDetailItemProductImg.setLayoutParams(layoutParams);
                String url=image.getAbsoluteMediaUrl();
                // Swaps that host text in the URL before loading; other URLs pass through
                // unchanged.
                url=url.replace("image.dev.example","image.prd.example");
                ImageLoader.getInstance().displayImage(url,
                        jinJiDetailItemProductImg, options);
            }else{
                // A product without a cover shows the failure picture instead.
                jinJiDetailItemProductImg.setImageResource(R.mipmap.failed);
            }
            String name=detail.getMallProduct().getName();
            jinJiDetailItemProductName.setText(TextUtils.isEmpty(name)?"":name);
            double price=detail.getMallProduct().getSalePrice();
            // The price reads as the currency sign, the formatted sale price, the unit word and
            // two trailing spaces.
            jinJiDetailItemProductPrice.setText(getResources().getString(R.string.rmb)+
                    DataUtil.formatDouble(price)+ getResources().getString(R.string.yuan)+"  ");

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String clickID=detail.getMallProductId();
                    Log.i("--------clickID",clickID);
                    // The detail screen is told where it was opened from and which product to
                    // show. The new-task flag is set on the intent, while the transition call that
                    // follows needs the context to be an Activity.
                    getContext().startActivity(new Intent(getContext(), GoodsDetailAty.class).putExtra("from","JinJiDtl").putExtra("productId",clickID).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });

        }

    }


    class ImageHolder {
        ImageView jinJiDetailItemImgImg;
        TextView jinJiDetailItemImgDescribe;
        GifView gifView;
        View viewrl;
        TextView titleTextView;
        View view;
        private final View gif;


        public ImageHolder(View view) {
            jinJiDetailItemImgImg= (ImageView) view.findViewById(R.id.jinJiDetailItemImgImg);
            jinJiDetailItemImgDescribe= (TextView) view.findViewById(R.id.jinJiDetailItemImgDescribe);
            gifView= (GifView) view.findViewById(R.id.gifview);
            viewrl= view.findViewById(R.id.jinJiListItemll);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            this.view= view.findViewById(R.id.view);
            this.gif= view.findViewById(R.id.gif);

        }


        public void update(final MallSaleDetail detail,final int position) {

            final String describe = detail.getDescribe();
            final Cover image = detail.getImage();
            String title = detail.getTitle();
            // The gif marker and the pending-task tag are cleared first. A download started for
            // whatever this recycled row showed before then finds a different tag and drops its
            // result.
            gif.setVisibility(View.GONE);
            gifView.setTag(null);
            // A title that is empty or the literal text "null" hides the title view.
            if (!TextUtils.isEmpty(title)&&!"null".equals(title)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);

            } else {
                titleTextView.setVisibility(View.GONE);
            }

            final String scheme=detail.getScheme();

            // The extra view is shown only on the fourth row from the end; with 10 items that is
            // position 6.
            if(position==getDataSource().size()-4){
                view.setVisibility(View.VISIBLE);

            }else{
                view.setVisibility(View.GONE);
            }

            // Only a non-empty scheme makes the picture tappable, opening SchemeAty with the
            // scheme as its data URI.
            if(!TextUtils.isEmpty(scheme)){
                jinJiDetailItemImgImg.setClickable(true);
                jinJiDetailItemImgImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(new Intent(getContext(), SchemeAty.class).setData(Uri.parse(scheme)));
                    }
                });
            }else{
                jinJiDetailItemImgImg.setClickable(false);
            }

            if (image != null) {

                viewrl.setVisibility(View.VISIBLE);
                jinJiDetailItemImgImg.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(image.getMediaWidth())) {
                    picParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
                } else {
                    int picHeight = Integer.parseInt(image.getMediaHeight());
                    int picWidth = Integer.parseInt(image.getMediaWidth());

                    // The picture is inset 20 dp on each side and keeps its aspect ratio. With
                    // screenWidth 1080 and 20 dp at 60 px the width is 960, and an 800 by 600
                    // image gets 960 * 600 / 800 = 720.
                    int showHeight = (screenWidth - ThemeUtil.dpToPx(getContext(), 20) * 2) * picHeight / picWidth;

                    picParams = new RelativeLayout.LayoutParams(screenWidth - ThemeUtil.dpToPx(getContext(), 20) * 2,showHeight);

                }

                jinJiDetailItemImgImg.setLayoutParams(picParams);
                // The gif view gets the same params, so both views take the same space whichever
                // is visible.
                gifView.setLayoutParams(picParams);
                // The gif size uses the full screen width, not the inset width above. Without a
                // media width it is a square, as above.
                boolean noSize=TextUtils.isEmpty(image.getMediaWidth());
                if (noSize) {
                    gifView.setShowDimension(screenWidth,screenWidth);
                } else {
                    // With screenWidth 1080 and an 800 by 600 image this gives 1080 by 810.
                    gifView.setShowDimension(screenWidth,screenWidth*Integer.parseInt(image.getMediaHeight())/Integer.parseInt(image.getMediaWidth()));
                }


                Log.i("gifiamge",image.getAbsoluteMediaUrl());
                // Only rows from position 5 on with a URL ending in gif are downloaded as a GIF;
                // earlier rows and other images go through the ImageLoader as still pictures.
                if(image.getAbsoluteMediaUrl().endsWith("gif")&&position>=5){
                    gifView.setVisibility(View.VISIBLE);
                    jinJiDetailItemImgImg.setVisibility(View.GONE);
                   // Without a media size the task receives 1 by 1 as the size it later passes to
                   // the callback.
                   MyAsyncTask task=new MyAsyncTask(gifView, jinJiDetailItemImgImg,gif,noSize?1:Integer.parseInt(image.getMediaWidth()),noSize?1:Integer.parseInt(image.getMediaHeight()));
                   // The tag ties the view to this task, and onPostExecute applies its result only
                   // while the tag still points to it.
                   gifView.setTag(task);
                   task.execute(image.getAbsoluteMediaUrl());
                }else{
                    gifView.setVisibility(View.GONE);
                    jinJiDetailItemImgImg.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(),
                            jinJiDetailItemImgImg, options);
                }

            } else {
                // With no image the whole picture block is hidden.
                viewrl.setVisibility(View.GONE);
                jinJiDetailItemImgImg.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(describe)) {
                jinJiDetailItemImgDescribe.setVisibility(View.VISIBLE);
                jinJiDetailItemImgDescribe.setText(describe);
            } else {
                jinJiDetailItemImgDescribe.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Downloads a GIF in the background, then on the main thread shows it animated or, if too
     * large, as a still image; w and h are only passed on to the callback.
     */
    class MyAsyncTask extends AsyncTask<String, GifView, byte[]> {

        GifView gifview;
        ImageView imageView;
        View v;
        int w;
        int h;

        public MyAsyncTask(GifView g,ImageView imageView,View view,int w,int h)
        {
            gifview=g;
            this.imageView=imageView;
            v=view;
            this.w=w;
            this.h=h;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            String imgUrl = params[0];
            // Bytes accumulate here; if the connection or a read fails, whatever was read so far,
            // possibly nothing, is returned.
            ByteArrayOutputStream os=   new ByteArrayOutputStream();
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
			/*
			 * 根据地址读取网络上的gif图片
			 */
                URL url = new URL(imgUrl);

                // 将输入流转化成byte数组

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                in = conn.getInputStream();

                int len = 0;
                byte[] b = new byte[1024];
                // Reads in 1024-byte chunks until read reports the end of the stream.
                while ((len = in.read(b)) > 0) {
                    os.write(b, 0 ,len);
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream and connection are released even when the download fails.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return os.toByteArray();
        }

        @Override
        protected void onPostExecute(final byte[] bytes) {
            super.onPostExecute(bytes);
            // A stale task, whose view has since been rebound or given a newer task, discards its
            // bytes.
            if (gifview.getTag() != this) {
                return;
            }
            Log.i("------bytelenth",""+bytes.length);
           // Integer division means only sizes of 601 KB and more count. 615,424 bytes gives 601
           // and takes the still-image path, while 615,423 gives 600 and is animated.
           if(bytes.length/1024>600){

               imageView.setVisibility(View.VISIBLE);
               gifview.setVisibility(View.GONE);
               // BitmapFactory decodes a single frame here, and the view passed in as v is made
               // visible.
               Bitmap bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
               imageView.setImageBitmap(bitmap);
               v.setVisibility(View.VISIBLE);
               imageView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                      // The tap hands over the full downloaded bytes together with the media size,
                      // which is 1 by 1 when the size was unknown.
                      callBack.click(bytes,w,h);
                   }
               });
           }else{
               gifview.setGifImage(bytes);
           }
        }
    }

    /**
     * Implemented by the owner of the list to handle taps on large GIFs shown as still images.
     */
    public interface MClickCallBack{
        void click(byte[] bytes,int w,int h);
    }


    /**
     * Redraws the list after the data source has changed.
     */
    public void update(){
        notifyDataSetChanged();
    }
}
