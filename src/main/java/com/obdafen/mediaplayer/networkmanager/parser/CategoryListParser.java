/*
 * Parses a category list response into a CategoryListDto, adding one category per result_set
 * element in array order. A missing result_set leaves the list empty. Any JSON error is printed,
 * and the categories added before it are kept.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.CategoryListDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListParser implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parseCategoryList(jsonString);
	}
	
	public CategoryListDto parseCategoryList(String jsonString){
		
		CategoryListDto resultList = new CategoryListDto();
		JSONObject jso;		
		
		try {
			Logger.log("VodApp", "[CategoryListParser][parse] start : " + jsonString);
			jso = new JSONObject(jsonString);				
			// A missing status throws before any category is read.
			resultList.setStatus(jso.getBoolean("status"));
			JSONArray categoryArr = null;			
			
			if (jso.has("result_set") )
				categoryArr = jso.getJSONArray("result_set");
			
			if(categoryArr != null)
			{
				if(categoryArr.length()>0)
				{
					for(int i=0 ; i<categoryArr.length(); i++)
					{
						JSONObject category = categoryArr.getJSONObject(i);
						// Both keys are required: an element that lacks mngSno or catGryNm throws,
						// and the loop stops at that element.
						resultList.addCategory(category.getInt("mngSno"), category.getString("catGryNm"));
					}
				}
			}
				
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return resultList;
	}
}
