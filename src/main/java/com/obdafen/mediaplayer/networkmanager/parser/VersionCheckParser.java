/*
 * Parses the version-check JSON into a VersionCheckDto. It reads status and the chkUpdate flag
 * first, then, only when an update is reported, the download URL, new version and must-update flag
 * from the nested result_set object.
 */
package com.obdafen.mediaplayer.networkmanager.parser;

import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.dto.BaseDto;
import com.obdafen.mediaplayer.networkmanager.dto.VersionCheckDto;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckParser implements ApiParser
{
    @Override
    public BaseDto parse(String response) {
        return parseVersionCheck(response);
    }

    public VersionCheckDto parseVersionCheck(String response)
    {
        VersionCheckDto result = new VersionCheckDto();

        try
        {
            Logger.log("EBSPlayer", "[VersionCheckParser][parse] start : " + response);
            JSONObject json = new JSONObject(response);
            // getBoolean throws when status is absent, which skips every later field; the catch
            // below then returns the DTO as constructed.
            result.setStatus(json.getBoolean("status"));

            if (json.has("chkUpdate")) {
                result.setUpdateAvailable(json.getBoolean("chkUpdate"));
            }

            if (result.getUpdateAvailable() == true)
            {
                // A reported update without a result_set object throws here, so the returned
                // result keeps status and the update flag but has no URL or version.
                JSONObject result_set = json.getJSONObject("result_set");

                if (result_set.has("downloadURL")) {
                    result.setUpdateUrl(result_set.getString("downloadURL"));
                }

                if (result_set.has("newAppVersion")) {
                    result.setLatestVersion(result_set.getString("newAppVersion"));
                }

                if (result_set.has("mustUpdate")) {
                    result.setMustUpdate(result_set.getBoolean("mustUpdate"));
                }
            }

        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
