/*
 * Fetches a token for a media asset from the server's token endpoint and hands the parsed
 * TokenModel, or a bare failure, to the caller's callbacks.
 */
package com.zenritec.rave.ife.util;

import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.manager.RequestManager;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.model.TokenModel;
import com.zenritec.rave.ife.network.requests.GsonRequest;

public class TokenLoader {

    public interface Success {
        void onSuccess(TokenModel tokens);
    }

    public interface Failure {
        void onFailure();
    }

    /**
     * The request carries the caller's tag, or TokenLoader.class when none is given; the failure
     * callback gets no error details.
     */
    public static void load(MediaAsset asset, Object tag, Success success, Failure failure) {
        RequestManager.addRequest(new GsonRequest<>(App.getInstance().getServerUrl() + "token/" + asset.assetId,
                TokenModel.class, success::onSuccess, error -> failure.onFailure()),
                tag != null ? tag : TokenLoader.class);
    }
}
