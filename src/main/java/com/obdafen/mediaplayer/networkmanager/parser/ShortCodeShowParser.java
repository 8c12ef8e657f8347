/*
 * Parses a JSON response into a ShortCodeShowDto, reading the boolean status and the string under
 * shwYn into the DTO's status and content. parse delegates to the typed method, so callers that go
 * through ApiParser get the same result. An absent key leaves its field untouched, and malformed
 * JSON is printed and yields the partly filled DTO.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeShowDto;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortCodeShowParser implements ApiParser
{
    @Override
    public BaseDto parse(String response) {
        return parseShortCodeShow(response);
    }

    public ShortCodeShowDto parseShortCodeShow(String response)
    {
        ShortCodeShowDto result = new ShortCodeShowDto();

        try
        {
            Logger.log("EBSPlayer", "[BigBannerParser][parse] start : " + response);
            JSONObject json = new JSONObject(response);

            if (json.has("status")) {
                result.setStatus(json.getBoolean("status"));
            }

            if (json.has("shwYn")) {
                result.setContent(json.getString("shwYn"));
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
