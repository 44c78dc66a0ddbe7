/*
 * Holds a flat record of string values, such as names, image references, a check status, a level,
 * order totals, evaluation counts and fee amounts, each with its own getter and setter. No value
 * is parsed, checked or derived from another; each setter writes only its own field, and unset
 * fields stay null. Counts and money amounts are therefore plain text, and a caller doing
 * arithmetic must parse them and handle null or non-numeric values. Fields are declared in two
 * groups, before and after toString.
 */
package com.gardavik.entity;

public class PersonCenter {
	/**
	 * Every field starts null and stays so until its setter runs.
	 */
	private String techName;

	private String imageId;

	private String checkStatus;

	private String iconPath;

	/**
	 * Counts are held as text, for example "12", not as numbers.
	 */
	private String sumOrderDone;

	private String sumOrderDoneThismonth;

	private String goodEval;

	private String middleEval;

	private String badEval;

	private String orderVegetableId;

	private String orderId;
	
	private String techLevel;
	
	private String techId;
	
	
	/**
	 * Their settled counterparts are declared at the end of the class.
	 */
	private String deliveryFee;
	private String shoppingExpenses;

	

	public String getTechName() {
		return techName;
	}

	public void setTechName(String techName) {
		this.techName = techName;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getTechLevel() {
		return techLevel;
	}

	public void setTechLevel(String techLevel) {
		this.techLevel = techLevel;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getSumOrderDone() {
		return sumOrderDone;
	}

	public void setSumOrderDone(String sumOrderDone) {
		this.sumOrderDone = sumOrderDone;
	}

	public String getSumOrderDoneThismonth() {
		return sumOrderDoneThismonth;
	}

	public void setSumOrderDoneThismonth(String sumOrderDoneThismonth) {
		this.sumOrderDoneThismonth = sumOrderDoneThismonth;
	}

	public String getGoodEval() {
		return goodEval;
	}

	public void setGoodEval(String goodEval) {
		this.goodEval = goodEval;
	}

	public String getMiddleEval() {
		return middleEval;
	}

	public void setMiddleEval(String middleEval) {
		this.middleEval = middleEval;
	}

	public String getBadEval() {
		return badEval;
	}

	public void setBadEval(String badEval) {
		this.badEval = badEval;
	}

	public String getOrderVegetableId() {
		return orderVegetableId;
	}

	public void setOrderVegetableId(String orderVegetableId) {
		this.orderVegetableId = orderVegetableId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTechId() {
		return techId;
	}

	public void setTechId(String techId) {
		this.techId = techId;
	}

	public String getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(String deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public String getShoppingExpenses() {
		return shoppingExpenses;
	}

	public void setShoppingExpenses(String shoppingExpenses) {
		this.shoppingExpenses = shoppingExpenses;
	}

	/**
	 * Prints only the fields declared above it, so count1 to count3 and the two settled fees never
	 * appear in this output; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "PersonCenter [techName=" + techName + ", imageId=" + imageId
				+ ", checkStatus=" + checkStatus + ", iconPath=" + iconPath
				+ ", sumOrderDone=" + sumOrderDone + ", sumOrderDoneThismonth="
				+ sumOrderDoneThismonth + ", goodEval=" + goodEval
				+ ", middleEval=" + middleEval + ", badEval=" + badEval
				+ ", orderVegetableId=" + orderVegetableId + ", orderId="
				+ orderId + ", techId=" + techId + ", deliveryFee="
				+ deliveryFee + ", shoppingExpenses=" + shoppingExpenses + "]";
	}



	/**
	 * Second field group, declared after toString and absent from its output.
	 */
	private String count1;
	private String count2;
	private String count3;
	
	
	public String getCount1() {
		return count1;
	}

	public void setCount1(String count1) {
		this.count1 = count1;
	}

	public String getCount2() {
		return count2;
	}

	public void setCount2(String count2) {
		this.count2 = count2;
	}

	public String getCount3() {
		return count3;
	}

	public void setCount3(String count3) {
		this.count3 = count3;
	}

	/**
	 * The getter comes before its field, which Java allows inside a class body.
	 */
	public String getDeliveryFeeSettled() {
		return deliveryFeeSettled;
	}

	public void setDeliveryFeeSettled(String deliveryFeeSettled) {
		this.deliveryFeeSettled = deliveryFeeSettled;
	}

	public String getShoppingExpensesSettled() {
		return shoppingExpensesSettled;
	}

	public void setShoppingExpensesSettled(String shoppingExpensesSettled) {
		this.shoppingExpensesSettled = shoppingExpensesSettled;
	}

	/**
	 * Settled amounts, also text, paired with deliveryFee and shoppingExpenses above.
	 */
	private String deliveryFeeSettled;
	private String shoppingExpensesSettled;

}
