/*
 * Holds the app's endpoints and query fragments as String constants, with no methods. Most URLs
 * are Host or WebHost plus a path. Callers add a Token parameter and one of the Attr fragments to
 * choose which fields and relations come back. Each value is a compile-time constant built only
 * from literals and other constants, so the compiler inlines it into the classes that use it, and
 * those classes must be rebuilt when a value changes.
 */
package com.elnerel.jinxiang.constants;

public class UrlManager {

    /**
     * Base for the REST constants below that use Host plus a path; changing it leaves StartPageUrl
     * and the other literal URLs unchanged.
     */
    public static final String Host = "https://rest.mall.example/v1";
    /**
     * Base for the embedded web pages (about, contact, terms, coupon terms, article detail), kept
     * separate from Host.
     */
    public static final String WebHost = "http://prd.mall.example/embed";

    /**
     * Parameter name with its equals sign, so the caller appends the value directly, e.g. Token +
     * "abc" gives "access-token=abc".
     */
    public static final String Token = "access-token=";

    /**
     * A complete URL with its own host and query, not built on Host.
     */
    public static final String StartPageUrl = "http://rest.dev.mall.example/v1/default/view-sys-splash-image.html?fields=name&expand=image";
    public static final String HomeUrl = Host + "/mall/list-home.html";
    public static final String ArticleUrl = Host + "/article/list-crm-article.html";
    public static final String GoodUrl = Host + "/mall/list-mall-product.html";
    public static final String GoodTagUrl = Host + "/mall/list-mall-product-class.html";
    /**
     * Starts with "?", so it goes straight after a URL that has no query yet, e.g. GoodTagUrl +
     * GoodTagAttr.
     */
    public static final String GoodTagAttr = "?fields=id,name";
    /**
     * Has no leading "?" or "&", so the caller must supply the separator before appending it.
     */
    public static final String GoodAttr = "fields=id,name,salePrice&expand=cover";

    public static final String GoodDetailUrl = Host + "/mall/view-mall-product.html";
    /**
     * Starts with "&", like the other detail Attr fragments, so it fits only after a query that
     * already holds a parameter, such as the Token pair.
     */
    public static final String GoodDetailAttr = "&fields=id,name,brief,productId,salePrice&expand=image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductSkuStock";
    public static final String ShopCartListUrl = Host + "/cart/list-cart.html";
    public static final String AddToShopCartUrl = Host + "/cart/set-cart.html";
    public static final String BatchToShopCartUrl = Host + "/cart/set-cart-batch.html";
    public static final String ClearShopCartUrl = Host + "/cart/flush-cart.html";
    public static final String CreateOdrUrl = Host + "/mall/create-om-sale-order.html";
    public static final String UpdateOdrUrl = Host + "/mall/update-om-sale-order-payment-status.html";
    public static final String OdrListUrl = Host + "/mall/list-om-sale-order.html";
    public static final String PayOdrUrl = Host + "/mall/pay-om-sale-order.html";
    public static final String CancelOdrUrl = Host + "/mall/cancel-om-sale-order.html";
    public static final String OdrDetailUrl = Host + "/mall/view-om-sale-order.html";
    public static final String OdrDetailAttr = "&fields=id,documentNum,filingDate,totalAmount&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus";

    public static final String StoryDetailUrl = Host + "/mall/view-mall-sale.html";
    public static final String StoryDetailAttr = "&fields=id,name,describe,displayDate,likeCount,readCount&expand=cover,baseWeather,mallSaleDetail";
    public static final String LikeGoodUrl = Host + "/profile/crm-user-like-mall-product.html";
    public static final String UnLikeGoodUrl = Host + "/profile/crm-user-unlike-mall-product.html";
    /**
     * Already carries its own query, so any further parameter must be joined with "&", not "?".
     */
    public static final String CollectListUrl = Host + "/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct";
    public static final String UserInfoUrl = Host + "/profile/view-crm-user.html";
    public static final String UserInfoAttr = "&fields=id,email,name,params,mobile,birthday&expand=avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount";
    public static final String UpdateUserInfoUrl = Host + "/profile/update-crm-user.html";

    public static final String CouponListUrl = Host + "/profile/list-crm-coupon.html";
    public static final String ExchangeCouponUrl = Host + "/profile/redeem-crm-coupon.html";
    public static final String CouponAttr = "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus";

    public static final String AddressMgrUrl = Host + "/mall/list-wms-shipping-address.html";
    public static final String GetDefaultAdrUrl = Host + "/mall/view-wms-shipping-address-default.html";
    public static final String UpdateAddressUrl = Host + "/mall/update-wms-shipping-address.html";
    public static final String DeleteAdrUrl = Host + "/mall/delete-wms-shipping-address.html";
    public static final String AddAddressUrl = Host + "/mall/create-wms-shipping-address.html";
    public static final String AddressAttr = "&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict";

    public static final String LoginUrl = Host + "/profile/authorize.html";
    public static final String RegisterUrl = Host + "/profile/register.html";
    public static final String UpdatePasswordUrl = Host + "/profile/update-password.html";
    public static final String RegisterVerifyCodeUrl = Host + "/profile/send-mobile-auth-token.html";
    public static final String ResetPasswordVCodeUrl = Host + "/profile/send-password-reset-token.html";
    public static final String ResetPasswordUrl = Host + "/profile/reset-password.html";

    /**
     * Ends in "?", so the caller appends the query parameters. This URL and the next one point at
     * an outside OAuth API rather than Host.
     */
    public static final String WXAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    /**
     * Ends with the access_token name, so the token value is appended directly, followed by any
     * further "&" parameters.
     */
    public static final String WXUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=";
    public static final String WXAuthorizeUrl = Host + "/profile/authorize-wechat.html";

    public static final String AboutUrl = WebHost + "/default/about.html";
    public static final String ContactUrl = WebHost + "/default/contact.html";
    public static final String TermsUrl = WebHost + "/default/terms.html";
    public static final String CouponTermsUrl = WebHost + "/default/coupon-terms.html";

    public static final String ArticleDetailUrl = WebHost + "/crm-article/view.html";

    /**
     * Starts with "?", unlike the "&" fragments, so it must come first after a URL that has no
     * query.
     */
    public static final String ArticleAttr = "?expand=cover,video";

    /**
     * Ends with "shareid=", so the item id is appended to form the share link; StoryShareUrl works
     * the same way.
     */
    public static final String GoodShareUrl = "http://mall.example/appshare0828/productDetail/index.html?shareid=";
    public static final String StoryShareUrl = "http://mall.example/appshare0828/productStory/index.html?shareid=";
}
