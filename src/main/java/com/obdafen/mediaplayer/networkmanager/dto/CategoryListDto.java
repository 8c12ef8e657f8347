/*
 * Holds the categories from a category list response as serial number and name pairs, in the order
 * the parser adds them, plus the response status flag.
 */
package com.obdafen.mediaplayer.networkmanager.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryListDto extends BaseDto {

		private static final long serialVersionUID = 2891200210047248560L;

		private boolean status;
		
		public class Category implements Serializable {
			private int serialNo;
			private String categoryName;
			
			public Category(int serialNo, String categoryName) {
				this.serialNo = serialNo;
				this.categoryName = categoryName;
			}
			
			public int getSerialNo() {
				return serialNo;
			}
			
			public String getCategoryName() {
				return categoryName;
			}
			
		}
		/**
		 * Package-private, so classes in this package can reach the list directly as well as
		 * through addCategory.
		 */
		ArrayList<Category> categories = new ArrayList<CategoryListDto.Category>();
		
		/**
		 * The index is zero-based, and values outside 0 to getCategoryCount() minus one throw
		 * IndexOutOfBoundsException.
		 */
		public Category getCategory(int index) {
			return categories.get(index);
		}

		public int getCategoryCount() {
			return categories.size();
		}
		
		public void addCategory(int serialNo, String categoryName) {
			Category category = new Category(serialNo, categoryName);
			categories.add(category);
			
		}
		
		public boolean getStatus() {
			return status;
		}
		
		public void setStatus(boolean status){
			this.status = status;
		}
	
}
