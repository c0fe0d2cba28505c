/*
 * Holds one sale entry of a detail record, as filled by JinJiJsonAnaly.analyJinJiDetail: a title,
 * description, image and an optional linked product with its id. The capitalised Scheme field
 * receives the entry's "url" value.
 */
package com.elnerel.jinxiang.jinji.bean;

import com.elnerel.jinxiang.common.bean.Cover;

public class MallSaleDetail {
	String title;
	String Scheme;
	String describe;
	/**
	 * The parser sets this id and mallProduct together; when the id is empty it stores null here
	 * and leaves mallProduct unset.
	 */
	String mallProductId;
	Cover image;
	MallProduct mallProduct;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getScheme() {
		return Scheme;
	}
	public void setScheme(String scheme) {
		Scheme = scheme;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getMallProductId() {
		return mallProductId;
	}
	public void setMallProductId(String mallProductId) {
		this.mallProductId = mallProductId;
	}
	public Cover getImage() {
		return image;
	}
	public void setImage(Cover image) {
		this.image = image;
	}
	public MallProduct getMallProduct() {
		return mallProduct;
	}
	public void setMallProduct(MallProduct mallProduct) {
		this.mallProduct = mallProduct;
	}
	
}
