package com.TalviMex.android.GATE.backgroundservices;

import android.app.IntentService;
import android.content.Intent;

import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.io.File;

/**
 * Uploads the photo named by pref "selected_path" for the signed-in user in the background, so the
 * upload finishes even if the dashboard goes away. Started with no extras. On success the new
 * picture URL is stored in pref "user_profile_img", which the dashboard loads when it is created.
 */
public class Upload_image_service extends IntentService {

    public Upload_image_service() {
        super("Upload_image_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = SharedPrefManager.getPrefVal(this, "selected_path");
        String userId = SharedPrefManager.getPrefVal(this, "user_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image_service", "path= " + path + " user_id= " + userId);
        if (path.isEmpty() || userId.isEmpty() || !new File(path).exists()) {
            return;
        }
        try {
            String reply = Upload_image.upload(this, path, userId);
            if (Upload_image.saveImageUrl(this, reply) == null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image_service", "not saved: " + reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TCY.token2 = "";
        }
    }
}
