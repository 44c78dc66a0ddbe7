/*
 * Plain data holder for one dish line of a delivery: product count, recipe id and recipe name, all
 * kept as strings, with getters, setters and a toString that lists the three fields.
 */
package com.gardavik.entity;

public class Sonentity {

	private String prodNum;

	private String recipeId;

	private String recipeName;

	public String getProdNum() {
		return prodNum;
	}

	public void setProdNum(String prodNum) {
		this.prodNum = prodNum;
	}

	public String getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(String recipeId) {
		this.recipeId = recipeId;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	@Override
	public String toString() {
		return "Sonentity [prodNum=" + prodNum + ", recipeId=" + recipeId
				+ ", recipeName=" + recipeName + "]";
	}

}
