/*
 * Parses a personal category response into a PersonalCategoryListDto. status and data_exists are
 * both required. When data exists, the user id is decrypted only if isSecure equals "Y", and the
 * set-categories string is copied as it is. A JSON error is printed, and the DTO keeps what was
 * set before it.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.PersonalCategoryListDto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCategoryListParser  implements ApiParser {

	@Override
	public BaseDto parse(String jsonString) {
		return parsePersonalCategoryList(jsonString);
	}
	
	public PersonalCategoryListDto parsePersonalCategoryList(String jsonString){
		
		PersonalCategoryListDto resultList = new PersonalCategoryListDto();
		JSONObject jso;		
		
		try {
			Logger.log("VodApp", "[PersonalCategoryListParser][parse] start : " + jsonString);
			jso = new JSONObject(jsonString);				
			resultList.setStatus(jso.getBoolean("status"));
			resultList.setDataExists(jso.getBoolean("data_exists"));			

			if(resultList.getDataExists())
			{
				JSONObject jsonResultSet = jso.getJSONObject("result_set");
				// Stays empty unless decryption succeeds, so a non-secure response and a failed
				// decrypt both store an empty user id.
				String uid = "";
				if (jsonResultSet.optString("isSecure", "").equals("Y"))
				{
					try {
						Encryptor encryptor = new Encryptor();
						uid = encryptor.decrypt(jsonResultSet.getString("userId"));
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				resultList.setUserId(uid);
				resultList.setSettedCategories(jsonResultSet.getString("settedCatgrys"));
			}
				
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return resultList;
	}
}
