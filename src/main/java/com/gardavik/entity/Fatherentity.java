/*
 * Holds one delivery order as DeliverFragment builds it from the sendList response: order and
 * address ids, send time, customer name, phone and address, three charge amounts and the order's
 * line items. Every value stays the raw JSON string, with no parsing or checks, and unset fields
 * are null.
 */
package com.gardavik.entity;

import java.util.List;

public class Fatherentity {
	
	private String ordervegetableId;
	
	private String sendTime;
	private String servaddrId;
	
	/**
	 * Charges are kept as text exactly as received, so any arithmetic needs parsing by the caller.
	 */
	private String serviceCharge;
	
	private String shoppingVgetableCharge;
	
	private String payAmount;
	
	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	private String userAddressDeatil;
	
	private String userName;
	
	private String userPhone;
	
	/**
	 * Ordered recipes come first, then any gift entries, which DeliverFragment marks with recipe
	 * id 111.
	 */
	private List<Sonentity> sonentities;

	public String getOrdervegetableId() {
		return ordervegetableId;
	}

	public void setOrdervegetableId(String ordervegetableId) {
		this.ordervegetableId = ordervegetableId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getServaddrId() {
		return servaddrId;
	}

	public void setServaddrId(String servaddrId) {
		this.servaddrId = servaddrId;
	}

	public String getUserAddressDeatil() {
		return userAddressDeatil;
	}

	public void setUserAddressDeatil(String userAddressDeatil) {
		this.userAddressDeatil = userAddressDeatil;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public List<Sonentity> getSonentities() {
		return sonentities;
	}

	/**
	 * Stores the passed list itself, so later changes to that list show through this object.
	 */
	public void setSonentities(List<Sonentity> sonEntities) {
		this.sonentities = sonEntities;
	}

	public String getShoppingVgetableCharge() {
		return shoppingVgetableCharge;
	}

	public void setShoppingVgetableCharge(String shoppingVgetableCharge) {
		this.shoppingVgetableCharge = shoppingVgetableCharge;
	}

	public String getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(String serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	/**
	 * Leaves out serviceCharge, shoppingVgetableCharge and payAmount.
	 */
	@Override
	public String toString() {
		return "Fatherentity [ordervegetableId=" + ordervegetableId
				+ ", sendTime=" + sendTime + ", servaddrId=" + servaddrId
				+ ", userAddressDeatil=" + userAddressDeatil + ", userName="
				+ userName + ", userPhone=" + userPhone + ", sonentities="
				+ sonentities + "]";
	}

}
