/*
 * Wraps another WebResourceRequest and forwards every accessor to it unchanged. When the wrapped
 * request is null, each accessor returns a fallback instead of throwing: null for the URL, method
 * and headers, and false for the three boolean flags.
 */
package com.t4f.sdkpay.paypal;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

public class UrlInterrupter implements WebResourceRequest {

    /**
     * May be null; every accessor checks it before delegating.
     */
    private WebResourceRequest mRequest;

    /**
     * Stores the given request as is, null included.
     */
    public UrlInterrupter(WebResourceRequest request) {
        mRequest = request;
    }

    @Override
    public Uri getUrl() {
        if (mRequest != null) {
            return mRequest.getUrl();
        }
        return null;
    }

    @Override
    public boolean isForMainFrame() {
        if (mRequest != null) {
            return mRequest.isForMainFrame();
        }
        return false;

    }

    @Override
    public boolean isRedirect() {
        if (mRequest != null) {
            return mRequest.isRedirect();
        }
        return false;
    }

    @Override
    public boolean hasGesture() {
        if (mRequest != null) {
            return mRequest.hasGesture();
        }
        return false;
    }

    @Override
    public String getMethod() {
        if (mRequest != null) {
            return mRequest.getMethod();
        }
        return null;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        if (mRequest != null) {
            return mRequest.getRequestHeaders();
        }
        return null;
    }
}
