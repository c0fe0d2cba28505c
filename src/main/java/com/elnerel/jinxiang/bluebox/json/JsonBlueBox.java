/*
 * Turns server JSON responses into BlueBoxBean objects. getBlueBox reads one box from the
 * response's "data" object and getBlueBoxList reads "data.items". Both first pass the whole string
 * to BaseJsonAnaly.analyOK and return null when it rejects the string, or when a required key is
 * missing or has the wrong type. Every detail array goes through getBlueDetail, which builds each
 * BlueBoxDetail with its MallProductSku and MallProduct and skips any element that fails. isNull
 * is the shared test for optional values: it is true for an empty string or the text "null", which
 * is how a JSON null reads back through getString.
 */
package com.elnerel.jinxiang.bluebox.json;

import android.text.TextUtils;

import com.elnerel.jinxiang.bluebox.bean.BlueBoxBean;
import com.elnerel.jinxiang.common.bean.MallProduct;
import com.elnerel.jinxiang.common.bean.MallProductSku;
import com.elnerel.jinxiang.common.json.BaseJsonAnaly;
import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBlueBox {

	/**
	 * 根据蓝盒子的JSON返回蓝盒子，解析失败时返回null
	 */
	public static BlueBoxBean getBlueBox(String json) {
		// The bean is created before the checks but replaced by null on any failure, so a caller
		// never receives a half-filled bean.
		BlueBoxBean bluBox = new BlueBoxBean();
		if (BaseJsonAnaly.analyOK(json)) {
			try {
				JSONObject jareObj = new JSONObject(json);
				JSONObject data = jareObj.getJSONObject("data");
				// id, name, both status keys and "desc" are read without has(); if any of them is
				// missing, getString throws and the method returns null.
				bluBox.setId(data.getString("id"));
				bluBox.setName(data.getString("name"));
				bluBox.setMallBlueBoxHeaderStatusKey(data
						.getString("mallBlueBoxHeaderStatusKey"));
				bluBox.setMallBlueBoxHeaderStatus(data
						.getString("mallBlueBoxHeaderStatus"));
				bluBox.setDescription(data.getString("desc"));
				// Optional keys follow one pattern: has() and then isNull on the text, so an
				// absent, empty or null value leaves the field null instead of failing the parse.
				if (data.has("crmUserChoosedTime")
						&& !isNull(data.getString("crmUserChoosedTime"))) {
					bluBox.setCrmUserChoosedTime(data.getString("crmUserChoosedTime"));
				}
				if (data.has("scheduledDate")
						&& !isNull(data.getString("scheduledDate"))) {
					bluBox.setScheduledDate(data.getString("scheduledDate"));
				}
				// getString is used only to test for empty or null. The value is then read again
				// with getJSONArray, which throws if it is not an array, and that nulls the whole
				// box.
				if (data.has("mallBlueBoxDetailStylistChoosed")
						&& !isNull(data
								.getString("mallBlueBoxDetailStylistChoosed"))) {
					JSONArray mallBlueBoxDetailStylistChoosed = data
							.getJSONArray("mallBlueBoxDetailStylistChoosed");
					bluBox.setMallBlueBoxDetailStylistChoosed(getBlueDetail(mallBlueBoxDetailStylistChoosed));
				}
				if (data.has("mallBlueBoxDetailUserChoosed")
						&& !isNull(data.getString("mallBlueBoxDetailUserChoosed"))) {
					JSONArray mallBlueBoxDetailUserChoosed = data
							.getJSONArray("mallBlueBoxDetailUserChoosed");
					bluBox.setMallBlueBoxDetailUserChoosed(getBlueDetail(mallBlueBoxDetailUserChoosed));
				}
				if (data.has("mallBlueBoxDetailHasBuy")
						&& !isNull(data.getString("mallBlueBoxDetailHasBuy"))) {
					JSONArray mallBlueBoxDetailHasBuy = data
							.getJSONArray("mallBlueBoxDetailHasBuy");
					bluBox.setMallBlueBoxDetailHasBuy(getBlueDetail(mallBlueBoxDetailHasBuy));
				}
				if (data.has("mallBlueBoxDetailNotBuy")
						&& !isNull(data.getString("mallBlueBoxDetailNotBuy"))) {
					JSONArray mallBlueBoxDetailNotBuy = data
							.getJSONArray("mallBlueBoxDetailNotBuy");
					bluBox.setMallBlueBoxDetailNotBuy(getBlueDetail(mallBlueBoxDetailNotBuy));
				}
				if (data.has("mallBlueBoxDetailNotReturn")
						&& !isNull(data.getString("mallBlueBoxDetailNotReturn"))) {
					JSONArray mallBlueBoxDetailNotReturn = data
							.getJSONArray("mallBlueBoxDetailNotReturn");
					bluBox.setMallBlueBoxDetailNotReturn(getBlueDetail(mallBlueBoxDetailNotReturn));
				}
				if (data.has("mallBlueBoxDetailHasReturn")
						&& !isNull(data
								.getString("mallBlueBoxDetailHasReturn"))) {
					JSONArray mallBlueBoxDetailHasReturn = data
							.getJSONArray("mallBlueBoxDetailHasReturn");
					bluBox.setMallBlueBoxDetailHasReturn(getBlueDetail(mallBlueBoxDetailHasReturn));
				}
				if (data.has("userChoosedQuantity")
						&& !isNull(data.getString("userChoosedQuantity"))) {
					bluBox.setUserChoosedQuantity(data
							.getString("userChoosedQuantity"));
				}
				if (data.has("stylistChoosedQuantity")
						&& !isNull(data.getString("stylistChoosedQuantity"))) {
					bluBox.setStylistChoosedQuantity(data
							.getString("stylistChoosedQuantity"));
				}
				if (data.has("defaultWmsShippingAddress")
						&& !isNull(data.getString("defaultWmsShippingAddress"))) {
					bluBox.setDefaultWmsShippingAddress(data
							.getString("defaultWmsShippingAddress"));
				}
				if (data.has("wmsShipmentLink")
						&& !isNull(data.getString("wmsShipmentLink"))) {
					bluBox.setWmsShipmentLink(data.getString("wmsShipmentLink"));
				}
				if (data.has("optionalScheduledDateOption")
						&& !isNull(data
								.getString("optionalScheduledDateOption"))) {
					JSONArray optionalScheduledDateOption = data
							.getJSONArray("optionalScheduledDateOption");
					ArrayList<String> optionalScheduledDateOptionArray = new ArrayList<String>();
					// Each element is copied as text: getString turns a number such as 20 into
					// "20".
					for (int i = 0; i < optionalScheduledDateOption.length(); i++) {
						String str = optionalScheduledDateOption.getString(i);
						optionalScheduledDateOptionArray.add(str);
					}
					bluBox.setOptionalScheduledDateOption(optionalScheduledDateOptionArray);
				}
				if (data.has("optionalScheduledDateValue")
						&& !isNull(data.getString("optionalScheduledDateValue"))) {
					JSONArray optionalScheduledDateValue = data
							.getJSONArray("optionalScheduledDateValue");
					ArrayList<String> optionalScheduledDateValueArray = new ArrayList<String>();
					for (int i = 0; i < optionalScheduledDateValue.length(); i++) {
						String str = optionalScheduledDateValue.getString(i);
						optionalScheduledDateValueArray.add(str);
					}
					bluBox.setOptionalScheduledDateValue(optionalScheduledDateValueArray);
				}
				if (data.has("pickupAddress")
						&& !isNull(data.getString("pickupAddress"))) {
					bluBox.setPickupAddress(data.getString("pickupAddress"));
				}
				if (data.has("pickupContacts")
						&& !isNull(data.getString("pickupContacts"))) {
					bluBox.setPickupContacts(data.getString("pickupContacts"));
				}
				if (data.has("pickupPhone")
						&& !isNull(data.getString("pickupPhone"))) {
					bluBox.setPickupPhone(data.getString("pickupPhone"));
				}

				if (data.has("pickupDate")
						&& !isNull(data.getString("pickupDate"))) {
					bluBox.setPickupDate(data.getString("pickupDate"));
				}
				if (data.has("pickupTime")
						&& !isNull(data.getString("pickupTime"))) {
					bluBox.setPickupTime(data.getString("pickupTime"));
				}

			} catch (JSONException e) {
				// Any JSONException, even after most fields are set, throws away the partly filled
				// bean.
				bluBox = null;
				e.printStackTrace();
			}

		} else {
			bluBox = null;
		}
		return bluBox;
	}

	/**
	 * Each element is parsed inside its own try, so a bad element is dropped and the rest are
	 * still read. For example, with three elements where the second lacks "mallProductSku", the
	 * method returns a list of two. The result is never null; an empty array gives an empty list,
	 * and a null argument throws NullPointerException at length().
	 */
	public static ArrayList<BlueBoxDetail> getBlueDetail(JSONArray jsonArray) {
		ArrayList<BlueBoxDetail> blueDtailList = new ArrayList<BlueBoxDetail>();
		for (int i = 0; i < jsonArray.length(); i++) {
			BlueBoxDetail blueBoxDetail = new BlueBoxDetail();
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				// quantity is required; without it the element is skipped.
				blueBoxDetail.setQuantity(jsonObject.getString("quantity"));
				if (jsonObject.has("whoChoosedKey")) {
					blueBoxDetail.setWhoChoosedKey(jsonObject
							.getString("whoChoosedKey"));
				}
				// An empty value, "null", "0" or "false" means not bought; any other text, such as "1" or
				// "true", means bought. When the key is absent, setBought is never called.
				if (jsonObject.has("isBought")) {
					String isBought = jsonObject.getString("isBought");
					if (isNull(isBought)) {
						blueBoxDetail.setBought(false);
					} else {
						if (isBought.equals("0") || isBought.equals("false")) {
							blueBoxDetail.setBought(false);
						} else {
							blueBoxDetail.setBought(true);
						}
					}

				}
				// The sku id, sku, size and baseColor, and the product's name, salePrice and id,
				// are all required. getDouble also accepts numeric text such as "12.5"; any other
				// value throws, and the element is dropped.
				JSONObject mallProductSku = jsonObject
						.getJSONObject("mallProductSku");
				MallProductSku sku = new MallProductSku();
				sku.setId(mallProductSku.getString("id"));
				sku.setSku(mallProductSku.getString("sku"));
				sku.setSize(mallProductSku.getString("size"));
				sku.setBaseColor(mallProductSku.getString("baseColor"));
				MallProduct mallProduct = new MallProduct();
				JSONObject product = mallProductSku
						.getJSONObject("mallProduct");
				mallProduct.setName(product.getString("name"));
				mallProduct.setSalePrice(product.getDouble("salePrice"));

				mallProduct.setId(product.getString("id"));
				// Only the literal text "null" is excluded here. An empty string reaches
				// getDouble, which throws, so the element is dropped.
				if (jsonObject.has("price")
						&& !"null".equals(jsonObject.getString("price"))) {
					blueBoxDetail.setPrice(jsonObject.getDouble("price"));
				}

				// get("cover") throws when the key is absent, which drops the element. A JSON null
				// reads back as "null" and gives no cover; any other value must be an object,
				// which is handed to BaseJsonAnaly.analyCover.
				if ("null".equals(product.get("cover").toString())) {
					mallProduct.setCover(null);
				} else {
					JSONObject cover = product.getJSONObject("cover");

					mallProduct.setCover(BaseJsonAnaly.analyCover(cover));
				}
				// The product goes into the sku, and the sku into the detail. The detail is added
				// only after every read has succeeded, so a partly built detail never enters the
				// list.
				sku.setProduct(mallProduct);
				blueBoxDetail.setMallProductSku(sku);
				blueDtailList.add(blueBoxDetail);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return blueDtailList;
	}

	public static boolean isNull(String data) {
		// TextUtils.isEmpty covers both null and "", so isNull(null), isNull("") and
		// isNull("null") are true, while isNull(" ") and isNull("NULL") are false.
		return TextUtils.isEmpty(data) || "null".equals(data);
	}

	/**
	 * Returns an empty list when "items" is empty, and null when analyOK rejects the string or any
	 * item fails. Unlike getBlueDetail, one bad item here discards the whole list.
	 */
	public static ArrayList<BlueBoxBean> getBlueBoxList(String json) {
		ArrayList<BlueBoxBean> blueBoxList = new ArrayList<>();
		if (BaseJsonAnaly.analyOK(json)) {
			try {
				JSONObject jareObj = new JSONObject(json);
				JSONObject data = jareObj.getJSONObject("data");
				JSONArray items = data.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					BlueBoxBean bluBox = new BlueBoxBean();
					JSONObject item = items.getJSONObject(i);
					bluBox.setId(item.getString("id"));
					bluBox.setName(item.getString("name"));
					// doneDate and the stylist-chosen array are required for each item, and
					// doneDate is stored without the isNull check.
					bluBox.setDoneDate(item.getString("doneDate"));
					JSONArray mallBlueBoxDetailStylistChoosedArray=item.getJSONArray("mallBlueBoxDetailStylistChoosed");
					bluBox.setMallBlueBoxDetailStylistChoosed(getBlueDetail(mallBlueBoxDetailStylistChoosedArray));
					blueBoxList.add(bluBox);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				blueBoxList = null;
			}

		} else {
			blueBoxList = null;
		}

		return blueBoxList;

	}
}
