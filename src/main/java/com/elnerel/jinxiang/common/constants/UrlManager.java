/*
 * Holds the endpoint addresses the app calls, as string constants, built by joining a base host
 * with a path and sometimes a preset query. Four bases are used: Host, Host4 and Host5 carry the
 * API version in their path, and WebHost serves embedded pages. The endings differ, and callers
 * must fill in the rest to match. Some end in "?" and wait for parameters, some end in
 * "access-token=" or "id=" and wait for a bare value, some already carry "fields" and "expand" and
 * take only "&..." additions, and the "...Attr" pieces begin with "&" and must follow a query that
 * has already started.
 */
package com.elnerel.jinxiang.common.constants;

/**
 * URL管理
 */
public class UrlManager {
    public static final String Host = "https://api.mall.example/v3";
    /**
     * Base for the v4 API; several paths appear on both Host and Host4, so picking the constant
     * also picks the API version the server answers with.
     */
    public static final String Host4 = "https://api.mall.example/v4";
    /**
     * Base for the v5 API, used mostly by the live, card and order creation endpoints below.
     */
    public static final String Host5 = "https://api.mall.example/v5";
    /**
     * Only the query key with its "=", not "?" or "&", so the caller supplies the separator before
     * it and the token value after it.
     */
    public static final String Token = "access-token=";
    /**
     * Ends in "?id=", so the numeric or string id is appended directly with no further separator.
     */
    public static final String QueryLikeCount = Host5 + "/live/get-like-count.html?id=";
    /**
     * Base for pages meant to be shown in a web view rather than parsed as API data; the share,
     * terms and blue box description pages below are built on it.
     */
    public static final String WebHost = "https://web.mall.example/embed";
    public static final String WXAuthorizeUrl = Host + "/profile/authorize-wechat.html";
    /**
     * WeChat OAuth token exchange; it ends in "?" so its parameters are appended as "key=value"
     * pairs joined by "&".
     */
    public static final String WXAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    /**
     * Note the WeChat key is "access_token" with an underscore, unlike the app's own
     * "access-token" in Token, so Token must not be used to build this query.
     */
    public static final String WXUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=";

    /**
     * Plain path with no query; any parameters added here need a leading "?" rather than "&".
     */
    public static final String LoginUrl = Host + "/profile/authorize.html";
    public static final String RegisterUrl = Host + "/profile/register.html";
    public static final String UserInfoUrl = Host + "/profile/view-crm-user.html";
    public static final String RegisterVerifyCodeUrl = Host + "/profile/send-mobile-auth-token.html";//发送注册验证码
    public static final String ResetPasswordVCodeUrl = Host + "/profile/send-password-reset-token.html";// 发送密码重置验证码
    public static final String ResetPasswordUrl = Host + "/profile/reset-password.html";//设置密码
    /**
     * Ends in "?" so device parameters follow directly, the first one without a leading "&".
     */
    public static final String RegisterDeDevice = Host + "/profile/register-android-device-id.html?";//注册设备
    /**
     * Ends in "access-token=", so the token value goes straight after it and the version parameter
     * then needs a leading "&".
     */
    public static final String RegisterVersionName = Host + "/profile/update-version.html?access-token=";//更新版本号

    public static final String CouponListUrl = Host + "/profile/list-crm-coupon.html";
    /**
     * Starts with "&", so it can only follow a URL whose query has already begun. Joining
     * CouponListUrl with it directly would yield "list-crm-coupon.html&fields=..." with no "?", so
     * a query start such as "?" plus Token and the token value must come between them.
     */
    public static final String CouponAttr = "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20";
    public static final String ExchangeCouponUrl = Host + "/profile/redeem-crm-coupon.html";
    /**
     * Already carries "?fields=id&expand=mallProduct"; further parameters such as the token must
     * be added with "&".
     */
    public static final String CollectListUrl = Host + "/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct";
    public static final String Profile = Host + "/profile/get-third-party-profile.html";
    public static final String UpdateUserInfoUrl = Host + "/profile/update-crm-user.html";
    public static final String UpdatePasswordUrl = Host + "/profile/update-password.html";
    /**
     * No query of its own; OdrListAttr below begins with "&" and needs a "?..." pair placed before
     * it.
     */
    public static final String OdrListUrl = Host + "/mall/list-om-sale-order.html";
    public static final String OdrDetailUrl = Host + "/mall/view-om-sale-order.html";
    public static final String PayOdrUrl = Host5 + "/mall/pay-om-sale-order.html";
    public static final String CancelOdrUrl = Host + "/mall/cancel-om-sale-order.html";

    /**
     * The category id value 1 is fixed inside the string, so this constant always lists the
     * classes for that one category.
     */
    public static final String CateGroyList = Host5 + "/mall/list-mall-product-class.html?mallProductCategoryId=1&fields=id,name&expand=latestMallProduct";


    /**
     * Pre-selects the fields and expands for the story list; adding another "fields" parameter
     * would send that key twice.
     */
    public static final String StoryUrl = Host + "/home/list-home-ta-shuo.html?fields=id,referenceTable,referenceId&expand=crmArticle,mallSaleHeader";

    public static final String AdvertisementDetails = Host5 + "/home/view-topic.html?fields=id,title,describe&expand=image,mallProduct";

    public static final String ClearShopCartUrl = Host + "/cart/delete-cart-batch.html";
    public static final String ShopCartListUrl = Host + "/cart/list-cart.html";
    public static final String BatchToShopCartUrl = Host + "/cart/set-cart-batch.html";
    public static final String ShopCartListUrlV4 = Host4 + "/cart/list-cart.html";
    /**
     * Same v3 path as GoodsDetailUrl but with a smaller field set, giving only the colour, size
     * and SKU data the cart needs.
     */
    public static final String ShopCartGoodsInfoUrl = Host + "/mall/view-mall-product.html?fields=id&expand=color,size,mallProductSkuMap,mallProductSkuStock";
    public static final String AddToShopCartUrl = Host + "/cart/set-cart.html";
    //订单列表
    public static final String OdrListAttr = "&fields=id,documentNum,filingDate,totalAmount&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,displayStatus";
    //订单详情页
    public static final String OdrDetailAttr = "&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey,giftCard";
    ///增
    //添加到蓝盒
    public static final String AddToBlueBox = Host + "/mall/create-mall-blue-box-detail.html?access-token=";
    //获取蓝盒列表
    public static final String BlueBoxList = Host + "/mall/list-mall-blue-box.html?access-token=";
    /**
     * Begins with "&" and is meant to follow BlueBoxList plus the token value;
     * BlueBoxListAttrUserChoose further down is a narrower alternative that expands only the
     * user-chosen details.
     */
    public static final String BlueBoxListAttrAll = "&fields=id,name,mallBlueBoxHeaderStatusKey,stylistChoosedQuantity,userChoosedQuantity&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail";
    /**
     * The v4 form of the blue box list; unlike BlueBoxList it ends in "?" rather than
     * "access-token=", so the caller adds the token key itself.
     */
    public static final String BlueBoxListV4 = Host4 + "/mall/list-mall-blue-box.html?";
    //获取当前蓝盒
    public static final String BlueBox = Host4 + "/mall/current-mall-blue-box.html?";
    //更换蓝盒状态
    public static final String ChangeBlueBoxToWaitingBack = Host4 + "/mall/change-mall-blue-box-be-returned.html?";
    /**
     * Together with ChangeBlueBoxToWaitingBack these two v4 endpoints move the current blue box
     * between states; both end in "?" so the box id and token follow as parameters.
     */
    public static final String ChangeBlueBoxToTry = Host4 + "/mall/change-mall-blue-box-receipt.html?";
    //退货
    public static final String Refunds = Host4 + "/rma/create-rma-return-order.html?";
    //选择并确定时间
    public static final String SelectOk = Host4 + "/mall/save-crm-user-choosed-time.html?";
    //分享给好友
    public static final String ShareUrl = Host4 + "/invitation/personal-config.html?";
    //查看邀请码
    public static final String InviteCodes = Host4 + "/invitation/can-use.html?";
    //激活
    public static final String JiHuo = Host4 + "/invitation/add.html?";
    //删
    //删除蓝盒商品
    public static final String DeleteFromBlueBox = Host + "/mall/delete-mall-blue-box-detail.html?";
    //退货配置
    public static final String SendBack = Host4 + "/mall/mall-blue-box-return-config.html";

    //改
    //生成物流单
    public static final String SaveExpress = Host4 + "/mall/save-mall-blue-box-express.html?";
    //预约取件
    public static final String SavePickUp = Host4 + "/mall/save-mall-blue-box-pickup.html?";
    //保存尺码
    public static final String SaveSize = Host4 + "/blue-box/save-base-info-new.html?";
    //保存自己的信息
    public static final String SaveBaseUserInfor = Host4 + "/blue-box/save-user-info.html?";

    //蓝盒配置
    public static final String BlueBoxCustomer = Host4 + "/mall/mall-blue-box-config.html?";
    //购买流程
    public static final String DescriptionGetApplyCode = WebHost + "/blue-box/introduce.html?access-token=";
    //提交成功
    public static final String ApplyOk = WebHost + "/blue-box/success.html?access-token=";
    //申请失败
    public static final String ApplyFail = WebHost + "/blue-box/fail.html?access-token=";
    //蓝盒说明
    public static final String DesciptionBlueBox = WebHost + "/blue-box/index.html";
    //获取预计发货时间
    public static final String PayOkDescription = Host4 + "/mall/expected-sale-order-ship-time.html?";
    //获取人群/单品信息
    public static final String PeopleSizeUrl = Host4 + "/blue-box/config.html?";
    //获取单品信息
    public static final String GetTags = Host4 + "/blue-box/tags.html?fields=id,name,displayOrder";
    //获取风格信息
    public static final String LikeStyle = Host4 + "/blue-box/styles.html?fields=id,name,displayOrder&expand=cover,image";
    //保存单品信息
    public static final String SaveTags = Host4 + "/blue-box/save-tags.html?";
    //保存风格信息
    public static final String SaveStyle = Host4 + "/blue-box/save-styles.html?";
    //已经保存的用户信息
    public static final String GetUserSaveInfor = Host4 + "/blue-box/view-user-info.html?fields=id,clothingSize,pantsSize,shoeSize,height,weight,bust,waist,hip,wechat&expand=birthday,wmsShippingAddress,blueBoxStyleIds,blueBoxUserTagIds&access-token=";
    /**
     * Ends in "?" for the device token parameters; RegisterDeDevice above serves a similar purpose
     * on the v3 host.
     */
    public static final String RegisterDeviceNoToken = Host4 + "/profile/register-device-token.html?";
    /**
     * Ends in "access-token=", so the token value must be the next text appended.
     */
    public static final String HomePage = Host4 + "/profile/crm-user-home-page.html?access-token="; // 获取推荐精集
    /**
     * Carries its own "fields" and "expand"; paging or token parameters go after it with "&".
     */
    public static final String JinJiUrl = Host4 + "/home/list-home-jin-ji.html?fields=id,referenceTable,referenceId,crmUserId&expand=crmArticle,mallSaleHeader,crmUser";
    public static final String HomeConfig = Host5 + "/home/config.html"; //首页配置
    /**
     * Lists recorded broadcasts; LiveBackDetail below views one of them and LiveBaceShareUrl
     * builds its share page.
     */
    public static final String LivebackList = Host5 + "/live/list-live-program-record-header.html?fields=id,name,streamName,viewCount,likeCount,shareCount&expand=recordUrl,crmUser,cover";
    public static final String LiveList = Host5 + "/live/list-live-program.html?fields=id,name,streamName&expand=crmUser,cover,onlineUserNum,liveProgramHeaderStatus,likeCount";

    //首页设置精集
    public static final String SetHomePageJinJi = Host4 + "/profile/update-crm-user-home-page.html?access-token="; // 设置精集的标识

    /**
     * Ends in "mallProductSkuIds=", so the SKU id value is appended directly; JinjiStock further
     * down uses the same pattern with product ids.
     */
    public static final String ShopCartStock = Host4 + "/wms/list-mall-product-sku-stock.html?mallProductSkuIds=";
    /**
     * Same "/cart/" group on v3 as ClearShopCartUrl, but with a different path.
     */
    public static final String Clear = Host + "/cart/flush-cart.html";


    /**
     * Starts with "&" and expands only the user-chosen details, for use after a blue box list URL
     * whose query is already open.
     */
    public static final String BlueBoxListAttrUserChoose = "&fields=id,name&expand=mallBlueBoxHeaderStatus,mallBlueBoxDetailUserChoosed";
    public static final String CollectListUrlV4 = Host4 + "/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct";
    public static final String LikeJinJiListId = Host + "/profile/list-crm-user-like-home-jin-ji.html?fields=homeJinJiId";
    public static final String LikeSheSaidListId = Host + "/profile/list-crm-user-like-home-ta-shuo.html?fields=homeTaShuoId";

    /**
     * Starts with "&" and is paired with LikeSheSaidList, which ends in "?". The token or another
     * parameter must sit between them, otherwise the query would begin "?&fields".
     */
    public static final String LikeSheAttr = "&fields=id,crmUserId,homeTaShuoId&expand=crmUser,homeTaShuo";
    public static final String LikeJinJiList = Host + "/profile/list-crm-user-like-home-jin-ji.html?fields=id,crmUserId,homeJinJiId&expand=crmUser,homeJinJi";
    /**
     * Same path as LikeSheSaidListId but with no preset fields, so the field set comes from
     * LikeSheAttr.
     */
    public static final String LikeSheSaidList = Host + "/profile/list-crm-user-like-home-ta-shuo.html?";
    public static final String LikeSheSaid = Host + "/profile/crm-user-like-home-ta-shuo.html?";
    //取消收藏
    public static final String UnLikeJinJi = Host + "/profile/crm-user-unlike-home-jin-ji.html?";
    public static final String UnLikeSheSaid = Host + "/profile/crm-user-unlike-home-ta-shuo.html?";
    public static final String UnLikeGoodUrl = Host + "/profile/crm-user-unlike-mall-product.html";

    public static final String LikeGoodUrl = Host + "/profile/crm-user-like-mall-product.html";
    public static final String AddZuJi = Host4 + "/history/add-browsing-history.html?";
    public static final String ZuJi = Host4 + "/history/list-browsing-history.html?";

    public static final String LikeJinJi = Host + "/profile/crm-user-like-home-jin-ji.html?";
    /**
     * The sub-comment endpoints here and on the next lines end in "?", so the comment id and token
     * are supplied as parameters.
     */
    public static final String JInJiChildCommentList = Host + "/profile/list-sub-comment.html?";
    public static final String Like = Host + "/profile/crm-user-like-comment.html?";
    public static final String UnLike = Host + "/profile/crm-user-unlike-comment.html?";
    public static final String JinJiChildComment = Host + "/profile/create-sub-comment.html?";

    public static final String GoodThingsUrl = Host + "/home/list-home-mall.html?fields=id,referenceTable,referenceId&expand=mallProductBrand,mallProductTag,mallProduct,mallProductSkuStock";
    public static final String GoodThingsUrlV4 = Host4 + "/home/list-home-mall.html?fields=id,referenceTable,referenceId&expand=mallProductBrand,mallProductTag,mallProduct,mallProductSkuStock";
    public static final String JinJiTop = Host + "/home/magic-window.html";


    public static final String TokentoCustomer = Host + "/profile/authorize-messenger.html?";

    public static final String GoodsDetailUrl = Host + "/mall/view-mall-product.html?fields=id,name,brief,productId,salePrice,originalPrice,mallProductTypeKey&expand=cover,image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductTag,mallProductSizeChart";
    /**
     * The v4 SKU stock view for one product; GoodsDetailUrl on v3 also expands stock-related SKU
     * data but through a different path.
     */
    public static final String GoodDetailStock = Host4 + "/wms/view-mall-product-sku-stock.html?";

    public static final String JinJiComment = Host + "/profile/create-mall-sale-comment.html";

    /**
     * Ends in "mallProductIds=", so the product id value is appended with no separator.
     */
    public static final String JinjiStock = Host4 + "/wms/list-mall-product-mku-stock.html?mallProductIds=";

    public static final String BandWX = Host5 + "/profile/bind-wechat.html?access-token=";
    public static final String BandMobile = Host5 + "/profile/bind-mobile-by-token.html?access-token=";
    public static final String SendBandMessage = Host5 + "/profile/send-bind-mobile-auth-token.html";

    /**
     * Like QueryLikeCount it ends in "?id=", but this path adds a like rather than reading the
     * count.
     */
    public static final String LiveZhan = Host5 + "/live/add-like-count.html?id=";
    public static final String LiveCollocation = Host5 + "/live/follow.html?access-token=";

    public static final String AddressMgrUrl = Host + "/mall/list-wms-shipping-address.html";

    public static final String AddressAttr = "&fields=id,address,shippingToName,shippingToPhone,isDefault,addressAlias&expand=sysHatDistrict";
    public static final String AddAddressUrl = Host + "/mall/create-wms-shipping-address.html";
    public static final String GetDefaultAdrUrl = Host + "/mall/view-wms-shipping-address-default.html";
    public static final String UpdateAddressUrl = Host + "/mall/update-wms-shipping-address.html";
    public static final String DeleteAdrUrl = Host + "/mall/delete-wms-shipping-address.html";

    public static final String BrandListUrl = Host + "/mall/list-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count";
    public static final String BrandDetailUrl = Host + "/mall/view-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count";
    public static final String ChannelListUrl = Host + "/mall/list-mall-product-tag.html?fields=id,name,namePinyin&expand=icon,count";

    public static final String DiscountDescription = Host + "/mall/mall-blue-box-discount-display.html";
    public static final String PreferentailPrice = Host + "/mall/mall-blue-box-discount-config.html";

    public static final String SaveNextBlueBoxTime = Host4 + "/mall/save-mall-blue-box-scheduled-date.html?";

    ////Good List
    public static final String GoodListUrl = Host4 + "/mall/list-mall-product.html?sortField=displayOrder&fields=id,name,salePrice,originalPrice,oneSentenceDesc&expand=cover";
    /**
     * A v5 brand recommendation list that already fixes "fields" and "expand"; extra parameters
     * follow with "&".
     */
    public static final String GoodsListV5 = Host5 + "/home/brand-recommend.html?fields=id,name,originalPrice,salePrice&expand=cover";

    public static final String GoodsSearchUrl = Host + "/search/search-mall-product.html?fields=id,name,salePrice,originalPrice&expand=cover";
    public static final String CriteriaUrl = Host + "/search/refine-sphinx-mall-product-search-criteria.html";
    public static final String ArticleDetailUrl = WebHost + "/crm-article/view.html";
    public static final String GoodShareUrl = WebHost + "/mall-product/view.html?id=";
    public static final String StoryShareUrl = WebHost + "/mall-sale/view.html?id=";
    public static final String AdverTismentShareUrl = WebHost + "/topic/view.html?id=";
    /**
     * Written as a full address instead of being built from WebHost, so changing WebHost does not
     * move this page or LiveBaceShareUrl below.
     */
    public static final String LiveShareUrl = "http://web.mall.example/live/live-program/detail.html?id=";
    public static final String LiveBaceShareUrl = "http://web.mall.example/live/live-program/record.html?id=";
    public static final String TermsUrl = WebHost + "/default/terms.html";
    public static final String AboutUrl = WebHost + "/default/about.html";
    public static final String ContactUrl = WebHost + "/default/contact.html";
    public static final String SizeTable = WebHost + "/default/size-chart.html";
    public static final String CouponTermsUrl = WebHost + "/default/coupon-terms.html";
    public static final String Advertisement = Host4 + "/home/view-ad-content.html?fields=id,name,url&expand=image";
    /**
     * Starts with "&" and is meant to follow GoodsCardRecord plus the token value, selecting the
     * transaction fields and expands.
     */
    public static final String GoodsCardAttr = "&fields=id,amount,omSaleOrderHeaderId&expand=giftCard,giftCardTransactionType,dateCreated";
    public static final String GoodsCardRecord = Host5 + "/profile/list-gift-card-transaction-record.html?access-token=";
    /**
     * Holds the same value as GoodsCardRecord, so both names reach the same endpoint.
     */
    public static final String GoodsCardHistory = Host5 + "/profile/list-gift-card-transaction-record.html?access-token=";
    public static final String GoodsCardList = Host5 + "/profile/list-gift-card.html?access-token=";
    public static final String StartPageUrl = Host4 + "/home/view-sys-splash-image.html?fields=showRate&expand=image";
    public static final String StoryDetailUrl = Host + "/mall/view-mall-sale.html";
    public static final String AdvertisementV5 = Host5 + "/home/list-advertisement.html?fields=id,name,advertisementHeaderTemplateKey&expand=homeAdvertisementDetail";
    public static final String StoryDetailAttr = "&fields=id,name,describe,displayDate,likeCount,readCount&expand=cover,baseWeather,mallSaleDetail";
    /**
     * Starts with "&", so it must follow UserInfoUrl only after a "?..." pair, such as the token,
     * has opened the query.
     */
    public static final String UserInfoAttr = "&fields=id,email,name,params,mobile,birthday,blueBoxUserStatusKey,mobile,wxOpenId,liveSwitch&expand=invitationCode,invitor,avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,blueBoxUserStatus,currentMallBlueBox";
    public static final String InviteDesCription = Host4 + "/invitation/share-config.html";

    public static final String CollocationGoods = Host5 + "/mall/list-mall-product-collocation.html?fields=id,name,salePrice&expand=cover";
    public static final String SeversCardList = Host5 + "/profile/list-stylist-service-card.html?fields=id,cardNo,cardAmount,cardPeriod&expand=expireDate,cardPeriod,stylistServiceCardStatusKey&access-token=";
    public static final String BindCard = Host5 + "/card/bind-gift-card.html?access-token=";
    public static final String BindBlueBoxCard = Host5 + "/card/bind-stylist-service-card.html?access-token=";
    /**
     * Ends in "&mallSaleId=", so the sale id is appended directly. The v4 form below expands
     * detailHeadImage but not mallProductSkuStock.
     */
    public static final String JinJiDetailUrl = Host + "/mall/view-mall-sale.html?fields=id,name,describe,displayDate,likeCount,readCount,crmUserId,type,canComment&expand=cover,baseWeather,mallSaleDetail,crmUser,mallProductSkuStock&mallSaleId=";
    public static final String JInJiDetailUrlV4 = Host4 + "/mall/view-mall-sale.html?fields=id,name,describe,displayDate,likeCount,readCount,crmUserId,type,canComment&expand=detailHeadImage,cover,baseWeather,mallSaleDetail,crmUser&mallSaleId=";

    public static final String SimilarGoods = Host5 + "/mall/list-mall-product-similar.html?fields=id,name,salePrice&expand=cover";
    /**
     * Differs from JinJiCommentListNologin only by expanding isCurrentUserLike, which reports
     * whether the current user liked each comment.
     */
    public static final String JinJiCommentList = Host + "/profile/list-mall-sale-comment.html?sortField=likeCount&fields=id,comment,likeCount&expand=crmUser,subCommentCount,isCurrentUserLike";
    public static final String JinJiCommentListNologin = Host + "/profile/list-mall-sale-comment.html?sortField=likeCount&fields=id,comment,likeCount&expand=crmUser,subCommentCount";

    /**
     * The id is the last parameter and is appended directly after "&id=".
     */
    public static final String LiveDetails = Host5 + "/live/view-live-program.html?fields=id,name,streamName,baseOnlineNumber&expand=likeCount,shareCount,onlineUserNum,crmUser,liveProgramDetail,cover&id=";
    public static final String LiveBackDetail = Host5 + "/live/view-live-program-record-header.html?fields=id,name,streamName,viewCount,likeCount,shareCount&expand=recordUrl,crmUser,cover,liveProgramRecordDetail&id=";
    public static final String CreateLive = Host5 + "/live/create.html?access-token=";

    //离蓝举例最近的商场
    public static final String LocationShop = Host5 + "/offline/list-offline-store.html?fields=id,name,perCapita,address,longitude,latitude,memberBenefits,displayOrder&expand=cover,image,offlineStoreType,distance,offlineStoreDescribe";

    //有关订单物流的h5接口
    public static final String LogisticsUrl = WebHost + "/wms-shipment/view-by-om-sale-order-id.html";
    //有关订单物流的h5接口
    public static final String LogisticsDetail = WebHost + "/wms-shipment/view-by-om-sale-order-detail-id.html";
    //下单接口
    public static final String CreateOdrUrl = Host5 + "/mall/create-om-sale-order.html";
    public static final String UpdateOdrUrl = Host5 + "/mall/update-om-sale-order.html";
    /**
     * The bracketed search key and its value 4 are fixed in the string, unencoded, so this
     * constant always asks for that one advertisement header.
     */
    public static final String GOLiveImage = Host5 + "/home/list-advertisement.html?AdvertisementHeaderSearch[id]=4&fields=id,name&expand=advertisementDetail";


    /**
     * Embedded invitation page ending in "?", so the caller appends its own query;
     * UserYaoQingShare on the next line works the same way.
     */
    public static final String UserYaoQing = WebHost + "/invitation/index.html?";
    public static final String UserYaoQingShare = WebHost + "/invitation/share.html?";

}
