/*
 * Turns a JSON response into a StandardResultDto whose success flag mirrors the boolean status
 * key; parse just delegates to parseStandardResult.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardResultParser implements ApiParser
{
    @Override
    public BaseDto parse(String response) {
        return parseStandardResult(response);
    }

    public StandardResultDto parseStandardResult(String response)
    {
        StandardResultDto result = new StandardResultDto();

        try
        {
            Logger.log("EBSPlayer", "[StandardResultParser][parse] start : " + response);
            JSONObject json = new JSONObject(response);

            // A response without status counts as failure. If the text is not JSON, or status is
            // not a boolean, the exception is printed and success is left as the DTO had it.
            if (json.has("status")) {
                result.setSuccess(json.getBoolean("status"));
            }
            else
            {
                result.setSuccess(false);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
