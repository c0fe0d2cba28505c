/*
 * Turns server JSON responses for the goods section into app beans. Public entry points take the
 * raw response text, most of them gated on BaseJsonAnaly.analyOK, and descend into the top-level
 * "data" object. Nested objects go to the package-level helpers analyPopular, analyPopularTag,
 * analyPopularBrand and analyBrandItem, and images go to the inherited analyCover. Failures are
 * never thrown to callers: a JSONException is printed and most entry points return null.
 * analyGoodTag, analyGoodDetail and getAdvertisementDetails instead return whatever they had built
 * so far. Every method is static and no state is kept between calls.
 */
package com.elnerel.jinxiang.goodthings.json;

import android.text.TextUtils;

import com.elnerel.jinxiang.common.bean.Cover;
import com.elnerel.jinxiang.common.bean.MallProductAttribute;
import com.elnerel.jinxiang.common.bean.MallProductBrand;
import com.elnerel.jinxiang.common.bean.MallProductDescribe;
import com.elnerel.jinxiang.common.bean.MallProductTag;
import com.elnerel.jinxiang.common.bean._meta;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.common.util.DataUtil;
import com.elnerel.jinxiang.goodthings.bean.AdvertisementDetails;
import com.elnerel.jinxiang.goodthings.bean.CateGroyBean;
import com.elnerel.jinxiang.goodthings.bean.GoodThings;
import com.elnerel.jinxiang.goodthings.bean.Goods;
import com.elnerel.jinxiang.goodthings.bean.GoodsDetail;
import com.elnerel.jinxiang.goodthings.bean.GoodsItem;
import com.elnerel.jinxiang.goodthings.bean.GoodsTag;
import com.elnerel.jinxiang.goodthings.bean.ModuleProduct;
import com.elnerel.jinxiang.goodthings.bean.ModuleProductBrand;
import com.elnerel.jinxiang.goodthings.bean.NewBrandBean;
import com.elnerel.jinxiang.goodthings.bean.SizeTable;
import com.elnerel.jinxiang.goodthings.brand.bean.BrandItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseJsonAnaly only to reach its static analyOK and analyCover helpers; the class
 * declares no fields.
 */
public class GoodsJsonAnaly extends BaseJsonAnaly {

    /**
     * Reads data.items into one GoodThings per item, in array order. The referenceTable string
     * picks which nested object is parsed: MallProduct, MallProductTag or MallProductBrand. Any
     * other value still yields a bean with only its id and reference fields set. The result is
     * null when analyOK rejects the text or when any item fails to parse, so one bad item drops
     * the whole list.
     */
    public static ArrayList<GoodThings> analyGoodThings(String content) {

        ArrayList<GoodThings> list;
        if (!analyOK(content)) {
            list = null;
        } else {
            try {
                list = new ArrayList<>();
                JSONObject joData = new JSONObject(content);
                JSONObject data = joData.getJSONObject("data");

                JSONArray items = data.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject joIndex = items.getJSONObject(i);
                    GoodThings bean = new GoodThings();
                    bean.setId(joIndex.getString("id"));
                    // getString throws on a missing key instead of returning null, so
                    // referenceTable is never null in the equals checks below.
                    String referenceTable = joIndex.getString("referenceTable");
                    bean.setReferenceTable(referenceTable);
                    bean.setReferenceId(joIndex.getString("referenceId"));

                    if (referenceTable.equals("MallProduct")) {
                        JSONObject mallProduct = joIndex.getJSONObject("mallProduct");
                        ModuleProduct popular = analyPopular(mallProduct);
                        bean.setPopular(popular);
                    } else if (referenceTable.equals("MallProductTag")) {
                        JSONObject mallProduct = joIndex.getJSONObject("mallProductTag");
                        MallProductTag tag = analyPopularTag(mallProduct);
                        bean.setTag(tag);
                    } else if (referenceTable.equals("MallProductBrand")) {
                        JSONObject mallProduct = joIndex.getJSONObject("mallProductBrand");
                        ModuleProductBrand brand = analyPopularBrand(mallProduct);
                        bean.setBrand(brand);
                    }
                    list.add(bean);

                }

            } catch (JSONException e) {
                list = null;
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Builds a ModuleProduct from one product object; it is used for MallProduct entries here and
     * for each product of a new-brand response. The keys id, name, originalPrice, salePrice and
     * cover are required: a missing one throws JSONException to the caller.
     */
    static ModuleProduct analyPopular(JSONObject mallProduct) throws JSONException {
        ModuleProduct p =new ModuleProduct();
        String s = mallProduct.toString();

        // Stock is kept as text. getString turns a nested object into its JSON text, and a JSON
        // null arrives as the string "null", which TextUtils.isEmpty does not count as empty. When
        // the key is absent the field is left unset.
        if(mallProduct.has("mallProductSkuStock")){
            String string = mallProduct.getString("mallProductSkuStock");
            if (!TextUtils.isEmpty(string)){
                p.setMallProductSkuStock(string);
            }else{
                p.setMallProductSkuStock(null);
            }
        }

        p.setId(mallProduct.getString("id"));
        p.setName(mallProduct.getString("name"));

        // originalPrice stays as the server's text, while salePrice must be numeric and is passed
        // through DataUtil.formatDouble; a non-numeric salePrice throws.
        p.setOriginalPrice(mallProduct.getString("originalPrice"));
        p.setSalePrice(DataUtil.formatDouble(mallProduct.getDouble("salePrice")));

        // cover is first read as text so that netDataIsEmpty can judge it. Only a value it accepts
        // is parsed, and getJSONObject throws if that value is not an object.
        if (!DataUtil.netDataIsEmpty(mallProduct.getString("cover"))) {

            Cover cover = analyCover(mallProduct.getJSONObject("cover"));

            p.setCover(cover);
        } else {
            p.setCover(null);
        }
        return p;
    }

    /**
     * Same pattern for a tag: id and name are required, and icon is parsed by analyCover unless
     * netDataIsEmpty rejects it.
     */
    static MallProductTag analyPopularTag(JSONObject mallProduct) throws JSONException {
        MallProductTag p = new MallProductTag();
        p.setId(mallProduct.getString("id"));

        p.setName(mallProduct.getString("name"));

        if (!DataUtil.netDataIsEmpty(mallProduct.getString("icon"))) {

            Cover cover = analyCover(mallProduct.getJSONObject("icon"));

            p.setIcon(cover);
        } else {
            p.setIcon(null);
        }
        return p;
    }

    /**
     * Brand counterpart of analyPopularTag, with logo in place of icon.
     */
    static ModuleProductBrand analyPopularBrand(JSONObject mallProduct) throws JSONException {
        ModuleProductBrand p = new ModuleProductBrand();
        p.setId(mallProduct.getString("id"));

        p.setName(mallProduct.getString("name"));

        if (!DataUtil.netDataIsEmpty(mallProduct.getString("logo"))) {

            Cover cover = analyCover(mallProduct.getJSONObject("logo"));

            p.setLogo(cover);
        } else {
            p.setLogo(null);
        }

        return p;
    }

    /**
     * Fills a BrandItem from whichever keys exist. Unlike the helpers above, a missing key never
     * throws here; it only leaves that field unset. Text fields are trimmed, so a name of "  Alpha
     * " is stored as "Alpha". A present logo or image that netDataIsEmpty accepts must be an
     * object, or getJSONObject throws.
     */
    protected static BrandItem analyBrandItem(JSONObject joRoot) throws JSONException {
        BrandItem b = new BrandItem();
        if (joRoot.has("id")) {
            b.setId(joRoot.getString("id").trim());
        }
        if (joRoot.has("name")) {
            b.setName(joRoot.getString("name").trim());
        }
        if (joRoot.has("namePinyin")) {
            b.setNamePinyin(joRoot.getString("namePinyin").trim());
        }

        if (joRoot.has("describe")) {
            b.setDescribe(joRoot.getString("describe").trim());
        }

        if (joRoot.has("logo")) {
            if (DataUtil.netDataIsEmpty(joRoot.getString("logo"))) {
                b.setLogo(null);
            } else {
                b.setLogo(analyCover(joRoot.getJSONObject("logo")));
            }
        }

        if (joRoot.has("image")) {
            if (DataUtil.netDataIsEmpty(joRoot.getString("image"))) {
                b.setImage(null);
            } else {
                b.setImage(analyCover(joRoot.getJSONObject("image")));
            }
        }
        return b;
    }

    /**
     * Parses data as a single brand through analyBrandItem. The result is null when analyOK
     * rejects the text or when parsing throws.
     */
    public static BrandItem analyBrandDetail(String content) {
        BrandItem b = null;
        if (analyOK(content)) {
            try {
                JSONObject joRoot = new JSONObject(content);
                joRoot = joRoot.getJSONObject("data");
                b = analyBrandItem(joRoot);
            } catch (JSONException e) {
                b = null;
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * All brands from data.items, each read like a brand detail. Null when analyOK rejects the
     * text or an item cannot be read.
     */
    public static ArrayList<BrandItem> analyBrandList(String content) {
        if (!analyOK(content)) {
            return null;
        }
        ArrayList<BrandItem> list = new ArrayList<>();
        try {
            // The lookups are chained, so a missing data or items key throws and the method
            // returns null rather than an empty list.
            JSONArray items = new JSONObject(content).getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                // Each entry goes through analyBrandItem, so a brand that lacks optional fields
                // still joins the list with those fields unset.
                list.add(analyBrandItem(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Unlike the other entry points, this one skips analyOK and checks the success flag itself.
     * The result is null when the text is not JSON or when success is absent or false, and an
     * empty list when data has no items.
     */
    public static ArrayList<GoodsTag> analyGoodTag(String content) {
        ArrayList<GoodsTag> list = null;
        try {
            JSONObject joRoot = new JSONObject(content);
            if (joRoot.has("success")) {
                if (joRoot.getBoolean("success")) {
                    list = new ArrayList<>();
                    JSONObject joData = joRoot.getJSONObject("data");
                    if (joData.has("items")) {
                        JSONArray items = joData.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jasonObject = items.getJSONObject(i);
                            GoodsTag g = new GoodsTag();
                            // id and name are required. If one is missing, the exception is only
                            // printed and the caller gets the tags read before that item.
                            g.setId(jasonObject.getString("id"));
                            g.setName(jasonObject.getString("name"));
                            list.add(g);
                        }
                    }


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses a paged goods list: an optional scheme, items read as GoodsItem, and paging numbers
     * from _meta. The result is null when analyOK rejects the text or when any read throws.
     */
    public static Goods analyGoodsList(String content) {
        Goods l;
        if (!analyOK(content)) {
            l = null;
        } else {
            try {
                l = new Goods();
                JSONObject joRoot = new JSONObject(content);
                JSONObject data = joRoot.getJSONObject("data");

                if (data == null || TextUtils.isEmpty(joRoot.getString("data"))) {
                    return null;
                }

                if (data.has("scheme")) {
                    l.setScheme(data.getString("scheme"));
                }

                if (data.has("items")) {
                    ArrayList<GoodsItem> items = new ArrayList<>();
                    // When items is present but netDataIsEmpty judges it empty, an empty list is
                    // still stored, so callers get an empty list rather than null. When the key is
                    // absent, items stays unset.
                    if (DataUtil.netDataIsEmpty(data.getString("items"))) {
                        l.setItems(items);
                    } else {
                        JSONArray itemsArray = data.getJSONArray("items");
                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject single = itemsArray.getJSONObject(i);
                            GoodsItem item = new GoodsItem();

                            // id, name and salePrice are required keys, since getString throws
                            // when they are missing. Values that netDataIsEmpty rejects become
                            // empty strings. The optional oneSentenceDesc and originalPrice are
                            // set only when present and accepted.
                            if (!DataUtil.netDataIsEmpty(single.getString("id"))) {
                                item.setId(single.getString("id"));
                            } else {
                                item.setId("");
                            }

                            if (single.has("oneSentenceDesc") && !DataUtil.netDataIsEmpty(single.getString("oneSentenceDesc"))) {
                                item.setOneSentenceDesc(single.getString("oneSentenceDesc"));
                            }

                            if (!DataUtil.netDataIsEmpty(single.getString("name"))) {
                                item.setName(single.getString("name"));
                            } else {
                                item.setName("");
                            }

                            if (!DataUtil.netDataIsEmpty(single.getString("salePrice"))) {
                                item.setPrice(single.getString("salePrice"));
                            } else {
                                item.setPrice("");
                            }

                            // cover must be present, because get throws on a missing key. A JSON
                            // null prints as "null" and gives no cover; any other value must be an
                            // object for analyCover.
                            if ("null".equals(single.get("cover").toString())) {
                                item.setCover(null);
                            } else {
                                item.setCover(analyCover(single.getJSONObject("cover")));
                            }

                            if (single.has("originalPrice") && !DataUtil.netDataIsEmpty(single.getString("originalPrice"))) {
                                item.setOriginalPrice(single.getString("originalPrice"));
                            }

                            items.add(item);
                        }
                        l.setItems(items);
                    }
                }

                String meta = "_meta";
                // Once _meta exists, all four paging numbers are required. getInt also accepts
                // numeric strings such as "3" but throws on other text, which discards the whole
                // result.
                if (data.has(meta)) {
                    JSONObject jo = data.getJSONObject(meta);
                    _meta temp = new _meta();
                    temp.setTotalCount(jo.getInt("totalCount"));
                    temp.setPageCount(jo.getInt("pageCount"));
                    temp.setCurrentPage(jo.getInt("currentPage"));
                    temp.setPerPage(jo.getInt("perPage"));
                    l.setMeta(temp);
                }

            } catch (JSONException e) {
                l = null;
                e.printStackTrace();
            }
        }
        return l;
    }

    /**
     * Fills a GoodsDetail from data, mostly field by field and only for keys that are present. The
     * bean is created before parsing starts. A JSONException midway is only printed, and the
     * caller gets a bean holding the fields read before the failure. The result is null only when
     * analyOK rejects the text.
     */
    public static GoodsDetail analyGoodDetail(String content) {
        GoodsDetail bean;
        if (!analyOK(content)) {
            bean = null;
        } else {
            bean = new GoodsDetail();
            try {
                JSONObject joRoot = new JSONObject(content);
                JSONObject data = joRoot.getJSONObject("data");

                if (data.has("id")) {
                    bean.setId(data.getString("id"));
                }

                if (data.has("mallProductTypeKey")) {
                    if (!DataUtil.netDataIsEmpty(data.getString("mallProductTypeKey"))) {
                        String type_key = data.getString("mallProductTypeKey");
                        bean.setMallProductTypeKey(type_key);
                    }
                }

                // Only originalPrice has its own guard. Any failure to read it as a number, for
                // example the value "", stores 0.0 and parsing continues. A bad salePrice below
                // instead stops the parse and skips every later field.
                if (data.has("originalPrice")) {
                    try{
                        bean.setOriginalPrice(data.getDouble("originalPrice"));
                    }catch (Exception e){
                        bean.setOriginalPrice(0.0);
                    }
                }
                if (data.has("name")) {
                    bean.setName(data.getString("name"));
                }
                if (data.has("brief")) {
                    bean.setBrief(data.getString("brief"));
                }

                if (data.has("productId")) {
                    bean.setProductId(data.getString("productId"));
                }
                if (data.has("salePrice")) {
                    bean.setSalePrice(data.getDouble("salePrice"));
                }

                // A present brand needs the keys id, name, describe, logo and image. logo and
                // image become null when netDataIsEmpty rejects them. An absent brand is stored as
                // null explicitly.
                if (data.has("mallProductBrand")) {
                    JSONObject brand = data.getJSONObject("mallProductBrand");
                    MallProductBrand b = new MallProductBrand();
                    b.setId(brand.getString("id"));
                    b.setName(brand.getString("name"));
                    b.setDescribe(brand.getString("describe"));
                    if (DataUtil.netDataIsEmpty(brand.getString("logo"))) {
                        b.setLogo(null);
                    } else {
                        JSONObject joLogo = brand.getJSONObject("logo");
                        b.setLogo(analyCover(joLogo));
                    }

                    if (DataUtil.netDataIsEmpty(brand.getString("image"))) {
                        b.setImage(null);
                    } else {
                        JSONObject joImage = brand.getJSONObject("image");
                        b.setImage(analyCover(joImage));
                    }
                    bean.setBrand(b);
                } else {
                    bean.setBrand(null);
                }


                // Attributes, describes and images are stored as null when their key is absent and
                // as a list, possibly empty, when it is present. By contrast, colors, sizes and
                // product tags stay unset when absent.
                if (data.has("mallProductAttribute")) {
                    JSONArray attribute = data.getJSONArray("mallProductAttribute");
                    ArrayList<MallProductAttribute> att_list = new ArrayList<>();
                    for (int i = 0; i < attribute.length(); i++) {
                        MallProductAttribute m = new MallProductAttribute();
                        JSONObject joAttribute = attribute.getJSONObject(i);
                        m.setName(joAttribute.getString("name"));
                        m.setValue(joAttribute.getString("value"));

                        att_list.add(m);

                    }
                    bean.setAttributes(att_list);
                } else {
                    bean.setAttributes(null);
                }


                if (data.has("mallProductDescribe")) {
                    JSONArray describe = data.getJSONArray("mallProductDescribe");
                    ArrayList<MallProductDescribe> describe_list = new ArrayList<>();
                    for (int i = 0; i < describe.length(); i++) {
                        JSONObject jo = describe.getJSONObject(i);
                        MallProductDescribe m = new MallProductDescribe();
                        String type_key = jo.getString("mallProductDescribeTypeKey");
                        m.setMallProductDescribeTypeKey(type_key);


                        // Each describe block keeps its type key and one payload. "10" reads text;
                        // "20" reads media as a Cover, which is null when netDataIsEmpty rejects
                        // it; any other key clears both. A "10" block without a text key throws.
                        if (type_key.equals("10")) {
                            m.setText(jo.getString("text"));
                        } else if (type_key.equals("20")) {
                            if (DataUtil.netDataIsEmpty(jo.getString("media"))) {
                                m.setCover(null);
                            } else {
                                JSONObject joMedia = jo.getJSONObject("media");
                                m.setCover(analyCover(joMedia));
                            }


                        } else {
                            m.setText(null);
                            m.setCover(null);
                        }
                        describe_list.add(m);

                    }
                    bean.setDescribes(describe_list);
                } else {
                    bean.setDescribes(null);
                }


                // cover is left unset when the key is absent, and set to null when netDataIsEmpty
                // rejects its value.
                if (data.has("cover")) {
                    if (DataUtil.netDataIsEmpty(data.getString("cover"))) {
                        bean.setCover(null);
                    } else {
                        JSONObject joMedia = data.getJSONObject("cover");
                        bean.setCover(analyCover(joMedia));
                    }

                }


                if (data.has("image")) {

                    // Every image entry must be an object, and the list keeps server order.
                    JSONArray image = data.getJSONArray("image");
                    ArrayList<Cover> image_list = new ArrayList<>();
                    for (int i = 0; i < image.length(); i++) {
                        JSONObject cover = image.getJSONObject(i);
                        image_list.add(analyCover(cover));
                    }
                    bean.setImages(image_list);

                } else {
                    bean.setImages(null);
                }

                if (data.has("color")) {
                    JSONArray jaColor = data.getJSONArray("color");
                    ArrayList<String> color_list = new ArrayList<>();
                    for (int i = 0; i < jaColor.length(); i++) {
                        // getString converts non-string values, so a numeric color 1 is stored as
                        // "1"; sizes below work the same way.
                        color_list.add(jaColor.getString(i));
                    }
                    bean.setColors(color_list);
                }

                if (data.has("size")) {
                    JSONArray jaSize = data.getJSONArray("size");
                    ArrayList<String> size_list = new ArrayList<>();
                    for (int i = 0; i < jaSize.length(); i++) {
                        size_list.add(jaSize.getString(i));
                    }
                    bean.setSizes(size_list);

                }
                // Each chart entry is an object whose first key names the table and holds an array
                // of one-entry objects. For [{"M":[{"chest":"96"},{"length":"70"}]}] the map gets
                // "M" mapped to keys [chest, length] and values ["96", "70"]; the two lists line
                // up by index. Only the first key of each object is read. A later entry with the
                // same first key replaces the earlier one in the HashMap.
                HashMap<String, SizeTable> sizeTableHashMap = new HashMap<>();
                if (data.has("mallProductSizeChart")) {
                    if (!DataUtil.netDataIsEmpty(data.getString("mallProductSizeChart"))) {
                        JSONArray mallProductSizeChart = data.getJSONArray("mallProductSizeChart");
                        for (int i = 0; i < mallProductSizeChart.length(); i++) {
                            JSONObject jsonObject = mallProductSizeChart.getJSONObject(i);
                            //获得表含有的所有key，数组对应的key唯一
                            Iterator<String> iterator = jsonObject.keys();
                            String space = iterator.next();
                            JSONArray jsonArray = jsonObject.getJSONArray(space);
                            SizeTable s = new SizeTable();
                            ArrayList<String> keys = new ArrayList<>();
                            ArrayList<String> values = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject temp = jsonArray.getJSONObject(j);
                                Iterator<String> key = temp.keys();
                                String sss = key.next();
                                String ss = temp.getString(sss);
                                keys.add(sss);
                                values.add(ss);
                            }
                            s.setKeys(keys);
                            s.setValues(values);
                            sizeTableHashMap.put(space, s);
                        }
                        // The map is stored only when the chart is present and accepted by
                        // netDataIsEmpty; otherwise the bean's map stays unset rather than empty.
                        bean.setSizeTableHashMap(sizeTableHashMap);
                    }
                }

                // The SKU map and stock are stored as raw JSONObjects without further parsing. A
                // present value that is not an object throws and stops the remaining fields.
                if (data.has("mallProductSkuMap")) {
                    JSONObject joSkuMap = data.getJSONObject("mallProductSkuMap");
                    bean.setMallProductSkuMap(joSkuMap);
                }

                if (data.has("mallProductSkuStock")) {
                    JSONObject joSkuStock = data.getJSONObject("mallProductSkuStock");
                    bean.setMallProductSkuStock(joSkuStock);
                }

                // Tags are parsed inline with the same rules as analyPopularTag: id and name are
                // required, and icon may be null.
                if (data.has("mallProductTag")) {
                    ArrayList<MallProductTag> productTags = new ArrayList<>();
                    JSONArray jaProductTag = data.getJSONArray("mallProductTag");
                    for (int i = 0; i < jaProductTag.length(); i++) {
                        JSONObject joProductTag = jaProductTag.getJSONObject(i);
                        MallProductTag productTag = new MallProductTag();
                        productTag.setId(joProductTag.getString("id"));
                        productTag.setName(joProductTag.getString("name"));
                        if (DataUtil.netDataIsEmpty(joProductTag.getString("icon"))) {
                            productTag.setIcon(null);
                        } else {
                            productTag.setIcon(analyCover(joProductTag.getJSONObject("icon")));
                        }
                        productTags.add(productTag);
                    }
                    bean.setProductTags(productTags);
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }


    /**
     * Reads a brand header (id, name, and image as its cover) plus the brand's products through
     * analyPopular. image must be an object: a null or missing image throws, and the result
     * becomes null.
     */
    public static NewBrandBean getNewBrandBean(String re) {
        NewBrandBean item = new NewBrandBean();
        if (!BaseJsonAnaly.analyOK(re)) {
            item = null;
        } else {
            try {
                JSONObject joRoot = new JSONObject(re);
                JSONObject jsonObject = joRoot.getJSONObject("data");
                JSONObject brand = jsonObject.getJSONObject("brand");

                item.setId(brand.getString("id"));
                item.setName(brand.getString("name"));
                item.setCover(analyCover(brand.getJSONObject("image")));

                ArrayList<ModuleProduct> list = new ArrayList<>();
                if (jsonObject.has("mallProduct")) {
                    String mallProduct = jsonObject.getString("mallProduct");
                    // The product list is attached only when mallProduct is neither empty nor the
                    // text "null"; otherwise the bean's list stays unset.
                    if (!TextUtils.isEmpty(mallProduct) && !"null".equals(mallProduct)) {
                        JSONArray mallProducts = jsonObject.getJSONArray("mallProduct");

                        for (int i = 0; i < mallProducts.length(); i++) {
                            // A single product that analyPopular cannot read fails the whole brand
                            // result.
                            list.add(analyPopular(mallProducts.getJSONObject(i)));
                        }
                        item.setList(list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                item = null;
            }

        }
        return item;
    }


    /**
     * Reads an advert's image, id, title, describe and products, applying the same GoodsItem rules
     * as analyGoodsList to each product. A JSONException is only printed. The caller then gets the
     * bean with the fields read so far, and the product list is attached only if the loop
     * finished. The result is null only when analyOK rejects the text.
     */
    public static AdvertisementDetails getAdvertisementDetails(String re) {
        AdvertisementDetails item = new AdvertisementDetails();
        ArrayList<GoodsItem> list = new ArrayList<>();
        if (!BaseJsonAnaly.analyOK(re)) {
            item = null;
        } else {
            try {
                JSONObject joRoot = new JSONObject(re);
                JSONObject jsonObject = joRoot.getJSONObject("data");
                if (jsonObject.has("image")) {
                    // image is skipped when it is empty or is the JSON null text. Any other value
                    // must be an object for analyCover.
                    if (!TextUtils.isEmpty(jsonObject.getString("image")) && !"null".equals(jsonObject.getString("image"))) {
                        item.setCover(BaseJsonAnaly.analyCover(jsonObject.getJSONObject("image")));
                    }
                }
                if (jsonObject.has("id")) {
                    // id, title and describe are each optional, and are set only when
                    // netDataIsEmpty accepts them.
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("id"))) {
                        item.setId(jsonObject.getString("id"));
                    }
                }
                if (jsonObject.has("title")) {
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("title"))) {
                        item.setTitle(jsonObject.getString("title"));
                    }
                }
                if (jsonObject.has("describe")) {
                    if (!DataUtil.netDataIsEmpty(jsonObject.getString("describe"))) {
                        item.setDescribe(jsonObject.getString("describe"));
                    }
                }
                if (jsonObject.has("mallProduct")) {
                    JSONArray mallProduct = jsonObject.getJSONArray("mallProduct");
                    for (int i = 0; i < mallProduct.length(); i++) {
                        JSONObject single = mallProduct.getJSONObject(i);
                        GoodsItem gitem = new GoodsItem();
                        if (!DataUtil.netDataIsEmpty(single.getString("id"))) {
                            gitem.setId(single.getString("id"));
                        } else {
                            gitem.setId("");
                        }

                        if (single.has("oneSentenceDesc") && !DataUtil.netDataIsEmpty(single.getString("oneSentenceDesc"))) {
                            gitem.setOneSentenceDesc(single.getString("oneSentenceDesc"));
                        }

                        if (!DataUtil.netDataIsEmpty(single.getString("name"))) {
                            gitem.setName(single.getString("name"));
                        } else {
                            gitem.setName("");
                        }

                        if (!DataUtil.netDataIsEmpty(single.getString("salePrice"))) {
                            gitem.setPrice(single.getString("salePrice"));
                        } else {
                            gitem.setPrice("");
                        }

                        if ("null".equals(single.get("cover").toString())) {
                            gitem.setCover(null);
                        } else {
                            gitem.setCover(analyCover(single.getJSONObject("cover")));
                        }

                        if (single.has("originalPrice") && !DataUtil.netDataIsEmpty(single.getString("originalPrice"))) {
                            gitem.setOriginalPrice(single.getString("originalPrice"));
                        }

                        list.add(gitem);
                    }
                    item.setList(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return item;
    }

    /**
     * Builds one CateGroyBean per data.items entry, taking its cover from that entry's
     * latestMallProduct.cover. Both must exist as objects. The result is null, not an empty list,
     * when analyOK rejects the text, when netDataIsEmpty rejects items, or when any entry fails.
     */
    public static ArrayList<CateGroyBean> getCateGroyBean(String re) {
        ArrayList<CateGroyBean> list = new ArrayList<>();
        if (!BaseJsonAnaly.analyOK(re)) {
            list = null;
        } else {
            try {
                JSONObject joRoot = new JSONObject(re);
                JSONObject jsonObject = joRoot.getJSONObject("data");
                // items is read as text first so that netDataIsEmpty can judge it before it is
                // parsed as an array.
                if (!DataUtil.netDataIsEmpty(jsonObject.getString("items"))) {
                    JSONArray items = jsonObject.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        CateGroyBean bean = new CateGroyBean();
                        JSONObject joItems = items.getJSONObject(i);
                        bean.setId(joItems.getString("id"));
                        bean.setName(joItems.getString("name"));
                        bean.setCover(BaseJsonAnaly.analyCover(joItems.getJSONObject("latestMallProduct").getJSONObject("cover")));
                        list.add(bean);
                    }
                } else {
                    list = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }

        }
        return list;
    }
}
