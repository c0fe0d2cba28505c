/*
 * Holds one blue box as JsonBlueBox builds it from server JSON. Scalar values, including
 * quantities and dates, are kept as the raw JSON text, and six BlueBoxDetail lists hold the items
 * read from six separate JSON keys. Every field has a plain getter and setter with no checks, so a
 * field stays null until its setter runs. getBlueBox fills most fields, each only when its key is
 * present and not empty or "null". getBlueBoxList fills only id, name, doneDate and the
 * stylist-chosen list, so code reading list entries must expect every other field to be null.
 */
package com.elnerel.jinxiang.bluebox.bean;

import com.elnerel.jinxiang.user.bluebox.bean.BlueBoxDetail;

import java.util.ArrayList;

public class BlueBoxBean {
	/**
	 * Filled from the JSON key "desc", not "description".
	 */
	String description;
	String id;
	String name;
	/**
	 * Both status fields are copied verbatim from JSON keys of the same names; nothing here links
	 * or converts one into the other.
	 */
	String mallBlueBoxHeaderStatusKey;
	String mallBlueBoxHeaderStatus;
	/**
	 * Each list holds the result of JsonBlueBox.getBlueDetail, which drops elements that fail to
	 * parse, so a list can be shorter than its JSON array; a list stays null when its key is
	 * absent, empty or "null".
	 */
	ArrayList<BlueBoxDetail> mallBlueBoxDetailStylistChoosed;
	ArrayList<BlueBoxDetail> mallBlueBoxDetailUserChoosed;
	ArrayList<BlueBoxDetail> mallBlueBoxDetailHasBuy;
	ArrayList<BlueBoxDetail> mallBlueBoxDetailNotBuy;
	ArrayList<BlueBoxDetail> mallBlueBoxDetailNotReturn;
	ArrayList<BlueBoxDetail> mallBlueBoxDetailHasReturn;
	/**
	 * 用户交货的未购买数量
	 */
	String mallBlueBoxDetailNotBuyQty;
	/**
	 * 用户所选数量
	 */
	String userChoosedQuantity;
	/**
	 * 造型师所选数量
	 */
	String stylistChoosedQuantity;
	/**
	 * 蓝盒子关联的发货单
	 */
	String wmsShipmentLink;
	/**
	 * 可选的上门日期选项
	 */
	ArrayList<String> optionalScheduledDateOption;
	/**
	 * 可选的上门日期值
	 */
	ArrayList<String> optionalScheduledDateValue;
	/**
	 * 默认的发货地址
	 */
	String defaultWmsShippingAddress;
	/**
	 * 上门日期
	 */
	String scheduledDate;

	/**
	 * 上门取件日期
	 */
	String pickupDate;

	/**
	 * 上门取件地址
	 */
	String pickupAddress;

	/**
	 * 上门取件联系人
	 */
	String pickupContacts;

	/**
	 * 上门取件联系电话
	 */
	String pickupPhone;

	/**
	 * 上门取件上门时间段
	 */
	String pickupTime;
	/**
	 * 完成时间
	 */
	String doneDate;

	/**
	 * Set by getBlueBox only when the key is present and its text is neither empty nor "null"; no
	 * date parsing is done, so callers receive whatever text the server sent.
	 */
	String crmUserChoosedTime;

	public String getCrmUserChoosedTime() {
		return crmUserChoosedTime;
	}

	public void setCrmUserChoosedTime(String crmUserChoosedTime) {
		this.crmUserChoosedTime = crmUserChoosedTime;
	}

	public String getScheduledDate() {
		return scheduledDate;
	}

	public void setScheduledDate(String scheduledDate) {
		this.scheduledDate = scheduledDate;
	}

	/**
	 * Only getBlueBoxList sets this, and it skips the isNull check, so a JSON null is stored as
	 * the four-letter text "null" rather than as a Java null.
	 */
	public String getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(String doneDate) {
		this.doneDate = doneDate;
	}

	public String getPickupDate() {
		return pickupDate;
	}

	public void setPickupDate(String pickupDate) {
		this.pickupDate = pickupDate;
	}

	/**
	 * The option and value lists are filled from two separate JSON arrays. Nothing here or in the
	 * parser checks that they have equal length, so code that pairs them by index must check
	 * bounds itself.
	 */
	public ArrayList<String> getOptionalScheduledDateOption() {
		return optionalScheduledDateOption;
	}

	public void setOptionalScheduledDateOption(
			ArrayList<String> optionalScheduledDateOption) {
		this.optionalScheduledDateOption = optionalScheduledDateOption;
	}

	public ArrayList<String> getOptionalScheduledDateValue() {
		return optionalScheduledDateValue;
	}

	public void setOptionalScheduledDateValue(
			ArrayList<String> optionalScheduledDateValue) {
		this.optionalScheduledDateValue = optionalScheduledDateValue;
	}

	public String getDefaultWmsShippingAddress() {
		return defaultWmsShippingAddress;
	}

	public void setDefaultWmsShippingAddress(String defaultWmsShippingAddress) {
		this.defaultWmsShippingAddress = defaultWmsShippingAddress;
	}

	/**
	 * Held as text, for example "3"; callers must parse it to a number and handle the null left
	 * when the key was missing.
	 */
	public String getStylistChoosedQuantity() {
		return stylistChoosedQuantity;
	}

	public void setStylistChoosedQuantity(String stylistChoosedQuantity) {
		this.stylistChoosedQuantity = stylistChoosedQuantity;
	}

	/**
	 * The stored list itself is returned, not a copy, so adding to or removing from it changes
	 * this bean.
	 */
	public ArrayList<BlueBoxDetail> getMallBlueBoxDetailHasBuy() {
		return mallBlueBoxDetailHasBuy;
	}

	public void setMallBlueBoxDetailHasBuy(
			ArrayList<BlueBoxDetail> mallBlueBoxDetailHasBuy) {
		this.mallBlueBoxDetailHasBuy = mallBlueBoxDetailHasBuy;
	}

	public ArrayList<BlueBoxDetail> getMallBlueBoxDetailNotBuy() {
		return mallBlueBoxDetailNotBuy;
	}

	public void setMallBlueBoxDetailNotBuy(
			ArrayList<BlueBoxDetail> mallBlueBoxDetailNotBuy) {
		this.mallBlueBoxDetailNotBuy = mallBlueBoxDetailNotBuy;
	}

	public ArrayList<BlueBoxDetail> getMallBlueBoxDetailNotReturn() {
		return mallBlueBoxDetailNotReturn;
	}

	public void setMallBlueBoxDetailNotReturn(
			ArrayList<BlueBoxDetail> mallBlueBoxDetailNotReturn) {
		this.mallBlueBoxDetailNotReturn = mallBlueBoxDetailNotReturn;
	}

	public ArrayList<BlueBoxDetail> getMallBlueBoxDetailHasReturn() {
		return mallBlueBoxDetailHasReturn;
	}

	public void setMallBlueBoxDetailHasReturn(
			ArrayList<BlueBoxDetail> mallBlueBoxDetailHasReturn) {
		this.mallBlueBoxDetailHasReturn = mallBlueBoxDetailHasReturn;
	}

	/**
	 * JsonBlueBox never calls this setter, so a bean built by that parser keeps this value null.
	 */
	public String getMallBlueBoxDetailNotBuyQty() {
		return mallBlueBoxDetailNotBuyQty;
	}

	public void setMallBlueBoxDetailNotBuyQty(
			String mallBlueBoxDetailNotBuyQty) {
		this.mallBlueBoxDetailNotBuyQty = mallBlueBoxDetailNotBuyQty;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public String getPickupContacts() {
		return pickupContacts;
	}

	public void setPickupContacts(String pickupContacts) {
		this.pickupContacts = pickupContacts;
	}

	public String getPickupPhone() {
		return pickupPhone;
	}

	public void setPickupPhone(String pickupPhone) {
		this.pickupPhone = pickupPhone;
	}

	public String getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getWmsShipmentLink() {
		return wmsShipmentLink;
	}

	public void setWmsShipmentLink(String wmsShipmentLink) {
		this.wmsShipmentLink = wmsShipmentLink;
	}

	public String getUserChoosedQuantity() {
		return userChoosedQuantity;
	}

	public void setUserChoosedQuantity(String userChoosedQuantity) {
		this.userChoosedQuantity = userChoosedQuantity;
	}

	public ArrayList<BlueBoxDetail> getMallBlueBoxDetailStylistChoosed() {
		return mallBlueBoxDetailStylistChoosed;
	}

	public void setMallBlueBoxDetailStylistChoosed(
			ArrayList<BlueBoxDetail> mallBlueBoxDetailStylistChoosed) {
		this.mallBlueBoxDetailStylistChoosed = mallBlueBoxDetailStylistChoosed;
	}

	public ArrayList<BlueBoxDetail> getMallBlueBoxDetailUserChoosed() {
		return mallBlueBoxDetailUserChoosed;
	}

	public void setMallBlueBoxDetailUserChoosed(
			ArrayList<BlueBoxDetail> mallBlueBoxDetailUserChoosed) {
		this.mallBlueBoxDetailUserChoosed = mallBlueBoxDetailUserChoosed;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Required by both parsers: a missing "id" key throws JSONException, and the whole parse
	 * result becomes null.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMallBlueBoxHeaderStatusKey() {
		return mallBlueBoxHeaderStatusKey;
	}

	public void setMallBlueBoxHeaderStatusKey(String mallBlueBoxHeaderStatusKey) {
		this.mallBlueBoxHeaderStatusKey = mallBlueBoxHeaderStatusKey;
	}

	public String getMallBlueBoxHeaderStatus() {
		return mallBlueBoxHeaderStatus;
	}

	public void setMallBlueBoxHeaderStatus(String mallBlueBoxHeaderStatus) {
		this.mallBlueBoxHeaderStatus = mallBlueBoxHeaderStatus;
	}

}
