/*
 * Logs the raw response and returns a new, empty UserLogUpdateDto; the response text is never
 * read, so the result is the same whatever the server sends.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogUpdateDto;

public class UserLogUpdateParser implements ApiParser
{

    @Override
    public BaseDto parse(String response) {
        return parseUserLogUpdate(response);
    }

    public UserLogUpdateDto parseUserLogUpdate(String response)
    {
        Logger.log("EBS_TV", "[UserLogInsertParser] response=" + response);
        UserLogUpdateDto result = new UserLogUpdateDto();

        return result;
    }
}
