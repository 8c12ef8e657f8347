package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogInsertDto;

public class UserLogInsertParser implements ApiParser
{
    @Override
    public BaseDto parse(String response) {
        return parseUserLogInsert(response);
    }

    /**
     * Takes the text between the first "<logSno>" and the first "</logSno>" after it by string
     * search, without XML parsing. A null, empty or tagless response, or one without the closing
     * tag, leaves the log unset.
     */
    public UserLogInsertDto parseUserLogInsert(String response)
    {
        Logger.log("EBS_TV", "[UserLogInsertParser] response=" + response);
        UserLogInsertDto result = new UserLogInsertDto();

        if(response != null && !response.isEmpty())
        {
            if(response.contains("<logSno>"))
            {
                int startIndex = response.indexOf("<logSno>");
                int endIndex = response.indexOf("</logSno>", startIndex);
                // skip the 8 characters of the opening "<logSno>" tag; no closing tag after it gives null
                String logSno = endIndex < 0 ? null : response.substring(startIndex + 8, endIndex);
                Logger.log("EBS_TV", "[UserLogInsertParser] sno=" + logSno);
                // An empty tag pair yields "", which is not stored.
                if(logSno != null && !logSno.isEmpty())
                {
                    result.setLog(logSno);
                }
            }
        }

        return result;
    }
}
